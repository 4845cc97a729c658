package com.example.motokeeper

import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Arranca la app como lo hace aquí su anfitrión, Robolectric: MainActivity pasa por create, start y
 * resume, y se imprime lo que hizo. No es una prueba; el README lo lanza con -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner::class)
class Arranque {
    @Test
    fun arrancar() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for either outcome of the update check: a dialog or a toast.
        esperar { ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null }
        println("Usuario: ${FirebaseAuth.getInstance().currentUser?.uid}")
        ShadowLog.getLogsForTag("WorkManager").forEach { println("Trabajo: ${it.msg}") }
        println("Avisos: ${notificaciones().map { "${it.titulo}: ${it.texto}" }}")
        ShadowAlertDialog.getLatestAlertDialog()?.let { println("Diálogo: ${shadowOf(it).title} - ${shadowOf(it).message}") }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
    }
}

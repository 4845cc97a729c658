/*
 * Runs MainActivity through create, start and resume while a local update server reports version
 * 2. It checks that the update dialog appears and that dismissing it clears the flag. It then
 * advances the main looper by one day, so both daily jobs run and notify about a moto whose ITV
 * expires in five days.
 */
package com.example.motokeeper

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun arrancaIniciaSesionProgramaAvisosYOfreceActualizacion() {
        val servidor = servidorActualizaciones { """{"versionCode": 2}""" }
        // No user is signed in yet, so the activity has to sign in anonymously on its own.
        assertNull(FirebaseAuth.getInstance().currentUser)

        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperar { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Stopped once the dialog is showing, because by then the check has already read the
        // answer.
        servidor.stop(0)
        val dialogo = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialogo).message.contains("versión 2"))
        dialogo.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(actividad.mostrarDialogoActualizacion.value)

        // Los dos trabajos vuelven a correr al día siguiente y avisan de la ITV de la moto nueva.
        assertTrue(FirebaseAuth.getInstance().currentUser!!.uid.isNotEmpty())
        actividad.gestorFirebase.insertarMoto(MotoEntity(alias = "Roja", fechaCaducidadITV = dia(5)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        // The two titles, one from each worker, show that both jobs ran for the same moto.
        assertEquals(setOf("Aviso de ITV", "⚠️ Aviso de ITV"), notificaciones().map { it.titulo }.toSet())
    }
}

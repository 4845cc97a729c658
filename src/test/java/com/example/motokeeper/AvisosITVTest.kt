/*
 * Tests the two daily workers by storing motos in Firestore for an anonymous user and then reading
 * the notifications each worker posts. conUsuario signs in and first writes a moto with an
 * unparseable date, so every run also shows that a bad date is skipped rather than stopping the
 * worker. Dates come from dia, relative to today, so the expected day counts hold whatever day the
 * tests run.
 */
package com.example.motokeeper

import android.content.Intent
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvisosITVTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun conUsuario(vararg motos: MotoEntity) {
        // result is read without waiting, so this relies on the sign-in task already being
        // complete.
        val uid = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid
        val gestor = GestorFirebase(FirebaseFirestore.getInstance(), uid)
        // Una moto con la fecha ITV mal escrita, guardada la primera.
        gestor.actualizarMoto(MotoEntity(id = "0", alias = "Mala", fechaCaducidadITV = "el martes"))
        motos.forEach { gestor.insertarMoto(it) }
    }

    @Test
    fun notificadorAvisaDeItvYRevision() = runBlocking {
        conUsuario(
            MotoEntity(alias = "Roja", fechaCaducidadITV = dia(10)),
            MotoEntity(modelo = "MT-07", fechaCaducidadITV = dia(0)),
            MotoEntity(alias = "Lejana", fechaCaducidadITV = dia(40)),
            MotoEntity(alias = "Pasada", fechaCaducidadITV = dia(-3)),
            MotoEntity(alias = "Vieja", fechaUltimaRevision = dia(-400)))
        // Three notices are expected. Dates 10 days ahead and today give ITV notices, 40 days
        // ahead is too far and 3 days past gives none from this worker, and a revision 400 days
        // ago gives the yearly maintenance notice. MT-07 has no alias, so its model names it.
        assertEquals(Result.success(), NotificadorITV(context, WorkerParameters()).doWork())
        assertEquals(
            setOf(
                "Aviso de ITV" to "La ITV de Roja caduca en 10 días.",
                "Aviso de ITV" to "¡La ITV de MT-07 caduca HOY!",
                "Mantenimiento Anual" to "Hace más de 1 año de la última revisión de Vieja. ¡Pide cita!"),
            notificaciones().map { it.titulo to it.texto }.toSet())
        assertEquals(3, notificaciones().size)
    }

    @Test
    fun notificadorSinUsuarioYConFechaMala() = runBlocking {
        // With no signed-in user the worker still returns success and posts nothing, as the
        // single-item list at the end shows.
        assertEquals(Result.success(), NotificadorITV(context, WorkerParameters()).doWork())
        conUsuario(MotoEntity(alias = "Roja", fechaCaducidadITV = dia(1)))
        assertEquals(Result.success(), NotificadorITV(context, WorkerParameters()).doWork())
        // The text reads "días" even for a count of 1.
        assertEquals(listOf("La ITV de Roja caduca en 1 días."), notificaciones().map { it.texto })
    }

    @Test
    fun vigilanteAvisaYAbreCita() = runBlocking {
        conUsuario(
            MotoEntity(alias = "Roja", fechaCaducidadITV = dia(5)),
            MotoEntity(alias = "Azul", fechaCaducidadITV = dia(-3)),
            MotoEntity(alias = "Lejana", fechaCaducidadITV = dia(40)))
        assertEquals(Result.success(), VigilanteITV(context, WorkerParameters()).doWork())

        // Five days ahead and three days past give one notice each; 40 days ahead gives none.
        assertEquals(2, notificaciones().size)
        val aviso = notificaciones().single { it.titulo == "⚠️ Aviso de ITV" }
        assertEquals("Roja caduca su ITV en 5 días.", aviso.texto)
        val cita = aviso.actions.single()
        assertEquals("📅 PEDIR CITA ITV", cita.title)
        // savedIntent is the Intent wrapped in the PendingIntent, so the button opens a web
        // search, and the content intent shows that tapping the notice opens MainActivity.
        val busqueda = shadowOf(cita.actionIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, busqueda.action)
        assertEquals("https://www.google.com/search?q=pedir+cita+ITV+cerca+de+mi", busqueda.dataString)
        assertEquals(MainActivity::class.java.name, shadowOf(aviso.contentIntent).savedIntent.component!!.className)

        val caducada = notificaciones().single { it.titulo == "🚨 ITV CADUCADA" }
        assertEquals("Azul tiene la ITV caducada hace 3 días.", caducada.texto)
    }
}

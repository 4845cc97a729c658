/*
 * Tests GestorFirebase against Firestore for the user id ana. Motos, maintenance and refuelling
 * are watched as Flows while entries are added, changed and removed, and each change is read as
 * the next emitted list. The review upload and the wipe of one user's data are checked by reading
 * the collections directly. The motos test expects an empty first list, so it needs no existing
 * motos for ana.
 */
package com.example.motokeeper

import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GestorFirebaseTest {
    private val db = FirebaseFirestore.getInstance()
    private val gestor = GestorFirebase(db, "ana")

    @Test
    fun motos() = runBlocking {
        // produceIn buffers the emissions in a channel, so each receive takes the next list in
        // order.
        val motos = gestor.obtenerMotos().produceIn(this)
        assertEquals(emptyList<MotoEntity>(), motos.receive())
        gestor.insertarMoto(MotoEntity(alias = "Roja"))
        gestor.insertarMoto(MotoEntity(alias = "Azul"))
        // Each insert emits its own list, so this receive skips the one-moto list and the next one
        // holds both.
        motos.receive()
        val dos = motos.receive()
        assertEquals(setOf("Roja", "Azul"), dos.map { it.alias }.toSet())
        // Both ids are non-empty and different, so insertarMoto gives each document its own id.
        assertEquals(2, dos.map { it.id }.filter { it.isNotEmpty() }.toSet().size)
        val roja = dos.single { it.alias == "Roja" }
        // copy keeps the id, so actualizarMoto overwrites the same document and the next list has
        // that one entry changed.
        gestor.actualizarMoto(roja.copy(matricula = "1234ABC"))
        assertEquals("1234ABC", motos.receive().single { it.id == roja.id }.matricula)
        gestor.borrarMoto(roja.id)
        assertEquals(listOf("Azul"), motos.receive().map { it.alias })
        motos.cancel()
    }

    @Test
    fun mantenimientos() = runBlocking {
        val lista = gestor.obtenerMantenimientos("m1").produceIn(this)
        lista.receive()
        gestor.insertarMantenimiento("m1", MantenimientoEntity(fecha = "01/02/2024", aceite = true))
        gestor.insertarMantenimiento("m1", MantenimientoEntity(fecha = "01/03/2024"))
        lista.receive()
        val dos = lista.receive()
        // Every entry carries motoId m1 and a non-empty id, although neither was set on the
        // inserted entity.
        assertTrue(dos.all { it.motoId == "m1" && it.id.isNotEmpty() })
        val primero = dos.single { it.aceite }
        gestor.actualizarMantenimiento("m1", primero.copy(coste = "80"))
        assertEquals("80", lista.receive().single { it.id == primero.id }.coste)
        gestor.borrarMantenimiento("m1", primero.id)
        assertEquals(listOf("01/03/2024"), lista.receive().map { it.fecha })
        lista.cancel()
    }

    @Test
    fun repostajes() = runBlocking {
        val lista = gestor.obtenerRepostajes("m1").produceIn(this)
        lista.receive()
        gestor.insertarRepostaje("m1", RepostajeEntity(litros = "10"))
        gestor.insertarRepostaje("m1", RepostajeEntity(litros = "12"))
        lista.receive()
        val dos = lista.receive()
        assertTrue(dos.all { it.motoId == "m1" && it.id.isNotEmpty() })
        val primero = dos.single { it.litros == "10" }
        gestor.actualizarRepostaje("m1", primero.copy(coste = "18"))
        assertEquals("18", lista.receive().single { it.id == primero.id }.coste)
        gestor.borrarRepostaje("m1", primero.id)
        assertEquals(listOf("12"), lista.receive().map { it.litros })
        lista.cancel()
    }

    data class Resena(var puntos: Int = 0)

    @Test
    fun enviarResena() {
        var completado: Boolean? = null
        /**
         * The assertion follows at once, so the callback must have run before enviarReseña
         * returns.
         */
        gestor.enviarReseña(4, "Muy útil") { completado = it }
        assertEquals(true, completado)
        /**
         * Resena only maps the puntos field; the other fields are read straight from the document.
         */
        val resena = db.collection("resenas").get().result.documents.single()
        assertEquals(4, resena.toObject(Resena::class.java)!!.puntos)
        assertEquals("Muy útil", resena.getString("comentario"))
        assertEquals("ana", resena.getString("usuarioId"))
    }

    @Test
    fun borrarDatosUsuario() {
        val otro = GestorFirebase(db, "luis")
        gestor.insertarMoto(MotoEntity(alias = "Roja"))
        gestor.insertarMoto(MotoEntity(alias = "Azul"))
        otro.insertarMoto(MotoEntity(alias = "Verde"))
        val motosAna = db.collection("usuarios").document("ana").collection("motos")
        val (roja, azul) = motosAna.get().result.documents
        // Entries under both motos check that the wipe also removes each moto's subcollections,
        // not only the moto documents.
        repeat(250) { gestor.insertarMantenimiento(roja.id, MantenimientoEntity()) }
        repeat(200) { gestor.insertarRepostaje(azul.id, RepostajeEntity()) }

        var resultado: Boolean? = null
        var enHiloPrincipal = false
        // The wipe completes asynchronously; the callback is expected on the main thread, which
        // esperar drives by idling its looper.
        gestor.borrarDatosUsuario {
            resultado = it
            enHiloPrincipal = Looper.myLooper() == Looper.getMainLooper()
        }
        esperar { resultado != null }

        assertEquals(true, resultado)
        assertTrue(enHiloPrincipal)
        assertTrue(motosAna.get().result.documents.isEmpty())
        assertTrue(roja.reference.collection("mantenimientos").get().result.documents.isEmpty())
        assertTrue(azul.reference.collection("repostajes").get().result.documents.isEmpty())
        // The other user's single moto remains, so the wipe touches only this user's data.
        assertEquals(1, db.collection("usuarios").document("luis").collection("motos").get().result.documents.size)
    }
}

/*
 * Tests MotoDatabase on a real SQLite file. It covers the DAO's flow, insert-or-replace and
 * delete, and a delete that cascades to maintenance rows written with plain SQL. It also reopens a
 * file made by Room and tries a file whose motos table does not match the entity.
 */
package com.example.motokeeper

import android.database.DatabaseUtils
import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MotoDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun abrir(nombre: String = "motokeeper.db") = Room.databaseBuilder(context, MotoDatabase::class.java, nombre).build()

    private fun moto(alias: String, id: Int = 0) = MotoRoomEntity(id, alias, "Yamaha", "MT-07", "1234ABC", "12000", "01/01/2030")

    @Test
    fun motos() = runBlocking {
        val dao = abrir().motoDao()
        dao.insertar(moto("Roja"))
        dao.insertar(moto("Azul"))
        val lista = dao.obtenerTodas().produceIn(this)
        // moto() passes id 0, so autoincrement gives ids 1 and 2, and ORDER BY id DESC puts Azul
        // first.
        assertEquals(listOf(2 to "Azul", 1 to "Roja"), lista.receive().map { it.id to it.alias })

        // Id 1 already exists, so INSERT OR REPLACE swaps Roja for Granate and the list stays at
        // two rows.
        dao.insertar(moto("Granate", id = 1))
        assertEquals(listOf("Azul", "Granate"), lista.receive().map { it.alias })

        context.openOrCreateDatabase("motokeeper.db", 0, null).use {
            // A maintenance row for moto 1 is written outside the DAO; its count dropping to 0
            // after borrar shows that the delete cascades to it.
            it.execSQL("INSERT INTO mantenimientos VALUES (NULL, ?, '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)", arrayOf(1))
        }
        dao.borrar(moto("Granate", id = 1))
        assertEquals(listOf("Azul"), lista.receive().map { it.alias })
        context.openOrCreateDatabase("motokeeper.db", 0, null).use {
            assertEquals(0L, DatabaseUtils.longForQuery(it, "SELECT count(*) FROM mantenimientos", null))
        }
        lista.cancel()
    }

    @Test
    fun apertura() {
        // Each abrir opens the same file anew, so the second open finds room_master_table and must
        // accept the stored identity hash.
        runBlocking { abrir().motoDao().insertar(moto("Roja")) }
        assertEquals(listOf("Roja"), runBlocking { abrir().motoDao().obtenerTodas().first() }.map { it.alias })

        context.openOrCreateDatabase("ajena.db", 0, null).use { it.execSQL("CREATE TABLE motos (id INTEGER PRIMARY KEY, nombre TEXT)") }
        // ajena.db has tables but no room_master_table, so opening it validates the schema and
        // throws; the message names the entity and lists the expected and found columns.
        val error = assertThrows(IllegalStateException::class.java) { abrir("ajena.db") }
        assertTrue(error.message!!.contains("motos(com.example.motokeeper.MotoRoomEntity).\n Expected:"))
        assertTrue(error.message!!.contains("Found:"))
    }
}

/*
 * Implements MotoDao over Room's SQLite connection. obtenerTodas returns a Flow that reruns its
 * SELECT whenever the motos table is reported changed, and insertar and borrar each run one
 * statement in a suspending write transaction. Because the writes go through the same
 * RoomDatabase, its invalidation tracking is what makes the Flow emit again after them. Each
 * statement is closed in a finally block, even when binding or reading throws.
 */
package com.example.motokeeper

import androidx.room.RoomDatabase
import androidx.room.util.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class MotoDao_Impl(
  __db: RoomDatabase,
) : MotoDao {
  private val __db: RoomDatabase = __db

  public override fun obtenerTodas(): Flow<List<MotoRoomEntity>> {
    val _sql: String = "SELECT * FROM motos ORDER BY id DESC"
    // The table list names what triggers a new query; rows come out highest id first, so ids 1 and
    // 2 are listed as 2, 1.
    return createFlow(__db, false, arrayOf("motos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the table's column order does not matter; a missing
        // column throws instead of reading the wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfMarca: Int = getColumnIndexOrThrow(_stmt, "marca")
        val _columnIndexOfModelo: Int = getColumnIndexOrThrow(_stmt, "modelo")
        val _columnIndexOfMatricula: Int = getColumnIndexOrThrow(_stmt, "matricula")
        val _columnIndexOfKilometrajeActual: Int = getColumnIndexOrThrow(_stmt, "kilometrajeActual")
        val _columnIndexOfFechaCaducidadITV: Int = getColumnIndexOrThrow(_stmt, "fechaCaducidadITV")
        val _result: MutableList<MotoRoomEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MotoRoomEntity = MotoRoomEntity(
            _stmt.getLong(_columnIndexOfId).toInt(),
            _stmt.getText(_columnIndexOfAlias),
            _stmt.getText(_columnIndexOfMarca),
            _stmt.getText(_columnIndexOfModelo),
            _stmt.getText(_columnIndexOfMatricula),
            _stmt.getText(_columnIndexOfKilometrajeActual),
            _stmt.getText(_columnIndexOfFechaCaducidadITV))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // nullif turns id 0 into NULL, so a new moto gets the next autoincrement id.
  public override suspend fun insertar(moto: MotoRoomEntity): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("INSERT OR REPLACE INTO `motos` (`id`,`alias`,`marca`,`modelo`,`matricula`,`kilometrajeActual`,`fechaCaducidadITV`) VALUES (nullif(?, 0),?,?,?,?,?,?)")
    try {
      _stmt.bindLong(1, moto.id.toLong())
      _stmt.bindText(2, moto.alias)
      _stmt.bindText(3, moto.marca)
      _stmt.bindText(4, moto.modelo)
      _stmt.bindText(5, moto.matricula)
      _stmt.bindText(6, moto.kilometrajeActual)
      _stmt.bindText(7, moto.fechaCaducidadITV)
      // The statement yields no rows, so step runs once for its effect and its result is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only the id is bound, so the other fields of moto play no part; an id with no row deletes
   * nothing and does not throw.
   */
  public override suspend fun borrar(moto: MotoRoomEntity): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM `motos` WHERE `id` = ?")
    try {
      _stmt.bindLong(1, moto.id.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column is bound as text or long, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

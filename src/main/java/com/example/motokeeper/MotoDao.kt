/*
 * Room access to the motos table: a Flow of every row ordered by descending id, plus suspend
 * insert and delete.
 */
package com.example.motokeeper

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MotoDao {
    @Query("SELECT * FROM motos ORDER BY id DESC")
    fun obtenerTodas(): Flow<List<MotoRoomEntity>>

    /**
     * A conflicting id replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertar(moto: MotoRoomEntity)

    @Delete
    suspend fun borrar(moto: MotoRoomEntity)
}

/*
 * Declares the Room database at version 1, holding motos and mantenimientos, with MotoDao as its
 * access point.
 */
package com.example.motokeeper

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [MotoRoomEntity::class, MantenimientoRoomEntity::class], version = 1)
abstract class MotoDatabase : RoomDatabase() {
    abstract fun motoDao(): MotoDao
}

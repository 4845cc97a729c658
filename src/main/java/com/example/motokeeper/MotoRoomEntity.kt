package com.example.motokeeper

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Representa una moto dentro de la base de datos local.
 */
@Entity(tableName = "motos")
data class MotoRoomEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val alias: String,
    val marca: String,
    val modelo: String,
    val matricula: String,
    val kilometrajeActual: String,
    val fechaCaducidadITV: String
)

package com.example.motokeeper

/**
 * Representa una moto dentro de la base de datos local.
 */
data class MotoRoomEntity(
    val id: Int = 0,
    val alias: String,
    val marca: String,
    val modelo: String,
    val matricula: String,
    val kilometrajeActual: String,
    val fechaCaducidadITV: String
)

/*
 * Defines the Room row for one maintenance record of a motorcycle: date, mileage, cost and notes
 * kept as text, plus one Boolean flag for each serviced item, each record tied to one row in
 * motos.
 */
package com.example.motokeeper

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a motos row removes its records here through the cascade, and the motoId index serves
 * that lookup and any per-moto query.
 */
@Entity(
    tableName = "mantenimientos",
    foreignKeys = [ForeignKey(
        entity = MotoRoomEntity::class,
        parentColumns = ["id"],
        childColumns = ["motoId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("motoId")]
)
data class MantenimientoRoomEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val motoId: Int,
    val fecha: String,
    val kilometraje: String,
    val coste: String,
    val notas: String,
    val aceite: Boolean,
    val filtroAceite: Boolean,
    val filtroAire: Boolean,
    val bujias: Boolean,
    val reglajeValvulas: Boolean,
    val pastillas: Boolean,
    val liquidoFrenos: Boolean,
    val liquidoRefrigerante: Boolean,
    val aceiteHorquillas: Boolean,
    val neumaticos: Boolean,
    val kitArrastre: Boolean
)

/*
 * Defines a record whose properties are all mutable and defaulted, so it can be built with no
 * arguments and filled in afterwards.
 */
package com.example.motokeeper

/**
 * kilometraje and coste are strings, so any parsing happens elsewhere; every Boolean flag starts
 * false.
 */
data class MantenimientoEntity(
    var id: String = "",
    var motoId: String = "",
    var fecha: String = "",
    var kilometraje: String = "",
    var coste: String = "",
    var notas: String = "",

    var aceite: Boolean = false,
    var filtroAceite: Boolean = false,
    var filtroAire: Boolean = false,
    var bujias: Boolean = false,
    var reglajeValvulas: Boolean = false,
    var pastillas: Boolean = false,
    var liquidoFrenos: Boolean = false,
    var liquidoRefrigerante: Boolean = false,
    var aceiteHorquillas: Boolean = false,
    var neumaticos: Boolean = false,
    var kitArrastre: Boolean = false,

    var facturaUri: String = ""
)

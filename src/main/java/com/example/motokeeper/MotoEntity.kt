package com.example.motokeeper

/**
 * Representa los datos de una moto en la aplicación MotoKeeper.
 */
data class MotoEntity(
    var id: String = "",
    var alias: String = "",
    var marca: String = "",
    var modelo: String = "",
    var matricula: String = "",
    var kilometrajeActual: String = "",
    var fechaCaducidadITV: String = "",
    var tipoAceite: String = "",
    var medidaNeumaticos: String = "",
    var numeroBastidor: String = "",
    var fotoUri: String = "",
    var intervaloRevisionKms: String = "10000", // Por defecto cada 10.000 kms
    var fechaUltimaRevision: String = "",
    var kmsUltimaRevision: String = "",
    var manualUri: String = ""
)

/*
 * Record of string fields with empty defaults, so it needs no constructor arguments.
 */
package com.example.motokeeper

data class RepostajeEntity(
    var id: String = "", var motoId: String = "", var fecha: String = "",
    var kilometraje: String = "", var litros: String = "", var coste: String = "", var notas: String = ""
)

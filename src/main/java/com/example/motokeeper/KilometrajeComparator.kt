package com.example.motokeeper

import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Kilometers compare numerically, so "900" sorts before "1200"; non-numeric text throws
 * NumberFormatException.
 */
internal class KilometrajeComparator : Comparator<RepostajeEntity> {
    // El kilometraje se guarda como texto; se compara su valor numérico
    override fun compare(a: RepostajeEntity?, b: RepostajeEntity?): Int =
        compareValues(a!!.kilometraje.toDouble(), b!!.kilometraje.toDouble())
}

/*
 * Orders RepostajeEntity records by fecha, descending.
 */
package com.example.motokeeper

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class FechaDescendingRepostajeComparator : Comparator<RepostajeEntity> {
    /**
     * Comparing b to a, not a to b, reverses the order; null records throw.
     */
    override fun compare(a: RepostajeEntity?, b: RepostajeEntity?): Int =
        compareValues(b!!.fecha, a!!.fecha)
}

/*
 * Orders pairs ascending by their Double first element; the second element is ignored.
 */
package com.example.motokeeper

import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Comparadores para ordenamiento de listas.
 */

internal class DashboardPairComparator<T : Comparable<T>> : Comparator<Pair<Double?, T?>> {
    /**
     * A null first element sorts before any number; a null pair throws.
     */
    override fun compare(a: Pair<Double?, T?>?, b: Pair<Double?, T?>?): Int =
        compareValues(a!!.first, b!!.first)
}

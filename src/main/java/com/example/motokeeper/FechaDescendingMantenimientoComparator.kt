/*
 * Orders maintenance records by fecha, descending.
 */
package com.example.motokeeper

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class FechaDescendingMantenimientoComparator : Comparator<MantenimientoEntity> {
    /**
     * Passing b before a reverses the natural order; a null record throws.
     */
    override fun compare(a: MantenimientoEntity?, b: MantenimientoEntity?): Int =
        compareValues(b!!.fecha, a!!.fecha)
}

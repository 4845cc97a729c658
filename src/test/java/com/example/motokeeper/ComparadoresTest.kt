/*
 * Checks the four comparators. Kilometraje is sorted in ascending numeric order, so 900 comes
 * before 1200, which text order would reverse. Refuels and maintenance are sorted by date, newest
 * first. Dashboard pairs put a null first value ahead of 2.0 and 7.5.
 */
package com.example.motokeeper

import org.junit.Assert.assertEquals
import org.junit.Test

class ComparadoresTest {
    @Test
    fun ordenanListas() {
        val repostajes = listOf(RepostajeEntity(fecha = "2024-01-05", kilometraje = "1200"), RepostajeEntity(fecha = "2024-03-01", kilometraje = "900"))
        assertEquals(listOf("900", "1200"), repostajes.sortedWith(KilometrajeComparator()).map { it.kilometraje })
        assertEquals(listOf("2024-03-01", "2024-01-05"), repostajes.sortedWith(FechaDescendingRepostajeComparator()).map { it.fecha })

        val mantenimientos = listOf(MantenimientoEntity(fecha = "2023-06-10"), MantenimientoEntity(fecha = "2024-02-20"))
        assertEquals(listOf("2024-02-20", "2023-06-10"), mantenimientos.sortedWith(FechaDescendingMantenimientoComparator()).map { it.fecha })

        val pares = listOf(Pair(7.5, "b"), Pair(null, "c"), Pair(2.0, "a"))
        assertEquals(listOf("c", "a", "b"), pares.sortedWith(DashboardPairComparator<String>()).map { it.second })
    }
}

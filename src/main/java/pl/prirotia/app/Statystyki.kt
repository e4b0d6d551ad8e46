/*
 * Immutable snapshot of counters plus a KategoriaStats list, compared field by field as a data
 * class.
 */
package pl.prirotia.app

data class Statystyki(
    val dzisZrobione: Int,
    val tydzienZrobione: Int,
    val miesiacZrobione: Int,
    val aktywne: Int,
    val zalegle: Int,
    val streak: Int,
    val kategorie: List<KategoriaStats>,
)

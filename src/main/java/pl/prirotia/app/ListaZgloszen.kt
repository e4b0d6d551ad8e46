/*
 * Pairs a list of Zgloszenie items with the czyAdmin flag that arrives alongside them.
 */
package pl.prirotia.app

data class ListaZgloszen(
    val lista: List<Zgloszenie>,
    val czyAdmin: Boolean,
)

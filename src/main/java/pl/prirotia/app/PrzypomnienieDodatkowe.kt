/*
 * Holds one extra reminder's mode, minutes before and alarm date.
 */
package pl.prirotia.app

data class PrzypomnienieDodatkowe(
    val id: Int,
    val tryb: String,
    val minutyPrzed: Int?,
    val dataAlarmu: String?
)

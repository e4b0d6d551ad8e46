/*
 * Holds a repetition rule as a unit name and count.
 */
package pl.prirotia.app

data class ReguleRegularnosci(
    val jednostka: String,
    val liczba: Int
)

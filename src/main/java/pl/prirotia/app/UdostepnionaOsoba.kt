/*
 * Immutable value holding a user id, a login and an optional imie.
 */
package pl.prirotia.app

data class UdostepnionaOsoba(val uzytkownikId: Int, val login: String, val imie: String?)

/*
 * Carries an operation's outcome as either Ok data or a Blad message.
 */
package pl.prirotia.app

sealed class Wynik<out T> {
    data class Ok<T>(val dane: T) : Wynik<T>()
    data class Blad<T>(val wiadomosc: String) : Wynik<T>()
}

/*
 * Immutable value holding an integer id and the text nazwa.
 */
package pl.prirotia.app

data class Partner(val id: Int, val nazwa: String)

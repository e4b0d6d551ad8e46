/*
 * One queued offline call whose id and creation time default per instance.
 */
package pl.prirotia.app

import java.util.UUID

data class OperacjaOffline(
    val id: String = UUID.randomUUID().toString(),
    val typ: String,
    val parametry: String,
    val czas: Long = System.currentTimeMillis(),
)

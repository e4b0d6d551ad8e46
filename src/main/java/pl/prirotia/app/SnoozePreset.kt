/*
 * Serializable record for one snooze preset; when fields are absent, minuty and dni default to
 * zero and godzina to 09:00.
 */
package pl.prirotia.app

import kotlinx.serialization.Serializable

@Serializable
data class SnoozePreset(
    val id: String,
    val nazwa: String,
    val typ: String,
    val minuty: Int = 0,
    val dni: Int = 0,
    val godzina: String = "09:00",
)

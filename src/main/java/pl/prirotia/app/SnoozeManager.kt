/*
 * Saves the user's snooze presets as one JSON list in SharedPreferences and reads them back. Five
 * built-in presets are used when nothing has been stored yet or the stored text can't be decoded.
 * noweId supplies IDs for new presets.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Persystuje definicje presetów odkładania w SharedPreferences jako JSON.
 */
object SnoozeManager {

    private const val PREF = "zadania_ustawienia"
    private const val KEY = "snooze_presets"

    /**
     * Unknown keys in stored JSON are skipped, so entries with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun pobierz(c: Context): List<SnoozePreset> {
        val raw = c.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(KEY, null) ?: return domyslne()
        return try {
            json.decodeFromString(ListSerializer(SnoozePreset.serializer()), raw)
        } catch (_: Exception) {
            domyslne()
        }
    }

    @Throws(IOException::class)
    fun zapisz(c: Context, lista: List<SnoozePreset>) {
        // The whole list replaces the stored value; apply() writes it in the background.
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
            .putString(KEY, json.encodeToString(ListSerializer(SnoozePreset.serializer()), lista))
            .apply()
    }

    fun noweId(): String = UUID.randomUUID().toString()

    /**
     * Fixed IDs "d1" to "d5"; "minuty" presets carry a minute count, and "dni_godzina" presets
     * carry a day offset plus an HH:MM time.
     */
    private fun domyslne() = listOf(
        SnoozePreset(id = "d1", nazwa = "Za 15 minut", typ = "minuty", minuty = 15),
        SnoozePreset(id = "d2", nazwa = "Za 1 godzinę", typ = "minuty", minuty = 60),
        SnoozePreset(id = "d3", nazwa = "Za 2 godziny", typ = "minuty", minuty = 120),
        SnoozePreset(id = "d4", nazwa = "Jutro o 09:00", typ = "dni_godzina", dni = 1, godzina = "09:00"),
        SnoozePreset(id = "d5", nazwa = "Jutro o 15:00", typ = "dni_godzina", dni = 1, godzina = "15:00")
    )
}

/*
 * Stores the two visibility icon strings in SharedPreferences and reads them back, using built-in
 * emoji defaults. zastosuj writes only the non-empty trimmed values from a settings map. The
 * getters fall back to the default, and the label functions put the current icon before fixed
 * text.
 */
package pl.prirotia.app

import android.content.Context

/** Ikony oznaczające widoczność (prywatne / wspólne), zapisywane w SharedPreferences. */
object IkonyWidocznosci {
    private const val PREFS = "ikony_widocznosci"
    private const val KEY_PRYWATNOSCI = "ikona_prywatnosci"
    private const val KEY_WSPOLPRACY = "ikona_wspolpracy"
    private const val DEFAULT_PRYWATNOSCI = "\uD83D\uDD12"
    private const val DEFAULT_WSPOLPRACY = "\uD83E\uDD1D"

    fun zastosuj(context: Context, ustawienia: Map<String, String>) {
        val prywatne = ustawienia[KEY_PRYWATNOSCI]?.trim().orEmpty()
        val wspolne = ustawienia[KEY_WSPOLPRACY]?.trim().orEmpty()
        // When both values are empty nothing is written, so any icons stored earlier stay.
        if (prywatne.isEmpty() && wspolne.isEmpty()) return

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .apply {
                if (prywatne.isNotEmpty()) putString(KEY_PRYWATNOSCI, prywatne)
                if (wspolne.isNotEmpty()) putString(KEY_WSPOLPRACY, wspolne)
            }
            .apply()
    }

    fun prywatnosci(context: Context): String =
        wartosc(context, KEY_PRYWATNOSCI, DEFAULT_PRYWATNOSCI)

    fun wspolpracy(context: Context): String =
        wartosc(context, KEY_WSPOLPRACY, DEFAULT_WSPOLPRACY)

    /**
     * Only "wspolne" and "wybrani" get the collaboration icon; every other value gets the privacy
     * icon.
     */
    fun dlaWidocznosci(context: Context, widocznosc: String): String = when (widocznosc) {
        "wspolne", "wybrani" -> wspolpracy(context)
        else -> prywatnosci(context)
    }

    fun etykietaPrywatne(context: Context): String = "${prywatnosci(context)} Prywatne"
    fun etykietaWspolne(context: Context): String = "${wspolpracy(context)} Wsp\u00f3lne"

    /**
     * The getString default covers a missing key, and takeIf treats a stored blank string as
     * missing too.
     */
    private fun wartosc(context: Context, key: String, domyslne: String): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(key, domyslne)
            ?.takeIf(String::isNotBlank)
            ?: domyslne
}

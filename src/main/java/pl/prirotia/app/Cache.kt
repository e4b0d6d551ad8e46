/*
 * Keeps each view's raw JSON in private SharedPreferences, plus the wall-clock time it was saved,
 * so callers can reload it and judge how old it is.
 */
package pl.prirotia.app

import android.content.Context

object Cache {
    private const val PREFS = "zadania_cache"
    private fun prefs(c: Context) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun zapiszWidok(c: Context, widok: String, jsonRaw: String) {
        prefs(c).edit()
            .putString("widok_$widok", jsonRaw)
            .putLong("widok_${widok}_czas", System.currentTimeMillis())
            .apply()
    }

    fun wczytajWidok(c: Context, widok: String): String? =
        prefs(c).getString("widok_$widok", null)

    /**
     * Returns 0 when the view was never saved.
     */
    fun czasCache(c: Context, widok: String): Long =
        prefs(c).getLong("widok_${widok}_czas", 0L)
}

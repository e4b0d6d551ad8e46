/*
 * Keeps widget settings in one private SharedPreferences file and maps view names to headers, API
 * views, filters and layouts. Global settings use fixed keys. The per-widget view uses a prefix
 * plus appWidgetId and falls back to the global view when it is absent. Readers clamp values and
 * supply defaults, so callers always get a usable value. Writers use apply(), so saves are written
 * asynchronously.
 */
package pl.prirotia.app

import android.content.Context

object WidgetPrefs {

    private const val PREFS = "widget_ustawienia"
    private const val KEY_WIDOK_WIDGET_PREFIX = "widok_widget_"
    const val KEY_ILE = "ile_wydarzen"
    const val KEY_DATA = "pokazuj_date"
    const val KEY_STYL = "styl_widgetu"
    const val KEY_WIDOK = "widok_widget"
    const val MAX_ILE_LISTA = 10
    const val MAX_ILE_DZIS = 5

    const val WIDOK_DZIS = "dzis"
    const val WIDOK_NAJBLIZSZE = "najblizsze"
    const val WIDOK_TYDZIEN = "tydzien"
    const val WIDOK_AKTYWNE = "aktywne"

    const val STYL_KOMPAKTOWY = "kompaktowy"
    const val STYL_STANDARDOWY = "standardowy"
    const val STYL_DUZY = "duzy"

    /**
     * The default is 5, clamped to 1..10, so a stored 0 reads as 1 and 25 reads as 10.
     */
    fun ile(c: Context): Int = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_ILE, 5).coerceIn(1, MAX_ILE_LISTA)
    fun ileDzis(c: Context): Int = ile(c).coerceAtMost(MAX_ILE_DZIS)
    /**
     * NAJBLIZSZE always gets 5 regardless of the setting; other views are capped at 5, e.g. ile 8
     * gives 5 and ile 3 gives 3.
     */
    fun ileDzis(c: Context, widok: String): Int = if (widok == WIDOK_NAJBLIZSZE) MAX_ILE_DZIS else ileDzis(c)
    fun pokazujDate(c: Context): Boolean = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DATA, true)
    fun styl(c: Context): String = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_STYL, STYL_KOMPAKTOWY) ?: STYL_KOMPAKTOWY
    fun widok(c: Context): String = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_WIDOK, WIDOK_AKTYWNE) ?: WIDOK_AKTYWNE

    /**
     * The key looks like "widok_widget_42"; if it is missing, the global view is used, and that
     * defaults to AKTYWNE.
     */
    fun widok(c: Context, appWidgetId: Int): String = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_WIDOK_WIDGET_PREFIX + appWidgetId, null) ?: widok(c)

    fun naglowekWidoku(widok: String): String = when (widok) {
        WIDOK_DZIS -> "DZIŚ"
        WIDOK_NAJBLIZSZE -> "NAJBLIŻSZE $MAX_ILE_DZIS ZADAŃ"
        WIDOK_TYDZIEN -> "TEN TYDZIEŃ"
        else -> "AKTYWNE Z TERMINEM"
    }

    /**
     * NAJBLIZSZE has no API view of its own, so it borrows AKTYWNE; all other names pass through
     * unchanged.
     */
    fun widokApi(widok: String): String = when (widok) {
        WIDOK_NAJBLIZSZE -> WIDOK_AKTYWNE
        else -> widok
    }

    fun filtrujDlaWidoku(widok: String, lista: List<Wydarzenie>): List<Wydarzenie> {
        // Views other than NAJBLIZSZE return the list untouched.
        if (widok != WIDOK_NAJBLIZSZE) return lista
        val dzis = java.time.LocalDate.now()
        return lista
            .filter { w ->
                val start = w.dataStart
                if (start == null || w.bezTerminu) return@filter false
                try {
                    // The start date is parsed as ISO yyyy-MM-dd, and today counts because only
                    // dates before today are rejected.
                    !java.time.LocalDate.parse(start).isBefore(dzis)
                } catch (_: Exception) {
                    // Unparsable dates are dropped rather than failing the whole list.
                    false
                }
            }
            .take(MAX_ILE_DZIS)
    }

    fun layoutRes(c: Context): Int = when (styl(c)) {
        STYL_STANDARDOWY -> R.layout.widget_dzis_sredni
        STYL_DUZY -> R.layout.widget_dzis_duzy
        else -> R.layout.widget_dzis
    }

    /**
     * The count is clamped on write as well as on read.
     */
    fun zapiszIle(c: Context, n: Int) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_ILE, n.coerceIn(1, MAX_ILE_LISTA)).apply()
    fun zapiszPokazujDate(c: Context, v: Boolean) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DATA, v).apply()
    fun zapiszStyl(c: Context, s: String) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_STYL, s).apply()
    fun zapiszWidok(c: Context, w: String) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_WIDOK, w).apply()

    fun zapiszWidok(c: Context, appWidgetId: Int, w: String) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_WIDOK_WIDGET_PREFIX + appWidgetId, w).apply()

    /**
     * Removes only the per-widget view key; global settings stay.
     */
    fun usunKonfiguracje(c: Context, appWidgetId: Int) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_WIDOK_WIDGET_PREFIX + appWidgetId).apply()
}

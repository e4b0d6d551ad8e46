/*
 * Keeps the logged-in account's session cookie, login, name and user ID in one private
 * SharedPreferences file, and gives the API base address. Callers save everything at login with
 * zapisz, read single values later, and erase them all with wyczysc.
 */
package pl.prirotia.app

import android.content.Context
import android.content.SharedPreferences

/**
 * Przechowuje sesję zalogowanego użytkownika (ciasteczko + dane konta).
 */
object Sesja {
    const val COOKIE_NAME = "zadania_sesja"
    /**
     * A "planer.api" system property, if set, takes precedence over the build-time address.
     */
    val BASE: String get() = System.getProperty("planer.api") ?: BuildConfig.API_BASE

    private const val PREFS = "zadania_sesja"
    private const val KEY_COOKIE = "cookie"
    private const val KEY_LOGIN = "login"
    private const val KEY_IMIE = "imie"
    private const val KEY_USER_ID = "user_id"

    private fun prefs(c: Context): SharedPreferences =
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun zapisz(c: Context, cookie: String, login: String, imie: String? = null, userId: Int? = null) {
        prefs(c).edit()
            .putString(KEY_COOKIE, cookie)
            .putString(KEY_LOGIN, login)
            .putString(KEY_IMIE, imie ?: "")
            .apply { if (userId != null) putString(KEY_USER_ID, userId.toString()) }
            .apply()
    }

    fun cookie(c: Context): String? = prefs(c).getString(KEY_COOKIE, null)
    fun login(c: Context): String? = prefs(c).getString(KEY_LOGIN, null)
    /**
     * The ID is stored as text; a value that doesn't parse as an integer yields null.
     */
    fun userId(c: Context): Int? = prefs(c).getString(KEY_USER_ID, null)?.toIntOrNull()
    fun imie(c: Context): String? = prefs(c).getString(KEY_IMIE, null)?.takeIf { it.isNotBlank() }

    fun zapiszImie(c: Context, imie: String) {
        prefs(c).edit().putString(KEY_IMIE, imie).apply()
    }

    fun zapiszUserId(c: Context, id: Int) {
        prefs(c).edit().putString(KEY_USER_ID, id.toString()).apply()
    }

    /**
     * Only the cookie's presence counts; the login and ID are not checked.
     */
    fun czyZalogowany(c: Context) = cookie(c) != null

    fun wyczysc(c: Context) {
        prefs(c).edit().clear().apply()
    }
}

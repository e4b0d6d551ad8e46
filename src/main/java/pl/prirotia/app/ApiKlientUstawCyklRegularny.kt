/*
 * Switches one event to a regular recurrence by sending the unit and count as a JSON PUT on the IO
 * dispatcher, returning Ok(true) on a 2xx status and otherwise an error with the HTTP code.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * PUT /api/wydarzenia/:id/cykl w trybie regularnym — jednostka + liczba.
 */
suspend fun ustawCyklRegularnyBlok(
    c: Context, jednostka: String, liczba: Int, id: Int,
): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // liczba is written unquoted, so it goes out as a JSON number, while jednostka is quoted as a
    // string.
    val cialo = """{"tryb":"regularny","jednostka":"$jednostka","liczba":$liczba}"""
        .toRequestBody("application/json".toMediaType())
    val zap = Request.Builder()
        .url("${Sesja.BASE}/api/wydarzenia/$id/cykl")
        .header("Cookie", "zadania_sesja=$cookie")
        .put(cialo).build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        if (odp.isSuccessful) Wynik.Ok(true)
        else Wynik.Blad("HTTP ${odp.code}")
    }
}

/*
 * Adds an extra reminder to event id, offset by a number of minutes. It posts tryb and minuty to
 * the same przypomnienia-dodatkowe endpoint as the absolute variant. The result is Ok(true) on a
 * 2xx reply and Blad("HTTP code") otherwise.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Dodaje przypomnienie dodatkowe w podanym trybie, przesunięte o podaną liczbę minut. */
suspend fun ApiKlient.dodajPrzypomnienieDodatkoweBlok(c: Context, id: Int, tryb: String, minuty: Int): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // The body is built by string interpolation, so minuty goes in as a bare JSON number. For
        // example, tryb "x" with 15 gives {"tryb":"x","minuty":15}.
        val cialo = "{\"tryb\":\"$tryb\",\"minuty\":$minuty}"
        val zadanie = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/przypomnienia-dodatkowe")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(cialo.toRequestBody("application/json".toMediaType())).build()
        klient.newCall(zadanie).execute().use { odp -> return@withContext if (odp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${odp.code}") }
    }

/*
 * Sends an event's irregular recurrence to the server as a hand-built JSON PUT. The call runs on
 * the IO dispatcher so the blocking OkHttp call stays off the caller's thread. If there is no
 * session cookie, it returns an error without sending anything. Otherwise any 2xx status gives
 * Ok(true).
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * PUT /api/wydarzenia/:id/cykl w trybie nieregularnym — wysyła listę dat
 * (z godziną, jeśli nie jest pusta).
 */
suspend fun ustawCyklNieregularnyBlok(
    c: Context, daty: List<Pair<String, String>>, id: Int,
): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // Each pair becomes one object, and a pair with a blank hour writes only the data key, so two
    // pairs give two comma-joined objects in the array.
    val datySzablon = daty.joinToString(",") { (data, godzina) ->
        if (godzina.isBlank()) """{"data":"$data"}"""
        else """{"data":"$data","godzina":"$godzina"}"""
    }
    val cialo = """{"tryb":"nieregularny","daty":[$datySzablon]}"""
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

/*
 * Sets the start date, and optionally the start hour, of one event through a JSON PUT on the IO
 * dispatcher. The reply body is never read: a 2xx status gives Ok(true) and anything else an error
 * with the HTTP code.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * PUT /api/wydarzenia/:id/termin.
 * `godzina` może być null lub pusta = bez godziny.
 */
suspend fun ustawTerminBlok(
    c: Context, id: Int, data: String, godzina: String?,
): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val napis = buildString {
        append("{\"data_start\":\"$data\"")
        // A null or blank hour leaves godzina_start out of the body entirely rather than sending
        // an empty string.
        if (!godzina.isNullOrBlank()) append(",\"godzina_start\":\"$godzina\"")
        // Both flags always go out as 0 with the date, whatever the hour.
        append(",\"calodzienne\":0,\"bez_terminu\":0}")
    }
    val cialo = napis.toRequestBody("application/json".toMediaType())
    val zap = Request.Builder()
        .url("${Sesja.BASE}/api/wydarzenia/$id/termin")
        .header("Cookie", "zadania_sesja=$cookie")
        .put(cialo).build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        if (odp.isSuccessful) Wynik.Ok(true)
        else Wynik.Blad("HTTP ${odp.code}")
    }
}

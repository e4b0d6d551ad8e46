/*
 * Sends a bodiless authenticated request to a caller-given path and reports only whether the
 * status was 2xx.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun prosteAkcjaBlok(c: Context, sciezka: String, metoda: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val sesja = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // sciezka is appended to BASE as-is, so it must carry its own leading slash.
    val zap = Request.Builder().url("${Sesja.BASE}$sciezka")
        .header("Cookie", "zadania_sesja=$sesja").apply {
            // OkHttp requires a body for PUT and POST, hence the empty one; any other metoda value
            // leaves the builder's default GET.
            when (metoda) {
                "PUT"    -> put("".toRequestBody(null))
                "POST"   -> post("".toRequestBody(null))
                "DELETE" -> delete()
            }
        }.build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        if (odp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${odp.code}")
    }
}

/*
 * Posts a new status for one report as JSON on the IO dispatcher, authenticated by the stored
 * session cookie, and turns the reply into a Wynik.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun zmienStatusZgloszeniaBlok(c: Context, status: String, idZgl: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    // When no cookie is stored, the function returns an error right away and sends no request.
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Sesja.BASE}/api/zgloszenia/$idZgl/status")
        .header("Cookie", "zadania_sesja=$cookie")
        .post("""{"status":"$status"}""".toRequestBody("application/json".toMediaType())).build()
    // Any 2xx reply gives Ok(true). Any other reply gives only its code, such as "HTTP 403", and
    // the body is not read.
    ApiKlient.klient.newCall(req).execute().use { r -> if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}") }
}

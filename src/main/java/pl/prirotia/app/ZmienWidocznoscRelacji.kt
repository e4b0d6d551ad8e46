/*
 * Changes a relation's default visibility by sending a PUT with a JSON body on the IO dispatcher,
 * using the stored session cookie. It reports the outcome as a Wynik.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun zmienWidocznoscRelacjiBlok(c: Context, widocznosc: String, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    // When no cookie is stored, it returns an error at once and makes no network call.
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val body = """{"domyslna_widocznosc":"$widocznosc"}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Sesja.BASE}/api/relacje/$id/widocznosc").header("Cookie", "zadania_sesja=$cookie").put(body).build()
    ApiKlient.klient.newCall(req).execute().use { r -> if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}") }
}

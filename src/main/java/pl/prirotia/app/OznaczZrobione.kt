/*
 * Marks an event as done with an empty POST that carries the session cookie, on the IO dispatcher,
 * and returns the server's next date as a string. If no cookie is stored, it returns an error and
 * sends no request.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun oznaczZrobioneBlok(c: Context, id: Int): Wynik<String?> = withContext(Dispatchers.IO) {
    val sid = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val r = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id/zrobione")
        .header("Cookie", "zadania_sesja=$sid")
        .post("".toRequestBody())
        .build()
    ApiKlient.klient.newCall(r).execute().use { resp ->
        if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
        val body = resp.body?.string().orEmpty()
        // Parse failure, a missing key or JSON null all give Wynik.Ok(null), so a successful POST
        // never turns into an error because of its body.
        val next = try { ApiKlient.json.parseToJsonElement(body).jsonObject["nastepna_data"]?.jsonPrimitive
            ?.let { if (it is JsonNull) null else it.content } } catch (_: Exception) { null }
        return@withContext Wynik.Ok(next)
    }
}

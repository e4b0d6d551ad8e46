/*
 * Sends a new event title with PUT on the IO dispatcher, using the session cookie. It turns the
 * reply into a Wynik and prefers the server's own error text on failure.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun zmienTytulWydarzeniaBlok(c: Context, tytul: String, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // JSONObject builds the body, so quotes or backslashes in the title are escaped.
    val body = JSONObject().put("tytul", tytul).toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id/tytul").header("Cookie", "zadania_sesja=$cookie").put(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else {
            // A null body becomes an empty string. That string, an HTML page and a JSON array all
            // throw inside the try and fall back, so a 500 HTML page gives "HTTP 500".
            val tekst = r.body?.string()
            // server message from the "blad" field, otherwise the HTTP code
            Wynik.Blad(
                try { ApiKlient.json.parseToJsonElement(tekst ?: "").jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null } ?: "HTTP ${r.code}"
            )
        }
    }
}

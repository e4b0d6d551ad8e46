/*
 * Asks the server to set a reminder on one chat message a given number of minutes ahead, and
 * returns the reminder time the server reports. The blocking OkHttp call runs on the IO dispatcher
 * with the stored session cookie. Failures come back as a Blad message rather than an exception,
 * except for network errors thrown by execute.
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

suspend fun ApiKlient.przypomnijChatWiadomoscBlok(c: Context, wiadomoscId: Int, minuty: Int): Wynik<String> =
    withContext(Dispatchers.IO) {
        // Without a stored cookie no request is sent.
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val body = JSONObject().put("minuty", minuty).toString().toRequestBody("application/json".toMediaType())
        val r = Request.Builder()
            .url("${Sesja.BASE}/api/chat/wiadomosci/$wiadomoscId/przypomnienie")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(body).build()
        klient.newCall(r).execute().use { resp ->
            val tekst = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // On an error status, the message prefers the body's "blad" field. For example, a
                // 404 with an unparsable or non-object body yields "HTTP 404".
                val blad = try {
                    val obj = json.parseToJsonElement(tekst).jsonObject
                    obj["blad"]?.jsonPrimitive?.content
                } catch (e: Exception) { null }
                Wynik.Blad(blad ?: "HTTP ${resp.code}")
            } else {
                // Reads przypomnienie.data_przypomnienia. The result is null if either level is
                // missing, or if the body is not a JSON object.
                val d = try {
                    val obj = json.parseToJsonElement(tekst).jsonObject
                    val p = obj["przypomnienie"]?.jsonObject
                    p?.get("data_przypomnienia")?.jsonPrimitive?.content
                } catch (e: Exception) { null }
                // Success always yields Ok, with "" standing for an unreadable date, so a caller
                // cannot tell a missing date from an empty one.
                Wynik.Ok(d ?: "")
            }
        }
    }

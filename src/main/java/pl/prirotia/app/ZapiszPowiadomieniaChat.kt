/*
 * Sends the two chat notification switches to the server as a JSON PUT on the IO dispatcher and
 * turns the reply into a Wynik. With no stored session cookie it fails before any network call. A
 * non-2xx reply becomes Wynik.Blad carrying the server's "blad" text, or the HTTP code if that
 * text is missing.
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

suspend fun ApiKlient.zapiszPowiadomieniaChatBlok(
    context: Context,
    email: Boolean,
    push: Boolean,
): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(context) ?: return@withContext Wynik.Blad("Niezalogowany")
    val ciało = JSONObject()
        .put("chat_email_powiadomienia", email)
        .put("chat_push_powiadomienia", push)
        .toString()
        .toRequestBody("application/json".toMediaType())
    val żądanie = Request.Builder()
        .url("${Sesja.BASE}/api/profil/powiadomienia")
        .header("Cookie", "zadania_sesja=$cookie")
        .put(ciało)
        .build()
    ApiKlient.klient.newCall(żądanie).execute().use { r ->
        if (!r.isSuccessful) {
            // A missing body or non-object JSON throws inside the try, so msg ends up null and the
            // code fallback is used.
            val msg = try {
                ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["blad"]?.jsonPrimitive?.content
            } catch (_: Exception) { null }
            return@withContext Wynik.Blad(msg ?: "HTTP ${r.code}")
        }
        Wynik.Ok(true)
    }
}

/*
 * Updates the profile name and email with a JSON PUT, then stores the name the server returns into
 * the session. Errors take the same path as the other calls: no cookie fails early, and a non-2xx
 * reply yields the server's "blad" text or the HTTP code.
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

suspend fun ApiKlient.zapiszProfilBlok(
    context: Context,
    imie: String,
    email: String,
    chatEmailPowiadomienia: Boolean? = null,
    ikona: String? = null,
): Wynik<String> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(context) ?: return@withContext Wynik.Blad("Niezalogowany")
    val json = JSONObject().put("imie", imie).put("email", email)
    // A null argument leaves the key out of the body entirely rather than sending a JSON null, so
    // the server only sees fields the caller chose to change.
    if (chatEmailPowiadomienia != null) {
        json.put("chat_email_powiadomienia", chatEmailPowiadomienia)
    }
    if (ikona != null) {
        json.put("ikona", ikona)
    }
    val ciało = json.toString().toRequestBody("application/json".toMediaType())
    val żądanie = Request.Builder()
        .url("${Sesja.BASE}/api/profil")
        .header("Cookie", "zadania_sesja=$cookie")
        .put(ciało)
        .build()
    ApiKlient.klient.newCall(żądanie).execute().use { r ->
        if (!r.isSuccessful) {
            val msg = try {
                ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["blad"]?.jsonPrimitive?.content
            } catch (_: Exception) { null }
            return@withContext Wynik.Blad(msg ?: "HTTP ${r.code}")
        }
        val data = r.body!!.string()
        // If the reply has no "imie" field, the submitted name is kept. For example, sending "Ola"
        // and getting {} back stores and returns "Ola".
        val noweImie = ApiKlient.json.parseToJsonElement(data).jsonObject["imie"]?.jsonPrimitive?.content ?: imie
        Sesja.zapiszImie(context, noweImie)
        Wynik.Ok(noweImie)
    }
}

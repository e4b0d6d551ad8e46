/*
 * Toggles an emoji reaction on a chat message by posting {"emoji": ...} with the session cookie.
 * It returns the updated message parsed by ChatMessage.zJson. On failure it prefers the server's
 * own error text.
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

/**
 * Wlacza/wylacza reakcje emoji na wiadomosci czatu. Zwraca odswiezona
 * wiadomosc z odpowiedzi serwera.
 */
suspend fun przelaczChatReakcjeBlok(c: Context, emoji: String, wiadomoscId: Int): Wynik<ChatMessage> = withContext(Dispatchers.IO) {
    // A missing session cookie ends the call before any request is made.
    val sesja = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val cialo = org.json.JSONObject().put("emoji", emoji).toString()
    val zap = Request.Builder()
        .url("${Sesja.BASE}/api/chat/wiadomosci/$wiadomoscId/reakcje")
        .header("Cookie", "zadania_sesja=$sesja")
        .post(cialo.toRequestBody("application/json".toMediaType()))
        .build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        val tresc = odp.body?.string().orEmpty()
        if (!odp.isSuccessful) {
            // Reads the server's "blad" field when the error body is a JSON object that has it.
            // Any parse failure falls through to null.
            val blad = try {
                ApiKlient.json.parseToJsonElement(tresc).jsonObject["blad"]
                    ?.jsonPrimitive?.content
            } catch (e: Exception) {
                null
            }
            // For example, a 403 response with a non-JSON body yields "HTTP 403".
            return@withContext Wynik.Blad(blad ?: "HTTP ${odp.code}")
        }
        // A successful response that lacks a "wiadomosc" object is still reported as an error.
        val w = ApiKlient.json.parseToJsonElement(tresc).jsonObject["wiadomosc"]
            ?.jsonObject ?: return@withContext Wynik.Blad("Brak wiadomosci w odpowiedzi")
        Wynik.Ok(ChatMessage.zJson(w))
    }
}

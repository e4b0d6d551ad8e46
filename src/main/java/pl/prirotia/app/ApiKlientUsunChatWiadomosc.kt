/*
 * Deletes one chat message with an authenticated DELETE on the IO dispatcher and reads the reply
 * text once. On failure the server's blad field, if parsable, becomes the error message. On
 * success the wiadomosc object is turned into a ChatMessage.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * DELETE /api/chat/wiadomosci/:id — zwraca wiadomość z odpowiedzi
 * (null, gdy jej brak lub nie da się jej odczytać).
 */
suspend fun usunChatWiadomoscBlok(
    c: Context, wiadomoscId: Int,
): Wynik<ChatMessage?> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val zap = Request.Builder()
        .url("${Sesja.BASE}/api/chat/wiadomosci/$wiadomoscId")
        .header("Cookie", "zadania_sesja=$cookie")
        .delete().build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        val tekst = odp.body?.string() ?: ""
        if (!odp.isSuccessful) {
            val blad = try {
                ApiKlient.json.parseToJsonElement(tekst)
                    .jsonObject["blad"]?.jsonPrimitive?.content
            } catch (_: Exception) { null }
            Wynik.Blad(blad ?: "HTTP ${odp.code}")
        } else {
            // Malformed JSON, a missing key or a non-object wiadomosc still counts as success and
            // gives Ok(null), so callers must handle a null message.
            val obj = try {
                ApiKlient.json.parseToJsonElement(tekst)
                    .jsonObject["wiadomosc"]?.jsonObject
                    ?.let { ChatMessage.zJson(it) }
            } catch (_: Exception) { null }
            Wynik.Ok(obj)
        }
    }
}

/*
 * Fetches a chat room's messages newer than a given id, sending the stored session cookie, and
 * returns them with the cursor ids for the next call. A failed status becomes Blad carrying the
 * server's "blad" text when the error body has it, otherwise the HTTP code.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

// ─── Chat ───

suspend fun pobierzChatWiadomosciBlok(c: Context, slug: String, odId: Int): Wynik<ListaChatWiadomosci> {
    val s = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // Encoding the slug stops characters such as '/' or '?' in it from changing the request path
    // or query.
    val slugEnc = java.net.URLEncoder.encode(slug, "UTF-8")
    val req = Request.Builder()
        .url("${Sesja.BASE}/api/chat/pokoje/${slugEnc}/wiadomosci?od=$odId")
        .header("Cookie", "zadania_sesja=$s")
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        val body = r.body?.string() ?: ""
        if (!r.isSuccessful) {
            // Parsing failures are swallowed here, so a non-JSON error page still yields something
            // like "HTTP 502".
            val errMsg = try { ApiKlient.json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return Wynik.Blad(errMsg ?: "HTTP ${r.code}")
        }
        val parsed = ApiKlient.json.parseToJsonElement(body).jsonObject
        val vals = parsed["wiadomosci"]?.jsonArray
        // Without a "wiadomosci" array the cursor stays at odId, so the next request starts from
        // the same point.
        if (vals == null) return Wynik.Ok(ListaChatWiadomosci(emptyList(), odId))

        // Fallback chain: with odId 10 and a body holding only "last_id": 42, lastId and
        // lastRoomId both become 42.
        val lastId = parsed["last_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: odId
        val lastRoomId = parsed["last_room_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: lastId
        return Wynik.Ok(ListaChatWiadomosci(vals.map { ChatMessage.zJson(it.jsonObject) }, lastId, lastRoomId))
    }
}

/*
 * Fetches one thread's messages in a chat room. The slug and token are URL-encoded into the path
 * and odId is sent as "od". Error handling matches the chat start request.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import java.net.URLEncoder

suspend fun pobierzChatWatekBlok(c: Context, slug: String, token: String, odId: Int): Wynik<ListaChatWiadomosci> = withContext(Dispatchers.IO) {
    val sid = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
    val s = URLEncoder.encode(slug, "UTF-8")
    val tk = URLEncoder.encode(token, "UTF-8")
    val r = Request.Builder()
        .url("${Sesja.BASE}/api/chat/pokoje/$s/watki/$tk?od=$odId")
        .header("Cookie", "zadania_sesja=$sid")
        .build()
    ApiKlient.klient.newCall(r).execute().use { resp ->
        val body = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) {
            val blad = try { ApiKlient.json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(blad ?: "HTTP ${resp.code}")
        }
        val obj = ApiKlient.json.parseToJsonElement(body).jsonObject
        // Without a "wiadomosci" array the result is empty and keeps odId as the last id.
        val arr = obj["wiadomosci"]?.jsonArray ?: return@withContext Wynik.Ok(ListaChatWiadomosci(emptyList(), odId))
        val lastId = obj["last_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: odId
        // Fallbacks chain: last_id to odId, last_room_id to lastId. For example, only last_id 42
        // gives 42 for both. "root" is null when absent.
        val lastRoomId = obj["last_room_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: lastId
        val root = obj["root"]?.jsonObject?.let { ChatMessage.zJson(it) }
        return@withContext Wynik.Ok(ListaChatWiadomosci(arr.map { ChatMessage.zJson(it.jsonObject) }, lastId, lastRoomId, root))
    }
}

/*
 * Loads the chat start data in one GET, running on the IO dispatcher: rooms, users, an emoji list
 * and the caller's own identity, returned together as a ChatStart. With no stored cookie it
 * returns an error and sends no request. On a non-success status it prefers the server's "blad"
 * text over the HTTP code.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun pobierzChatStartBlok(c: Context): Wynik<ChatStart> = withContext(Dispatchers.IO) {
    val sid = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val r = Request.Builder()
        .url("${Sesja.BASE}/api/chat/start")
        .header("Cookie", "zadania_sesja=$sid")
        .build()
    ApiKlient.klient.newCall(r).execute().use { resp ->
        val body = resp.body?.string().orEmpty()
        // The body is read before the status check so an error response can supply its message; if
        // the body can't be parsed, the error falls back to "HTTP <code>".
        if (!resp.isSuccessful) {
            val blad = try { ApiKlient.json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(blad ?: "HTTP ${resp.code}")
        }
        val obj = ApiKlient.json.parseToJsonElement(body).jsonObject
        val pokoje = obj["pokoje"]?.jsonArray?.map { ChatRoom.zJson(it.jsonObject) } ?: emptyList()
        val uzytkownicy = obj["uzytkownicy"]?.jsonArray?.map { ChatUser.zJson(it.jsonObject) } ?: emptyList()
        // Emotikony mogą przyjść jako obiekty z polem "emoji" albo jako zwykłe stringi — parsujemy oba warianty.
        val emotikony = obj["emotikony"]?.jsonArray
            ?.mapNotNull { el ->
                try { el.jsonObject["emoji"]?.jsonPrimitive?.content }
                catch (_: Exception) { try { el.jsonPrimitive.content } catch (_: Exception) { null } }
            }
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.distinct()
            ?: emptyList()
        val ja = obj["ja"]?.jsonObject
        // Own id comes from "ja.id", then the locally stored user id, then 0; a non-numeric id
        // counts as missing.
        val myId = ja?.get("id")?.jsonPrimitive?.content?.toIntOrNull() ?: Sesja.userId(c) ?: 0
        val myName = ja?.get("login")?.jsonPrimitive?.content
        // Shown name is "imie" unless that is JSON null or blank, then "login". For example, imie
        // "  " with login "user1" gives "user1". Both may end up null.
        val myRealName = ja?.get("imie")?.jsonPrimitive
            ?.let { if (it is JsonNull) null else it.content }
            ?.takeIf { it.isNotBlank() } ?: myName
        // Only the exact string "admin" sets admin.
        val myRole = ja?.get("rola")?.jsonPrimitive?.content
        return@withContext Wynik.Ok(ChatStart(
            mojId = myId,
            mojNazwa = myRealName,
            admin = myRole == "admin",
            pokoje = pokoje,
            uzytkownicy = uzytkownicy,
            emotikony = emotikony,
        ))
    }
}

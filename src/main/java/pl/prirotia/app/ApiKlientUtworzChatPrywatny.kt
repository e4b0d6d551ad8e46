/*
 * Requests a private chat room with the given user by POSTing that user's id as JSON on the IO
 * dispatcher. The reply text is read once. A failing status yields the server's blad message or
 * the HTTP code. A successful one must carry a pokoj object, which ChatRoom.zJson turns into the
 * result.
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

/**
 * POST /api/chat/prywatne — zwraca pokój prywatny z `userId` z odpowiedzi.
 */
suspend fun utworzChatPrywatnyBlok(c: Context, userId: Int): Wynik<ChatRoom> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val ciało = JSONObject().put("uzytkownik_id", userId).toString()
        val zap = Request.Builder()
            .url("${Sesja.BASE}/api/chat/prywatne")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(ciało.toRequestBody("application/json".toMediaType()))
            .build()
        ApiKlient.klient.newCall(zap).execute().use { odp ->
            val tekst = odp.body?.string() ?: ""
            if (!odp.isSuccessful) {
                val blad = try {
                    ApiKlient.json.parseToJsonElement(tekst)
                        .jsonObject["blad"]?.jsonPrimitive?.content
                } catch (_: Exception) { null }
                Wynik.Blad(blad ?: "HTTP ${odp.code}")
            } else {
                // Unlike the error branch, this parse is not wrapped in try, so malformed JSON or
                // a non-object pokoj on a 2xx status throws out of the function instead of
                // becoming Wynik.Blad.
                val pokoj = ApiKlient.json.parseToJsonElement(tekst)
                    .jsonObject["pokoj"]?.jsonObject
                // A reply without a pokoj key becomes an error result rather than a null room.
                if (pokoj != null) Wynik.Ok(ChatRoom.zJson(pokoj))
                else Wynik.Blad("Brak pokoju w odpowiedzi")
            }
        }
    }

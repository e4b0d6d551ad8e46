/*
 * Marks a chat room as read up to a given message id by posting last_id for the room's slug,
 * returning Ok(true) on success or the server's error text.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.URLEncoder

internal suspend fun oznaczChatPokojPrzeczytanyBlok(c: Context, slug: String, lastId: Int): Wynik<Boolean> {
    val sesja = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // Encoding keeps a slash in the slug from adding a path segment.
    val enc = URLEncoder.encode(slug, "UTF-8")
    val body = JSONObject().put("last_id", lastId).toString()
    val req = Request.Builder().url("${Sesja.BASE}/api/chat/pokoje/$enc/przeczytane")
        .header("Cookie", "zadania_sesja=$sesja")
        .post(body.toRequestBody("application/json".toMediaType())).build()
    return ApiKlient.klient.newCall(req).execute().use { r ->
        val txt = r.body?.string().orEmpty()
        if (!r.isSuccessful) {
            val msg = try { ApiKlient.json.parseToJsonElement(txt).jsonObject["blad"]?.jsonPrimitive?.content } catch (e: Exception) { null }
            Wynik.Blad(msg ?: "HTTP ${r.code}")
        } else Wynik.Ok(true)
    }
}

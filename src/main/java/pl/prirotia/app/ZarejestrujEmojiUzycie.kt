/*
 * Records one use of an emoji with a POST and returns the server's resulting emoji list, with
 * blanks and duplicates removed. The body is read once into raw before the status check, because
 * an OkHttp body can be consumed only once. Both the error path and the success path parse that
 * same string.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun ApiKlient.zarejestrujEmojiUzycieBlok(context: Context, emoji: String): Wynik<List<String>> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(context) ?: return@withContext Wynik.Blad("Niezalogowany")
        val ciało = JSONObject().put("emoji", emoji).toString().toRequestBody("application/json".toMediaType())
        val żądanie = Request.Builder()
            .url("${Sesja.BASE}/api/emotikony/uzycie")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(ciało)
            .build()
        ApiKlient.klient.newCall(żądanie).execute().use { r ->
            val raw = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                val msg = try { ApiKlient.json.parseToJsonElement(raw).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
                return@withContext Wynik.Blad(msg ?: "HTTP ${r.code}")
            }
            // A missing "emotikony" key yields an empty list rather than an error.
            val arr = ApiKlient.json.parseToJsonElement(raw).jsonObject["emotikony"]
            // Element listy to obiekt z polem "emoji" albo sam napis
            val lista = arr?.jsonArray?.mapNotNull { el ->
                try {
                    // If the element is not an object, jsonObject throws and the catch reads it as
                    // a primitive. Anything that is neither is dropped by mapNotNull.
                    el.jsonObject["emoji"]?.jsonPrimitive?.content
                } catch (_: Exception) {
                    try { el.jsonPrimitive.content } catch (_: Exception) { null }
                }
            }?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct() ?: emptyList()
            Wynik.Ok(lista)
        }
    }

/*
 * Creates an event with no date. It builds a JSON body with fixed flags, a fixed channel list and
 * a fixed lead list, and posts it to /api/wydarzenia with the session cookie. The reply is mapped
 * to Wynik. The work runs on the IO dispatcher because execute() blocks the calling thread.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Dodaje wydarzenie BEZ TERMINU (bez_terminu=1).
 *  Zwraca Wynik<Int> z id nowego wydarzenia (0, gdy serwer go nie podał). */
suspend fun ApiKlient.dodajBezTerminuBlok(c: Context, tytul: String, widocznosc: String): Wynik<Int> =
    withContext(Dispatchers.IO) {
        // Without a stored cookie no request is sent, and the caller gets Blad("Niezalogowany").
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")

        val treść = JSONObject().apply {
            put("tytul", tytul)
            put("calodzienne", 0)
            put("bez_terminu", 1)
            put("kanaly", JSONArray(listOf("push", "mail")))
            put("wyprzedzenia", JSONArray(listOf(1)))
            put("widocznosc", widocznosc)
        }

        val zadanie = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(treść.toString().toRequestBody("application/json".toMediaType()))
            .build()

        klient.newCall(zadanie).execute().use { odp ->
            if (!odp.isSuccessful) return@withContext Wynik.Blad("HTTP ${odp.code}")
            // The id is read as text and then parsed, so "42" and 42 both give 42. A missing or
            // non-numeric id gives 0.
            val id = json.parseToJsonElement(odp.body!!.string()).jsonObject["id"]
                ?.jsonPrimitive?.content?.toIntOrNull() ?: 0
            return@withContext Wynik.Ok(id)
        }
    }

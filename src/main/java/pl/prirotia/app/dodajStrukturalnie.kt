/*
 * Creates a dated event. The JSON body carries the start date, an optional start time, and the
 * same fixed channels, lead list and flags as the undated variant, except that bez_terminu is 0.
 * The POST goes to /api/wydarzenia on the IO dispatcher, and a 2xx reply yields the new id.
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

/** Dodaje wydarzenie ZE STRUKTURĄ: data startu + opcjonalna godzina startu.
 *  Zwraca Wynik<Int> z id nowego wydarzenia (0, gdy serwer go nie podał). */
suspend fun ApiKlient.dodajStrukturalnieBlok(
    c: Context,
    tytul: String,
    dataStart: String,
    godzinaStart: String?,
    widocznosc: String,
): Wynik<Int> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")

    // Data i godzina startu są ROZDZIELNE (data_start + godzina_start);
    // pustej godziny nie wysyłamy.
    val treść = JSONObject().apply {
        put("tytul", tytul)
        put("data_start", dataStart)
        // Both null and blank strings such as " " leave out the godzina_start key.
        if (!godzinaStart.isNullOrBlank()) put("godzina_start", godzinaStart)
        put("calodzienne", 0)
        put("bez_terminu", 0)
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
        // A missing id field, or a value that toIntOrNull cannot parse, falls back to 0. So Ok(0)
        // means the server sent no usable id.
        val id = json.parseToJsonElement(odp.body!!.string()).jsonObject["id"]
            ?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        return@withContext Wynik.Ok(id)
    }
}

/*
 * Fetches the comments of one event and maps each to Komentarz. Parsing uses a plain Json
 * instance, and the whole call sits inside try, so any thrown exception becomes Blad with its
 * message.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.Request

suspend fun pobierzKomentarzeBlok(c: Context, id: Int): Wynik<List<Komentarz>> {
    val s = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id/komentarze")
        .header("Cookie", "zadania_sesja=$s").build()
    return try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            val bodyStr = r.body?.string() ?: return Wynik.Blad("Brak odpowiedzi")
            // The status is checked before parsing, so a non-JSON error body still gives the HTTP code.
            if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
            val parsed = Json.parseToJsonElement(bodyStr).jsonObject
            val list = parsed["komentarze"]?.jsonArray
            // A missing "komentarze" key counts as no comments, not as an error.
            if (list == null) Wynik.Ok(emptyList()) else Wynik.Ok(list.map { Komentarz.zJson(it.jsonObject) })
        }
    } catch (e: Exception) { Wynik.Blad(e.message ?: "Błąd sieci") }
}

/*
 * Searches the server with the stored session cookie, maps hits to Wydarzenie, and turns a missing
 * session or any thrown error into Wynik.Blad.
 */
package pl.prirotia.app

import android.content.Context
import java.net.URLEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.Request

suspend fun szukajBlok(c: Context, q: String): Wynik<List<Wydarzenie>> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // Encoding keeps spaces and & from breaking the query, e.g. "a b&c" becomes a+b%26c.
    val encoded = URLEncoder.encode(q, "UTF-8")
    val req = Request.Builder().url("${Sesja.BASE}/api/szukaj?q=$encoded")
        .header("Cookie", "zadania_sesja=$cookie").build()
    return try {
        ApiKlient.klient.newCall(req).execute().use {
            // Parsing comes before the status check, so a non-JSON error body lands in the catch
            // instead of reporting the HTTP code.
            val json = Json.parseToJsonElement(it.body?.string() ?: return Wynik.Blad("Brak odpowiedzi")).jsonObject
            if (!it.isSuccessful) return Wynik.Blad("HTTP ${it.code}")
            // A missing wyniki key gives an empty list, not an error.
            Wynik.Ok(json["wyniki"]?.jsonArray?.map { w -> Wydarzenie.zJson(w) } ?: emptyList())
        }
    } catch (e: Exception) { Wynik.Blad(e.message ?: "Błąd sieci") }
}

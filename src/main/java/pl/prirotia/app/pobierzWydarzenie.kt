/*
 * Fetches a single event by id with the session cookie and parses the "wydarzenie" element through
 * Wydarzenie.zJson.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import okhttp3.Request

suspend fun pobierzWydarzenieBlok(c: Context, id: Int): Wynik<Wydarzenie> {
    return withContext(Dispatchers.IO) {
        val s = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id").header("Cookie", "zadania_sesja=$s").build()
        // An IOException from execute is not caught here, so it reaches the caller.
        ApiKlient.klient.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
            val j = ApiKlient.json.parseToJsonElement(resp.body!!.string()).jsonObject
            // A body lacking "wydarzenie" returns Blad("brak").
            val el = j["wydarzenie"] ?: return@withContext Wynik.Blad("brak")
            Wynik.Ok(Wydarzenie.zJson(el))
        }
    }
}

/*
 * Sends free text to the server to create an event, with fixed channels push and mail and a single
 * lead value of 1, and returns the id the server reports.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun dodajZTekstuBlok(c: Context, tekst: String, widocznosc: String): Wynik<Int> {
    val sesja = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val esc = JsonPrimitive(tekst).toString().removeSurrounding("\"")
    val body = "{\"tekst_naturalny\":\"$esc\",\"kanaly\":[\"push\",\"mail\"],\"wyprzedzenia\":[1],\"widocznosc\":\"$widocznosc\"}"
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia")
        .header("Cookie", "zadania_sesja=$sesja")
        .post(body.toRequestBody("application/json".toMediaType())).build()
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        // A missing, null or non-numeric id in the reply gives Ok(0), so 0 is returned even though
        // the request succeeded.
        val id = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        Wynik.Ok(id)
    }
}

/*
 * Adds an extra reminder at a fixed date and time to event id. It posts tryb "absolutne" with
 * data_alarmu to the event's przypomnienia-dodatkowe endpoint. A 2xx reply gives Ok(true), and any
 * other reply becomes Blad with the HTTP code.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Dodaje przypomnienie w trybie ABSOLUTNE (konkretna data i godzina).
 *  Godzina w formacie "HH:MM" jest uzupełniana o sekundy. */
suspend fun ApiKlient.dodajPrzypomnienieAbsolutneBlok(c: Context, id: Int, data: String, godzina: String): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // Only a five-character time gets seconds appended, so "09:30" becomes "09:30:00".
        // "09:30:15", or a time of any other length, is sent unchanged.
        val g = if (godzina.length == 5) "$godzina:00" else godzina
        val cialo = JSONObject().apply {
            put("tryb", "absolutne")
            // Date and time are joined by a single space into one field.
            put("data_alarmu", "$data $g")
        }.toString()
        val zadanie = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/przypomnienia-dodatkowe")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(cialo.toRequestBody("application/json".toMediaType())).build()
        klient.newCall(zadanie).execute().use { odp -> return@withContext if (odp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${odp.code}") }
    }

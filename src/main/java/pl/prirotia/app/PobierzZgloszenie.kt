/*
 * Fetches one report's details from GET /api/zgloszenia/{id} using the stored session cookie, on
 * the IO dispatcher. It parses the nested "zgloszenie" object and attaches the admin flag and
 * exchange rate taken from the top level of the response.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun pobierzZgloszenieBlok(c: Context, id: Int): Wynik<ZgloszenieSzczegoly> = withContext(Dispatchers.IO) {
    val sesja = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val zap = Request.Builder().url("${Sesja.BASE}/api/zgloszenia/$id").header("Cookie", "zadania_sesja=$sesja").build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        if (!odp.isSuccessful) return@withContext Wynik.Blad("HTTP ${odp.code}")
        val korzen = ApiKlient.json.parseToJsonElement(odp.body!!.string()).jsonObject
        // As with the list call, only an exact "true" makes this true; anything else gives false.
        val admin = korzen["czy_admin"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: false
        // If the rate is absent or is not a number, 4.05 is used instead.
        val kurs = korzen["usd_pln_rate"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 4.05
        // Unlike the list call, a missing body object here is an error rather than an empty
        // result.
        val szcz = korzen["zgloszenie"]?.jsonObject ?: return@withContext Wynik.Blad("Brak danych")
        // czyAdmin and usdPlnRate come from the top level of the response and override whatever
        // zJson set.
        Wynik.Ok(ZgloszenieSzczegoly.zJson(szcz).copy(czyAdmin = admin, usdPlnRate = kurs))
    }
}

/*
 * Fetches the full list of reports for the logged-in session from GET /api/zgloszenia on the IO
 * dispatcher and returns it with the admin flag. A missing session cookie or any non-2xx status
 * becomes a Wynik.Blad. Otherwise each element of the "zgloszenia" array is mapped through
 * Zgloszenie.zJson.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun pobierzZgloszeniaBlok(c: Context): Wynik<ListaZgloszen> = withContext(Dispatchers.IO) {
    // Without a stored session cookie no request is sent at all.
    val sesja = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val zap = Request.Builder()
        .url("${Sesja.BASE}/api/zgloszenia")
        .header("Cookie", "zadania_sesja=$sesja")
        .build()
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        if (!odp.isSuccessful) return@withContext Wynik.Blad("HTTP ${odp.code}")
        val korzen = ApiKlient.json.parseToJsonElement(odp.body!!.string()).jsonObject
        // toBooleanStrictOrNull accepts only exactly "true" or "false", so a missing key or any
        // other value yields false.
        val admin = korzen["czy_admin"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: false
        // A response with no "zgloszenia" array still succeeds, as an empty list carrying the
        // admin flag.
        val tablica = korzen["zgloszenia"]?.jsonArray ?: return@withContext Wynik.Ok(ListaZgloszen(emptyList(), admin))
        Wynik.Ok(ListaZgloszen(tablica.map { Zgloszenie.zJson(it.jsonObject) }, admin))
    }
}

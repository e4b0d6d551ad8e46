/*
 * Fetches the signed-in user's settings from the server and turns the recurrence-rule setting into
 * a list of ReguleRegularnosci. Session lookup, the HTTP call and JSON handling share the request
 * pattern used by the other fetchers. Each failure before parsing becomes a Wynik.Blad carrying a
 * message.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Runs on the IO dispatcher, so callers can invoke it from the main thread; the blocking execute()
 * call stays off it.
 */
suspend fun pobierzRegulyBlok(c: Context): Wynik<List<ReguleRegularnosci>> = withContext(Dispatchers.IO) {
    // Without a stored session cookie no request is made and the result is the "Niezalogowany"
    // error.
    val s = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val r = Request.Builder().url("${Sesja.BASE}/api/ustawienia-uzytkownika")
        .header("Cookie", "zadania_sesja=$s").build()
    (try { ApiKlient.klient.newCall(r).execute() } catch (e: IOException) { return@withContext Wynik.Blad(e.message ?: "Błąd sieci") }).use { odp ->
        if (!odp.isSuccessful) return@withContext Wynik.Blad("HTTP ${odp.code}")
        // The rules are stored as a JSON array encoded inside a string field
        val regulyJson = ApiKlient.json.parseToJsonElement(odp.body!!.string())
            .jsonObject["ustawienia"]
            ?.jsonObject
            ?.get("reguly_regularnosci")
            ?.jsonPrimitive
            ?.content
        // Any exception while parsing the inner array turns the whole result into an empty list,
        // so one bad entry drops every rule. Examples: a missing jednostka, or liczba "x" failing
        // toInt().
        val reguly: List<ReguleRegularnosci> = try {
            if (regulyJson == null) emptyList()
            else (ApiKlient.json.parseToJsonElement(regulyJson) as JsonArray).map {
                val o = it.jsonObject
                // liczba is read through content, so both 3 and "3" become the integer 3.
                ReguleRegularnosci(
                    jednostka = o["jednostka"]!!.jsonPrimitive.content,
                    liczba = o["liczba"]!!.jsonPrimitive.content.toInt(),
                )
            }
        } catch (_: Exception) { emptyList() }
        // An absent setting and a malformed one both end up here as an empty success.
        Wynik.Ok(reguly)
    }
}

/*
 * Reads the user's settings and returns the configured intervals as minutes, sorted ascending. The
 * intervals arrive as JSON text inside the settings object, so the response is parsed twice.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/** Interwały czasowe z ustawień użytkownika; przy ich braku lub błędzie odczytu lista domyślna. */
suspend fun pobierzInterwalyBlok(c: Context): Wynik<List<Int>> {
    val s = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Sesja.BASE}/api/ustawienia-uzytkownika")
        .header("Cookie", "zadania_sesja=$s").build()
    (try { ApiKlient.klient.newCall(req).execute() } catch (e: IOException) { return Wynik.Blad(e.message ?: "Błąd sieci") }).use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val obj = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // This value is a JSON string, not an array, and is decoded again below.
        val raw = obj["ustawienia"]?.jsonObject?.get("interwaly_czasowe")?.jsonPrimitive?.content
        // A non-array value, an entry without "minuty" or a non-integer drops the whole list
        // rather than just that entry.
        val parsed = try {
            if (raw == null) emptyList()
            else (ApiKlient.json.parseToJsonElement(raw) as JsonArray).map { it.jsonObject["minuty"]!!.jsonPrimitive.content.toInt() }
        } catch (e: Exception) { emptyList() }
        // An empty result falls back to the default minutes, and sorting turns stored [60, 15]
        // into [15, 60].
        return Wynik.Ok((if (parsed.isEmpty()) listOf(15, 30, 45, 60, 120, 360, 720, 1440) else parsed).sorted())
    }
}

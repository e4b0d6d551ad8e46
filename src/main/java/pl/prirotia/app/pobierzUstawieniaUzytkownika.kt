/*
 * Fetches the current user's individual settings on the IO dispatcher and flattens the server's
 * JSON "ustawienia" object into a map of strings. The caller gets either a Wynik.Ok map or a
 * Wynik.Blad message.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/** Pobiera ustawienia indywidualne użytkownika. Zwraca mapę klucz→wartość –
klucze bez wartości są pomijane. */
suspend fun pobierzUstawieniaUzytkownikaBlok(c: Context): Wynik<Map<String, String>> {
    return withContext(Dispatchers.IO) {
        // Without a stored session cookie, no request is sent.
        val s = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/ustawienia-uzytkownika")
            .header("Cookie", "zadania_sesja=$s")
            .build()

        (try { ApiKlient.klient.newCall(req).execute() } catch (e: IOException) { return@withContext Wynik.Blad(e.message ?: "Błąd sieci") }).use { resp ->
            if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
            val json = ApiKlient.json.parseToJsonElement(resp.body!!.string()).jsonObject
            // A response without an "ustawienia" object counts as success with an empty map, not
            // as an error.
            val ustawienia = json["ustawienia"]?.jsonObject ?: return@withContext Wynik.Ok(emptyMap())
            val mapa = mutableMapOf<String, String>()
            for ((k, v) in ustawienia) {
                // Bierzemy tylko wartości skalarne; null i struktury są pomijane.
                val wartosc = try {
                    val prymityw = v.jsonPrimitive
                    // content renders strings, numbers and booleans alike as text, e.g. 5 and "5"
                    // both become "5" and true becomes "true"; objects and arrays make
                    // jsonPrimitive throw, and the catch turns that into null.
                    if (prymityw is JsonNull) null else prymityw.content
                } catch (e: Exception) { null }
                if (wartosc != null) mapa[k] = wartosc
            }
            Wynik.Ok(mapa)
        }
    }
}

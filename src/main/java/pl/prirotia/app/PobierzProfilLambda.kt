/*
 * Fetches the logged-in user's profile with the stored session cookie and flattens the JSON
 * "profil" object into a map of strings. A missing cookie, an IOException from the call, a non-2xx
 * status or an absent "profil" key each end in Wynik.Blad. The call blocks on OkHttp's execute.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Pobiera dane profilu zalogowanego użytkownika z `/api/profil`
 * (ID, imię, e-mail, login, avatar_url, ikona, ikony, preferencje powiadomień e-mail i push).
 * Zwraca `Wynik.Ok` z mapą lub `Wynik.Blad`. Wywołuj poza wątkiem głównym.
 */
class PobierzProfilLambda(private val context: Context) {
    operator fun invoke(): Wynik<Map<String, String>> {
        val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/profil")
            .header("Cookie", "zadania_sesja=$cookie")
            .build()
        (try { ApiKlient.klient.newCall(req).execute() } catch (e: IOException) { return Wynik.Blad(e.message ?: "Błąd sieci") }).use { resp ->
            if (!resp.isSuccessful) return Wynik.Blad("HTTP ${resp.code}")
            // Only a missing "profil" key yields "brak danych"; a body that is not a JSON object
            // throws instead.
            val obj = ApiKlient.json.parseToJsonElement(resp.body!!.string()).jsonObject["profil"]?.jsonObject
                ?: return Wynik.Blad("brak danych")
            // Every key is always present, with "" where a field is absent. The notification flags
            // are "0" only for a literal false, so an absent flag gives "1". Icons ["a","b"]
            // become "a\nb".
            return Wynik.Ok(
                mapOf(
                    "id" to (obj["id"]?.jsonPrimitive?.content ?: ""),
                    "imie" to (obj["imie"]?.jsonPrimitive?.content ?: ""),
                    "email" to (obj["email"]?.jsonPrimitive?.content ?: ""),
                    "login" to (obj["login"]?.jsonPrimitive?.content ?: ""),
                    "avatar_url" to (obj["avatar_url"]?.jsonPrimitive?.contentOrNull ?: ""),
                    "ikona" to (obj["ikona"]?.jsonPrimitive?.contentOrNull ?: ""),
                    // Lista ikon, jedna na linię.
                    "ikony" to (obj["ikony"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }
                        ?.joinToString("\n") ?: ""),
                    // Preferencje powiadomień (domyślnie włączone).
                    "chat_email_powiadomienia" to
                        (if (obj["chat_email_powiadomienia"]?.jsonPrimitive?.content == "false") "0" else "1"),
                    "chat_push_powiadomienia" to
                        (if (obj["chat_push_powiadomienia"]?.jsonPrimitive?.content == "false") "0" else "1"),
                ),
            )
        }
    }
}

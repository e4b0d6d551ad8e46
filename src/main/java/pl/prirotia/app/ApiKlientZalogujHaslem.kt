/*
 * Logs in with a login and password. On success it takes the session cookie from the response
 * headers, stores it through Sesja.zapisz together with the login and the user's name and id, and
 * returns the cookie value. The request runs on the IO dispatcher and sends no cookie of its own.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun zalogujHaslemBlok(login: String, haslo: String, c: Context): Wynik<String> = withContext(Dispatchers.IO) {
    // Login and password are escaped as JSON strings. For example, a"b becomes a\"b and a tab
    // becomes \t.
    val b = "{\"login\":${JsonPrimitive(login)},\"haslo\":${JsonPrimitive(haslo)},\"klient\":\"android\"}"
    val req = Request.Builder().url("${Sesja.BASE}/api/zaloguj").post(b.toRequestBody("application/json".toMediaType())).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) {
            val s = r.body?.string() ?: ""
            try { Wynik.Blad(ApiKlient.json.parseToJsonElement(s).jsonObject["blad"]?.jsonPrimitive?.content ?: "Błąd logowania (HTTP ${r.code})") } catch (_: Exception) { Wynik.Blad("Błąd logowania (HTTP ${r.code})") }
        } else {
            // Takes the first Set-Cookie header that starts with zadania_sesja= and keeps the
            // value up to the first semicolon, e.g. zadania_sesja=abc; Path=/ gives abc.
            val ck = r.headers("Set-Cookie").firstOrNull { it.startsWith("zadania_sesja=") }?.substringAfter("zadania_sesja=")?.substringBefore(";")
            val s = try { r.body?.string() ?: "" } catch (_: Exception) { "" }
            // Failures reading the body or the user object are swallowed, so login still succeeds,
            // with a null name and id.
            val u = try { ApiKlient.json.parseToJsonElement(s).jsonObject["uzytkownik"]?.jsonObject } catch (_: Exception) { null }
            // A JSON null name becomes a Kotlin null rather than the text null.
            val imie = u?.get("imie")?.jsonPrimitive?.takeUnless { it is JsonNull }?.content
            val uid = u?.get("id")?.jsonPrimitive?.content?.toIntOrNull()
            // Without the cookie nothing is saved, even though the status was a success.
            if (ck != null) { Sesja.zapisz(c, ck, login, imie, uid); Wynik.Ok(ck) } else Wynik.Blad("Brak cookie sesji w odpowiedzi serwera")
        }
    }
}

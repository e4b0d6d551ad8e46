/*
 * Writes one user setting as a single-key JSON object via PUT. The result is only success or the
 * HTTP code, and the error body is never read.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiKlient.zapiszUstawienieSerwerBlok(context: Context, klucz: String, wartosc: String): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(context) ?: return@withContext Wynik.Blad("Niezalogowany")
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled
        // again. For example, a"b becomes a\"b, giving the body {"a\"b":"..."}.
        val k = klucz.replace("\\", "\\\\").replace("\"", "\\\"")
        val v = wartosc.replace("\\", "\\\\").replace("\"", "\\\"")
        val ciało = """{"$k":"$v"}""".toRequestBody("application/json".toMediaType())
        val żądanie = Request.Builder()
            .url("${Sesja.BASE}/api/ustawienia-uzytkownika")
            .header("Cookie", "zadania_sesja=$cookie")
            .put(ciało)
            .build()
        ApiKlient.klient.newCall(żądanie).execute().use { r ->
            if (!r.isSuccessful) Wynik.Blad("HTTP ${r.code}") else Wynik.Ok(true)
        }
    }

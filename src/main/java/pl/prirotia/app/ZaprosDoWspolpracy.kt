/*
 * Sends a collaboration invite for an email address as a POST to the relations endpoint, reporting
 * success or the HTTP code.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiKlient.zaprosDoWspolpracyBlok(context: Context, email: String): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(context) ?: return@withContext Wynik.Blad("Niezalogowany")
        // Uses the same order as the settings call: backslashes first, then quotes, before
        // splicing the address into the JSON literal.
        val bezp = email.replace("\\", "\\\\").replace("\"", "\\\"")
        val ciało = """{"email":"$bezp"}""".toRequestBody("application/json".toMediaType())
        val żądanie = Request.Builder()
            .url("${Sesja.BASE}/api/relacje")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(ciało)
            .build()
        ApiKlient.klient.newCall(żądanie).execute().use { r ->
            if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
        }
    }

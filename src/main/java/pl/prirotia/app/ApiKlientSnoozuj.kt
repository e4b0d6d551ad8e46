/*
 * Postpones one event by a number of minutes. It posts {"minuty":n} with the session cookie on the
 * IO dispatcher. Any 2xx status gives Ok(true), and anything else gives Blad with the status code.
 * The response body is not read.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiKlient.snoozujBlok(c: Context, id: Int, minuty: Int): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // The minutes value is inserted as a bare JSON number, so 15 sends {"minuty":15}.
        val body = """{"minuty":$minuty}""".toRequestBody("application/json".toMediaType())
        val r = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/snooze")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(body).build()
        klient.newCall(r).execute().use { resp ->
            if (resp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${resp.code}")
        }
    }

/*
 * Postpones one event until a given moment. It posts a local timestamp under "do_iso" to the same
 * snooze endpoint used by the minutes variant. Success and failure are reported only by HTTP
 * status.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiKlient.snoozujDoBlok(c: Context, id: Int, doKiedy: java.util.Calendar): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // The formatter uses the device's default time zone and writes no offset. A Calendar at
        // 14:30:05 local time sends "... 14:30:05", and the server must read that as local time.
        // Locale.US keeps the digits ASCII.
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
        val doIso = fmt.format(doKiedy.time)
        val body = """{"do_iso":"$doIso"}""".toRequestBody("application/json".toMediaType())
        val r = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/snooze")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(body).build()
        klient.newCall(r).execute().use { resp ->
            if (resp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${resp.code}")
        }
    }

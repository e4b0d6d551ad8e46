/*
 * Postpones one event until 09:00:00 local time on the next calendar day. It sends the same
 * "do_iso" body format as the explicit-date variant.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiKlient.snoozujJutroRanoBlok(c: Context, id: Int): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // The time is built from the current moment on the device. For example, a call at 23:50 or
        // at 06:00 both move the event to 09:00 on the following date. Calendar rolls DAY_OF_YEAR
        // over month and year ends.
        val jutro = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_YEAR, 1)
            set(java.util.Calendar.HOUR_OF_DAY, 9)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
        }
        // Milliseconds are not reset, but the pattern drops them, so the string is exact to the
        // second.
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
        val body = """{"do_iso":"${fmt.format(jutro.time)}"}""".toRequestBody("application/json".toMediaType())
        val r = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/snooze")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(body).build()
        klient.newCall(r).execute().use { resp ->
            if (resp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${resp.code}")
        }
    }

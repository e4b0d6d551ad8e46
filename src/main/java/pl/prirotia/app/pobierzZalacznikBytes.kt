/*
 * Downloads an attachment's raw bytes with the session cookie and returns them in Wynik.Ok, or
 * returns a Blad message.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Pobiera treść załącznika jako tablicę bajtów. */
suspend fun pobierzZalacznikBytesBlok(c: Context, zalacznikId: Int): Wynik<ByteArray> {
    return withContext(Dispatchers.IO) {
        val s = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/zalaczniki/$zalacznikId/pobierz")
            .header("Cookie", "zadania_sesja=$s")
            .build()
        // Any exception, whether from the network call or from reading the body, becomes Blad with
        // its message.
        try {
            ApiKlient.klient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
                // A missing body yields an empty array rather than an error.
                Wynik.Ok(resp.body?.bytes() ?: ByteArray(0))
            }
        } catch (e: Exception) { Wynik.Blad(e.message ?: "Błąd sieci") }
    }
}

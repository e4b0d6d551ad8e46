/*
 * Downloads one chat attachment's raw bytes with the session cookie. A failed status becomes "HTTP
 * <code>", any thrown exception becomes Blad with its message, and a missing body gives an empty
 * array.
 */
package pl.prirotia.app

import android.content.Context
import okhttp3.Request

suspend fun pobierzChatZalacznikBytesBlok(c: Context, zalacznikId: Int): Wynik<ByteArray> {
    val s = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Sesja.BASE}/api/chat/zalaczniki/${zalacznikId}/pobierz")
        .header("Cookie", "zadania_sesja=$s").build()
    return try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            if (!r.isSuccessful) Wynik.Blad("HTTP ${r.code}") else Wynik.Ok(r.body?.bytes() ?: ByteArray(0))
        }
    } catch (e: Exception) { Wynik.Blad(e.message ?: "Blad sieci") }
}

/*
 * Posts one text entry to a numbered report on the server with the stored session cookie,
 * returning Ok(true) for any successful status and the HTTP code as an error otherwise.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun dodajWpisZgloszeniaBlok(c: Context, tresc: String, jakoAi: Boolean, idZgl: Int): Wynik<Boolean> {
    // With no stored session, no request is made.
    val sesja = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // Escaped as a JSON string: quotes, backslashes, line breaks and other control characters.
    val esc = JsonPrimitive(tresc).toString().removeSurrounding("\"")
    // jakoAi is written as a bare JSON boolean literal.
    val body = "{\"tresc\":\"$esc\",\"jako_ai\":${if (jakoAi) "true" else "false"}}"
    val req = Request.Builder().url("${Sesja.BASE}/api/zgloszenia/$idZgl/wpis")
        .header("Cookie", "zadania_sesja=$sesja")
        .post(body.toRequestBody("application/json".toMediaType())).build()
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}

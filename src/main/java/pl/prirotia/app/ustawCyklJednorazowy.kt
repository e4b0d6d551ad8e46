/*
 * PUTs a fixed tryb of jednorazowy to the cykl endpoint for the given id, using the session
 * cookie.
 */
package pl.prirotia.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ustawCyklJednorazowyBlok(c: Context, id: Int): Wynik<Boolean> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // The body is constant, so only the id in the URL varies between calls.
    val body = """{"tryb":"jednorazowy"}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id/cykl")
        .header("Cookie", "zadania_sesja=$cookie").put(body).build()
    // Any 2xx maps to Wynik.Ok(true), and other statuses are reported by their code.
    return ApiKlient.klient.newCall(req).execute().use { if (it.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${it.code}") }
}

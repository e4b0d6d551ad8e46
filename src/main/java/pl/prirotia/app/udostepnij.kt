/*
 * POSTs a JSON body naming the target user to /api/wydarzenia/{id}/udostepnij, and returns early
 * without a request when no session cookie is stored.
 */
package pl.prirotia.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun udostepnijBlok(c: Context, uzytkownikId: Int, id: Int): Wynik<Boolean> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val body = """{"uzytkownik_id":$uzytkownikId}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id/udostepnij")
        .header("Cookie", "zadania_sesja=$cookie").post(body).build()
    // Any 2xx status gives Wynik.Ok(true); network exceptions are not caught and reach the caller.
    return ApiKlient.klient.newCall(req).execute().use { if (it.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${it.code}") }
}

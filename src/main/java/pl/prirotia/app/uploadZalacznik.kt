/*
 * Sends an in-memory file as the multipart field plik to the zalaczniki/plik endpoint for the
 * given id, using the session cookie.
 */
package pl.prirotia.app

import android.content.Context
import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun uploadZalacznikBlok(c: Context, filename: String, bytes: ByteArray, id: Int): Wynik<Boolean> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("plik", filename, bytes.toRequestBody((URLConnection.guessContentTypeFromName(filename) ?: "application/octet-stream").toMediaType())).build()
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/${id}/zalaczniki/plik")
        .header("Cookie", "zadania_sesja=$cookie").post(body).build()
    // Non-2xx codes become Wynik.Blad, while thrown I/O errors pass to the caller.
    return ApiKlient.klient.newCall(req).execute().use {
        if (it.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${it.code}")
    }
}

/*
 * Uploads calendar text as a multipart form file named import.ics and returns how many entries the
 * server reports as added.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun importIcsBlok(c: Context, tresc: String): Wynik<Int> {
    val sesja = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("plik", "import.ics", tresc.toRequestBody("text/calendar".toMediaType()))
        .build()
    val req = Request.Builder().url("${Sesja.BASE}/api/import/ics")
        .header("Cookie", "zadania_sesja=$sesja").post(body).build()
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) {
            // On failure the server's blad message is preferred. Any parsing problem, such as a
            // non-JSON body, falls back to the HTTP code.
            val msg = try { ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["blad"]?.jsonPrimitive?.content } catch (e: Exception) { null }
            return Wynik.Blad(msg ?: "HTTP ${r.code}")
        }
        // A missing or non-numeric dodano count is reported as Ok(0).
        val dodano = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["dodano"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        Wynik.Ok(dodano)
    }
}

/*
 * Downloads the published version descriptor without a session cookie and maps its fields into
 * WersjaInfo.
 */
package pl.prirotia.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun ApiKlient.sprawdzWersjeBlok(): Wynik<WersjaInfo> = withContext(Dispatchers.IO) {
    val r = Request.Builder().url("${Sesja.BASE}/pobierz/planer-wersja.json").build()
    klient.newCall(r).execute().use { resp ->
        if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
        // A null body or malformed JSON throws here instead of returning Blad.
        val obj = json.parseToJsonElement(resp.body!!.string()).jsonObject
        Wynik.Ok(WersjaInfo(
            versionCode = obj["versionCode"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
            versionName = obj["versionName"]?.jsonPrimitive?.content ?: "",
            url = obj["url"]?.jsonPrimitive?.content ?: "",
            sha256 = obj["sha256"]?.jsonPrimitive?.contentOrNull,
            rozmiar = obj["rozmiar"]?.jsonPrimitive?.content?.toLongOrNull(),
        ))
    }
}

/*
 * Submits a report with a title, type and text as a JSON body using the session cookie, and
 * returns the id the server assigns; the blocking call runs on the IO dispatcher.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun utworzZgloszenieBlok(c: Context, tytul: String, tresc: String, typ: String): Wynik<Int> = withContext(Dispatchers.IO) {
    val t = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val b = JSONObject().apply { put("tytul", tytul); put("typ", typ); put("tresc", tresc) }.toString()
    ApiKlient.klient.newCall(Request.Builder().url("${Sesja.BASE}/api/zgloszenia").header("Cookie","zadania_sesja=$t").post(b.toRequestBody("application/json".toMediaType())).build()).execute().use { r->
        val s=r.body?.string()?:""
        // On failure the server's blad field is used as the message, and a missing field or
        // unparsable body falls back to the status, e.g. HTTP 500. On success a missing,
        // non-numeric or unparsable id still gives Ok(0).
        if (!r.isSuccessful) Wynik.Blad(try{ApiKlient.json.parseToJsonElement(s).jsonObject["blad"]?.jsonPrimitive?.content  ?: "HTTP ${r.code}"}catch(_:Exception){"HTTP ${r.code}"})
        else Wynik.Ok(try{ApiKlient.json.parseToJsonElement(s).jsonObject["id"]?.jsonPrimitive?.content?.toIntOrNull()}catch(_:Exception){null}?:0)
    }
}

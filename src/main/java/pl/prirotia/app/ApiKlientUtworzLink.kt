/*
 * Asks the server to create a link for the event with the given id and returns the token string
 * from its JSON reply, running the blocking call on the IO dispatcher.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun utworzLinkBlok(c: Context, id: Int): Wynik<String> = withContext(Dispatchers.IO) {
    val t = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // The POST has an empty body and authenticates with the stored session cookie. A non-success
    // status gives Blad with the code, and a success reply without a token field gives Blad rather
    // than Ok.
    ApiKlient.klient.newCall(Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id/link").header("Cookie","zadania_sesja=$t").post("".toRequestBody()).build()).execute().use { r->
        if (!r.isSuccessful) Wynik.Blad("HTTP ${r.code}") else ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["token"]?.jsonPrimitive?.content?.let { Wynik.Ok(it) } ?: Wynik.Blad("Brak tokenu")
    }
}

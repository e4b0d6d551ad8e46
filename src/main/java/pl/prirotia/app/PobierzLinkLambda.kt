package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Pobiera token linku dla wydarzenia.
 * Zwraca `Wynik.Ok` przy sukcesie lub `Wynik.Blad` przy niepowodzeniu.
 * Gdy wydarzenie nie ma jeszcze linku (HTTP 404), zwracany jest `Wynik.Ok(null)`.
 * Wywołuj poza wątkiem głównym.
 */
class PobierzLinkLambda(private val context: Context, private val id: Int) {
    operator fun invoke(): Wynik<String?> {
        val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/link")
            .header("Cookie", "zadania_sesja=$cookie")
            .build()
        // use closes the response on every return path.
        ApiKlient.klient.newCall(req).execute().use { resp ->
            if (resp.code == 404) return Wynik.Ok(null)
            if (!resp.isSuccessful) return Wynik.Blad("HTTP ${resp.code}")
            val korzen = ApiKlient.json.parseToJsonElement(resp.body!!.string()).jsonObject
            // Without takeUnless a JSON null would give the text "null". Here it becomes null,
            // like a missing key, so callers get the same Ok(null) as for a 404.
            val token = korzen["token"]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content
            return Wynik.Ok(token)
        }
    }
}

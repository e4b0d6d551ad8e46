/*
 * Loads the user's relations from the server and maps each JSON object to a Relacja. It uses the
 * same session-cookie request and error flow as the settings fetcher. Missing or unreadable fields
 * fall back to defaults instead of failing, so only a missing session, a network error or a
 * non-success HTTP status produce Wynik.Blad.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Blocks on execute() inside the IO dispatcher; an IOException becomes an error result with its
 * message, or "Błąd sieci" when it has none.
 */
suspend fun pobierzRelacjeBlok(c: Context): Wynik<List<Relacja>> = withContext(Dispatchers.IO) {
    val s = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val r = Request.Builder().url("${Sesja.BASE}/api/relacje")
        .header("Cookie", "zadania_sesja=$s").build()
    (try { ApiKlient.klient.newCall(r).execute() } catch (e: IOException) { return@withContext Wynik.Blad(e.message ?: "Błąd sieci") }).use { odp ->
        if (!odp.isSuccessful) return@withContext Wynik.Blad("HTTP ${odp.code}")
        // A missing or non-array "relacje" field gives null here, which becomes an empty list
        // below.
        val tablica = ApiKlient.json.parseToJsonElement(odp.body!!.string())
            .jsonObject["relacje"] as? JsonArray
        Wynik.Ok(tablica?.map {
            val o = it.jsonObject
            // The nullable fields drop JsonNull first because its content is the text "null".
            // Without that step a null name would be stored as "null". Non-numeric ids fall back
            // to 0 or null. The ja_inicjator field is true only when it parses as 1, so "1" gives
            // true while "true" gives false.
            Relacja(
                id = o["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                inicjatorLogin = o["inicjator_login"]?.jsonPrimitive?.content ?: "",
                inicjatorImie = o["inicjator_imie"]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content,
                inicjatorId = o["inicjator_id"]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content?.toIntOrNull(),
                partnerLogin = o["partner_login"]?.jsonPrimitive?.content ?: "",
                partnerImie = o["partner_imie"]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content,
                partnerId = o["partner_id"]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content?.toIntOrNull(),
                status = o["status"]?.jsonPrimitive?.content ?: "",
                domyslnaWidocznosc = o["domyslna_widocznosc"]?.jsonPrimitive?.content ?: "prywatne",
                jaStemInicjatorem = (o["ja_inicjator"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0) == 1,
            )
        } ?: emptyList())
    }
}

/*
 * Updates an existing event with a PUT request. The JSON body is built by hand: a blank date or
 * time becomes an explicit JSON null, and the recurrence fields are left out when they are absent.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun edytujBlok(
    c: Context, tytul: String, dataStart: String?, godzinaStart: String?,
    typPowtId: Int?, powtKonfig: String?, id: Int,
): Wynik<Boolean> {
    val sesja = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val esc = JsonPrimitive(tytul).toString().removeSurrounding("\"")
    // A blank or null value sends data_start:null, which clears the field. This differs from the
    // recurrence keys, which are simply omitted.
    val ds = if (dataStart.isNullOrBlank()) "null" else "\"$dataStart\""
    val gs = if (godzinaStart.isNullOrBlank()) "null" else "\"$godzinaStart\""
    val body = buildString {
        append("{\"tytul\":\"$esc\",\"data_start\":$ds,\"godzina_start\":$gs")
        // Appended only when set, so otherwise the key is absent rather than null.
        if (typPowtId != null) append(",\"typ_powtarzalnosci_id\":$typPowtId")
        // powtKonfig is already a JSON fragment and goes in unquoted
        if (!powtKonfig.isNullOrBlank()) {
            append(",\"powtarzalnosc_konfig\":$powtKonfig")
        }
        append("}")
    }
    val req = Request.Builder().url("${Sesja.BASE}/api/wydarzenia/$id")
        .header("Cookie", "zadania_sesja=$sesja")
        .put(body.toRequestBody("application/json".toMediaType())).build()
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}

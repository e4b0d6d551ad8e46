/*
 * Fetches the extra reminders for one event and maps each object in the "przypomnienia" array to a
 * PrzypomnienieDodatkowe. A missing cookie or a non-2xx status gives Wynik.Blad, and a missing
 * array gives an empty list. Network exceptions from execute are not caught here.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Pobiera listę dodatkowych przypomnień dla wydarzenia.
 * Zwraca `Wynik.Ok` z listą (pusta, jeśli brak) lub `Wynik.Blad` przy niepowodzeniu.
 * Wywołuj poza wątkiem głównym.
 */
class PobierzPrzypomnieniaDodatkoweLambda(private val context: Context, private val id: Int) {
    operator fun invoke(): Wynik<List<PrzypomnienieDodatkowe>> {
        val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/przypomnienia-dodatkowe")
            .header("Cookie", "zadania_sesja=$cookie")
            .build()
        ApiKlient.klient.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return Wynik.Blad("HTTP ${resp.code}")
            val korzen = ApiKlient.json.parseToJsonElement(resp.body!!.string()).jsonObject
            val arr = korzen["przypomnienia"]?.jsonArray
                ?: return Wynik.Ok(emptyList())
            // Treats a JSON null the same as an absent key and returns null for both.
            fun JsonObject.str(klucz: String): String? =
                this[klucz]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content
            val lista = arr.map { el ->
                val o = el.jsonObject
                // For example, {"id":"7","minuty_przed":null} gives id 7, tryb "", minutyPrzed
                // null and dataAlarmu null. An id that is not numeric becomes 0.
                PrzypomnienieDodatkowe(
                    id = o.str("id")?.toIntOrNull() ?: 0,
                    tryb = o.str("tryb").orEmpty(),
                    minutyPrzed = o.str("minuty_przed")?.toIntOrNull(),
                    dataAlarmu = o.str("data_alarmu"),
                )
            }
            return Wynik.Ok(lista)
        }
    }
}

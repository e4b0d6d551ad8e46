package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Cienkie klienty API. Token (`zadania_sesja`) jest wysyłany w nagłówku `Cookie`,
 * a nie `Authorization`.
 */
object ApiKlient {

    suspend fun pobierzListeWydarzen(c: Context): Wynik<List<Wydarzenie>> {
        // Without a stored cookie no request is made.
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia")
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        return try {
            // use closes the response on every return path, including the early error return.
            klient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return Wynik.Blad("HTTP ${resp.code}")
                val root = json.parseToJsonElement(resp.body!!.string()).jsonObject
                // A response without "wydarzenia" counts as an empty list, not an error.
                val tablica = root["wydarzenia"]?.jsonArray ?: JsonArray(emptyList())
                Wynik.Ok(tablica.map { Wydarzenie.zJson(it.jsonObject) })
            }
        } catch (e: Exception) {
            // Parse failures are also reported as "Błąd sieci", because every exception is caught
            // here.
            Wynik.Blad("Błąd sieci")
        }
    }

    /**
     * The blocking execute() call runs on the IO dispatcher, not on the caller's thread.
     */
    suspend fun pobierzStatystyki(c: Context): Wynik<Statystyki> = withContext(Dispatchers.IO) {
        val token = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("https://api.example/api/statystyki")
            .header("Cookie", "zadania_sesja=$token")
            .build()
        klient.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
            val root = json.parseToJsonElement(resp.body!!.string()).jsonObject
            Wynik.Ok(Statystyki(
                dzisZrobione = root["dzis_zrobione"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                tydzienZrobione = root["tydzien_zrobione"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                miesiacZrobione = root["miesiac_zrobione"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                aktywne = root["aktywne"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                zalegle = root["zalegle"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                streak = root["streak"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                kategorie = root["kategorie"]?.jsonArray?.map {
                    val k = it.jsonObject
                    KategoriaStats(
                        nazwa = k["nazwa"]?.jsonPrimitive?.content ?: "",
                        kolor = k["kolor"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content,
                        liczba = k["liczba"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    )
                } ?: emptyList(),
            ))
        }
    }

    suspend fun oznaczZrobione(c: Context, id: Int): Wynik<Unit> {
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/zrobione")
            .post("{}".toRequestBody("application/json".toMediaType()))
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        return try {
            klient.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) Wynik.Ok(Unit) else Wynik.Blad("HTTP ${resp.code}")
            }
        } catch (e: Exception) {
            Wynik.Blad("Błąd sieci")
        }
    }

    suspend fun oznaczZrobioneBatch(c: Context, ids: List<Int>): Wynik<Unit> {
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        // ids [3, 7] is sent as {"ids":[3,7]}; an empty list still sends {"ids":[]}.
        val body = JsonObject(mapOf("ids" to JsonArray(ids.map { JsonPrimitive(it) })))
            .toString().toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/zrobione-batch")
            .post(body)
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        return try {
            klient.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) Wynik.Ok(Unit) else Wynik.Blad("HTTP ${resp.code}")
            }
        } catch (e: Exception) {
            Wynik.Blad("Błąd sieci")
        }
    }

    suspend fun pobierzSzczegoly(c: Context, id: Int): Wynik<WydarzenieDetale> = withContext(Dispatchers.IO) {
        val token = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("https://api.example/api/wydarzenia/$id")
            .header("Cookie", "zadania_sesja=$token")
            .build()
        try {
            klient.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Wynik.Blad("Brak odpowiedzi")
                // The body is parsed before the status check so that an error response can supply
                // its own message from "blad". A non-JSON error body throws here and ends in the
                // catch, which returns the exception's message.
                val root = Json.parseToJsonElement(body).jsonObject
                if (!resp.isSuccessful) {
                    return@withContext Wynik.Blad(root["blad"]?.jsonPrimitive?.content ?: "HTTP ${resp.code}")
                }
                // A missing key returns "Brak danych", but a present non-object value throws in
                // jsonObject and reaches the catch.
                val w = root["wydarzenie"]?.jsonObject
                    ?: return@withContext Wynik.Blad("Brak danych")
                Wynik.Ok(WydarzenieDetale.zJson(w))
            }
        } catch (e: Exception) {
            Wynik.Blad(e.message ?: "Błąd sieci")
        }
    }

    suspend fun aktualizujWydarzenie(c: Context, id: Int, token_: String, pola: Map<String, Any>): Wynik<WydarzenieDetale> {
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        // Only String, Int and Boolean values keep their value; anything else is sent as JSON
        // null. For example, mapOf("tytul" to "A", "x" to 2L) becomes {"tytul":"A","x":null}.
        val body = pola.mapValues { (_, v) ->
            when (v) {
                is String -> JsonPrimitive(v)
                is Int -> JsonPrimitive(v)
                is Boolean -> JsonPrimitive(v)
                else -> JsonNull
            }
        }.let { JsonObject(it) }.toString()
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id")
            .put(body)
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        return try {
            klient.newCall(req).execute().use { resp ->
                val resBody = resp.body?.string() ?: return Wynik.Blad("Brak odpowiedzi")
                val root = json.parseToJsonElement(resBody).jsonObject
                if (!resp.isSuccessful) {
                    return Wynik.Blad(root["blad"]?.jsonPrimitive?.content ?: "HTTP ${resp.code}")
                }
                // The safe cast turns a JSON null or non-object "wydarzenie" into "Brak danych"
                // instead of an exception.
                val w = root["wydarzenie"] as? JsonObject
                    ?: return Wynik.Blad("Brak danych")
                Wynik.Ok(WydarzenieDetale.zJson(w))
            }
        } catch (e: Exception) {
            Wynik.Blad(e.message ?: "Błąd sieci")
        }
    }

    suspend fun pobierzUdostepnienia(c: Context, id: Int): Wynik<List<UdostepnionaOsoba>> = withContext(Dispatchers.IO) {
        val token = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("https://api.example/api/wydarzenia/$id/udostepnienia")
            .header("Cookie", "zadania_sesja=$token")
            .build()
        try {
            klient.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Wynik.Ok(emptyList())
                if (!resp.isSuccessful) return@withContext Wynik.Ok(emptyList())
                val root = json.parseToJsonElement(body).jsonObject
                val arr = root["udostepniono"]?.jsonArray ?: return@withContext Wynik.Ok(emptyList())
                Wynik.Ok(arr.map {
                    val o = it.jsonObject
                    UdostepnionaOsoba(
                        uzytkownikId = o["uzytkownik_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                        login = o["login"]?.jsonPrimitive?.content ?: "",
                        imie = o["imie"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content,
                    )
                })
            }
        } catch (e: Exception) {
            Wynik.Ok(emptyList())
        }
    }
}

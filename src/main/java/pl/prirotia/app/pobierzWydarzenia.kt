/*
 * Loads one page of events for a view with optional filters, parsing the list, a has_more flag and
 * an optional planner configuration into ListaWydarzen. A successful body is cached per view
 * through Cache.zapiszWidok. Any HTTP failure or IOException falls back to ApiKlient.sprobujCache
 * for the same view.
 */
package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import java.io.IOException
import java.net.URLEncoder

suspend fun pobierzWydarzeniaBlok(c: Context, widok: String, kategoriaId: Int?, priorytetId: Int?,
                              dataOd: String?, dataDo: String?, strona: Int,
                              widocznosc: String? = null): Wynik<ListaWydarzen> {
    return withContext(Dispatchers.IO) {
        val s = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // Only filters that are set get appended; e.g. widok "lista", kategoriaId 3 and strona 0
        // yield /api/wydarzenia?widok=lista&kategoria_id=3. Only the two dates are URL-encoded.
        val url = buildString {
            append("${Sesja.BASE}/api/wydarzenia?widok=$widok")
            kategoriaId?.let { append("&kategoria_id=$it") }
            priorytetId?.let { append("&priorytet_id=$it") }
            if (!dataOd.isNullOrBlank()) append("&data_od=" + URLEncoder.encode(dataOd, "UTF-8"))
            if (!dataDo.isNullOrBlank()) append("&data_do=" + URLEncoder.encode(dataDo, "UTF-8"))
            if (strona > 0) append("&strona=$strona")
            // "wszystkie" is treated the same as no visibility filter.
            if (!widocznosc.isNullOrBlank() && widocznosc != "wszystkie") append("&widocznosc=$widocznosc")
        }
        val req = Request.Builder().url(url).header("Cookie", "zadania_sesja=$s").build()
        // Przy błędzie HTTP lub braku sieci (IOException) zwracamy widok z cache.
        try {
            ApiKlient.klient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) {
                    // A 401 also clears the stored session before the cached view is returned.
                    if (resp.code == 401) Sesja.wyczysc(c)
                    return@withContext ApiKlient.sprobujCache(c, widok, "HTTP ${resp.code}")
                }
                val body = resp.body?.string() ?: ""
                // The raw body is cached before parsing, so it is stored even if the fields read
                // below are missing.
                Cache.zapiszWidok(c, widok, body)
                val j = ApiKlient.json.parseToJsonElement(body).jsonObject
                val arr = j["wydarzenia"] as? JsonArray ?: return@withContext Wynik.Blad("Brak pola wydarzenia")
                val lista = arr.map { Wydarzenie.zJson(it) }
                // Only the exact strings "true" or "false" parse; a missing key or any other
                // value, such as "1", means false.
                val hasMore = j["has_more"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: false
                val plannerCfg = j["planner"]
                    ?.takeUnless { it is JsonNull }
                    ?.jsonObject
                    ?.let { PlannerConfig.zJson(it) }
                Wynik.Ok(ListaWydarzen(lista, hasMore, plannerCfg))
            }
        } catch (e: IOException) {
            ApiKlient.sprobujCache(c, widok, "Brak sieci")
        }
    }
}

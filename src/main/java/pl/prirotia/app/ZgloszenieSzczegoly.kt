/*
 * Holds one detail record with its entries and builds it from a JSON object, filling missing or
 * null fields with fixed fallbacks so a partial payload still yields an instance.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class ZgloszenieSzczegoly(
    val id: Int, val tytul: String, val typ: String, val typEtykieta: String,
    val status: String, val statusEtykieta: String, val createdAt: String?, val updatedAt: String?,
    val autorImie: String?, val autorLogin: String?, val autorEmail: String?, val moje: Boolean,
    val wpisy: List<WpisZgloszenia>, val czyAdmin: Boolean = false, val usdPlnRate: Double = 4.05,
) {
    companion object {
        /**
         * Returns null for a missing key and for an explicit JSON null; an object or array under
         * the key throws, because jsonPrimitive rejects non-primitives.
         */
        private fun zJsonStr(o: JsonObject, s: String): String? = o[s]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }

        /**
         * czyAdmin and usdPlnRate are never read here and keep their defaults. id accepts a number
         * or quoted text: "12" gives 12, "abc" gives 0. moje is true for 1, "1" or true.
         */
        fun zJson(o: JsonObject) = ZgloszenieSzczegoly(
            id = zJsonStr(o, "id")?.toIntOrNull() ?: 0,
            tytul = zJsonStr(o, "tytul") ?: "",
            typ = zJsonStr(o, "typ") ?: "inne",
            typEtykieta = zJsonStr(o, "typ_etykieta") ?: "",
            status = zJsonStr(o, "status") ?: "nowe",
            statusEtykieta = zJsonStr(o, "status_etykieta") ?: "",
            createdAt = zJsonStr(o, "created_at"),
            updatedAt = zJsonStr(o, "updated_at"),
            autorImie = zJsonStr(o, "autor_imie"),
            autorLogin = zJsonStr(o, "autor_login"),
            autorEmail = zJsonStr(o, "autor_email"),
            moje = zJsonStr(o, "moje")?.toIntOrNull() == 1 || zJsonStr(o, "moje") == "true",
            wpisy = o["wpisy"]?.jsonArray?.map { WpisZgloszenia.zJson(it.jsonObject) } ?: emptyList(),
        )
    }
}

/*
 * Builds a thread entry from a loosely typed JSON object by reading each field as text and
 * converting it, so a number sent as a JSON number or as a quoted string parses the same way.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Wpis w wątku zgłoszenia.
 * Brak `autor_typ` w JSON-ie daje "user".
 */
data class WpisZgloszenia(
    val id: Int,
    val tresc: String,
    val autorTyp: String,
    val autorImie: String?,
    val autorLogin: String?,
    val createdAt: String?,
    val costUsd: Double? = null,
    val tokenyInput: Int? = null,
    val tokenyOutput: Int? = null,
    val model: String? = null
) {
    companion object {
        /**
         * Returns null for a missing key or JSON null; a nested object or array under the key
         * makes jsonPrimitive throw.
         */
        private fun jsonStringOrNull(json: JsonObject, key: String): String? =
            json[key]?.jsonPrimitive?.let { it: JsonPrimitive -> if (it is JsonNull) null else it.content }

        /**
         * A missing or non-numeric id becomes 0, so "12" gives 12 and "abc" gives 0; unparsable
         * cost or token values become null rather than failing.
         */
        fun zJson(o: JsonObject) = WpisZgloszenia(
            id = jsonStringOrNull(o, "id")?.toIntOrNull() ?: 0,
            tresc = jsonStringOrNull(o, "tresc") ?: "",
            autorTyp = jsonStringOrNull(o, "autor_typ") ?: "user",
            autorImie = jsonStringOrNull(o, "autor_imie"),
            autorLogin = jsonStringOrNull(o, "autor_login"),
            createdAt = jsonStringOrNull(o, "created_at"),
            costUsd = jsonStringOrNull(o, "cost_usd")?.toDoubleOrNull(),
            tokenyInput = jsonStringOrNull(o, "tokeny_input")?.toIntOrNull(),
            tokenyOutput = jsonStringOrNull(o, "tokeny_output")?.toIntOrNull(),
            model = jsonStringOrNull(o, "model")
        )
    }
}

/*
 * Builds a ChatReaction from a JSON object and turns missing, null or unparsable fields into an
 * empty emoji, zero, an empty list or false.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

data class ChatReaction(
    val emoji: String,
    val liczba: Int,
    val uzytkownicy: List<String>,
    val moje: Boolean,
) {
    companion object {
        fun zJson(o: JsonObject): ChatReaction {
            // Wartość pola jako tekst; brak pola lub JSON null daje null.
            fun JsonObject.str(k: String): String? =
                this[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content

            // Non-primitive entries in the array are skipped. A missing array gives an empty list.
            val users = o["uzytkownicy"]?.jsonArray
                ?.mapNotNull { (it as? JsonPrimitive)?.content }
                ?: emptyList()
            // moje is true only when the field's text is "true" or "1", so JSON true and 1 both
            // count.
            return ChatReaction(
                emoji = o.str("emoji") ?: "",
                liczba = o.str("liczba")?.toIntOrNull() ?: 0,
                uzytkownicy = users,
                moje = o.str("moje") == "true" || o.str("moje") == "1",
            )
        }
    }
}

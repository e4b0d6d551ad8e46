/*
 * Holds one chat attachment's metadata and builds it from a JSON object, reading each field as a
 * primitive's text content.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

data class ChatAttachment(
    val id: Int,
    val nazwaPliku: String,
    val mime: String,
    val rozmiarLabel: String,
    val url: String
) {
    companion object {
        // Missing keys and JSON null both give null; non-primitive values throw.
        private fun zJsonStr(obj: JsonObject, k: String): String? =
            obj[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content

        /**
         * Missing values get fallbacks: an absent or non-numeric id becomes 0, a missing file name
         * becomes "plik", and the other fields become empty strings. For example, "id":"7" gives
         * 7, while "id":"x" gives 0.
         */
        fun zJson(o: JsonObject): ChatAttachment = ChatAttachment(
            id = zJsonStr(o, "id")?.toIntOrNull() ?: 0,
            nazwaPliku = zJsonStr(o, "nazwa_pliku") ?: "plik",
            mime = zJsonStr(o, "mime").orEmpty(),
            rozmiarLabel = zJsonStr(o, "rozmiar_label").orEmpty(),
            url = zJsonStr(o, "url").orEmpty()
        )
    }
}

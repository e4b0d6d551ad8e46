/*
 * Parses a chat room from a JSON object and fills defaults for missing or null fields: id 0, name
 * from slug and then "Chat", type "zespol", and 0 unread. The partner icon is taken from the
 * participants list, matched by partner_id.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class ChatRoom(
    val id: Int,
    val slug: String,
    val nazwa: String,
    val ikona: String?,
    val partnerIkona: String?,
    val opis: String?,
    val typ: String,
    val nieprzeczytane: Int,
    val partnerId: Int?,
) {
    companion object {
        fun zJson(o: JsonObject): ChatRoom {
            // Wartość pola jako tekst; brak pola lub JSON null daje null.
            fun JsonObject.str(k: String): String? =
                this[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content

            // Numbers may come as JSON numbers or numeric strings. Text that toIntOrNull rejects
            // becomes 0, or null for partnerId.
            return ChatRoom(
                id = o.str("id")?.toIntOrNull() ?: 0,
                slug = o.str("slug") ?: "",
                nazwa = o.str("nazwa") ?: o.str("slug") ?: "Chat",
                ikona = o.str("ikona"),
                // Ikona pokoju = ikona tego drugiego uczestnika, nie Twoja.
                partnerIkona = ikonaPartnera(o),
                opis = o.str("opis"),
                typ = o.str("typ") ?: "zespol",
                nieprzeczytane = o.str("nieprzeczytane")?.toIntOrNull() ?: 0,
                partnerId = o.str("partner_id")?.toIntOrNull(),
            )
        }

        private fun ikonaPartnera(o: JsonObject): String? {
            val partnerId = o["partner_id"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content?.toIntOrNull()
            // Without a uczestnicy array there is no icon. An empty array also yields null through
            // firstOrNull.
            val uczestnicy = o["uczestnicy"]?.jsonArray
                ?.mapNotNull { it.jsonObject }
                ?: return null
            // Picks the participant whose id equals partner_id. If none matches or partner_id is
            // unusable, it falls back to the first participant: partner_id 7 with ids [3, 5] gives
            // participant 3's icon.
            val wybrany = uczestnicy.firstOrNull {
                partnerId != null &&
                    it["id"]?.jsonPrimitive?.takeIf { p -> p !is JsonNull }?.content?.toIntOrNull() == partnerId
            }
                ?: uczestnicy.firstOrNull()
            return wybrany?.get("ikona")?.jsonPrimitive?.takeIf { it !is JsonNull }?.content
        }
    }
}

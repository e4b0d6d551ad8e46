/*
 * Builds a chat message from one JSON object by reading each key as a primitive's text and
 * converting it. Numbers that are missing or do not parse fall back to 0 or null, and flags are
 * set only for "true" or "1". Attachment and reaction arrays are mapped element by element through
 * their own parsers.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Being a data class, equality and copy cover every field, including both lists.
 */
data class ChatMessage(
    val id: Int, val pokojId: Int, val autorId: Int, val autor: String, val autorLogin: String,
    val tresc: String, val moje: Boolean, val nieprzeczytana: Boolean,
    val usunieta: Boolean, val usunietoLabel: String?, val usunietoAt: String?,
    val createdAt: String?, val edytowanoO: String?,
    val replyToId: Int?, val replyAuthor: String?, val replyPreview: String?,
    val watekRootId: Int?, val watekToken: String?, val watekIle: Int,
    val zalaczniki: List<ChatAttachment>, val reakcje: List<ChatReaction>,
) {
    companion object {
        // Content of the primitive under the key, or null when the key is missing or holds JSON null.
        private fun zJsonString(o: JsonObject, key: String): String? =
            o[key]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content
        /**
         * Quoted and bare numbers parse alike because a primitive's content is its text: "12" and
         * 12 both give 12, while "abc" gives 0. The author name falls back to the login, then to
         * "?". A boolean true or a 1 sets a flag, but "yes" does not. A key holding an object or
         * array where a primitive is expected makes jsonPrimitive throw, and the two array keys
         * throw the same way when present but not arrays.
         */
        fun zJson(o: JsonObject) = ChatMessage(
            id = zJsonString(o, "id")?.toIntOrNull() ?: 0,
            pokojId = zJsonString(o, "pokoj_id")?.toIntOrNull() ?: 0,
            autorId = zJsonString(o, "autor_id")?.toIntOrNull() ?: 0,
            autor = zJsonString(o, "autor") ?: zJsonString(o, "autor_login") ?: "?",
            autorLogin = zJsonString(o, "autor_login") ?: "",
            tresc = zJsonString(o, "tresc") ?: "",
            moje = zJsonString(o, "moje") == "true" || zJsonString(o, "moje") == "1",
            nieprzeczytana = zJsonString(o, "nieprzeczytana") == "true" || zJsonString(o, "nieprzeczytana") == "1",
            usunieta = zJsonString(o, "usunieta") == "true" || zJsonString(o, "usunieta") == "1",
            usunietoLabel = zJsonString(o, "usunieto_label"),
            usunietoAt = zJsonString(o, "usunieto_at"),
            createdAt = zJsonString(o, "created_at"),
            edytowanoO = zJsonString(o, "edytowano_o"),
            replyToId = zJsonString(o, "reply_to_id")?.toIntOrNull(),
            replyAuthor = zJsonString(o, "reply_author"),
            replyPreview = zJsonString(o, "reply_preview"),
            watekRootId = zJsonString(o, "watek_root_id")?.toIntOrNull(),
            watekToken = zJsonString(o, "watek_token"),
            watekIle = zJsonString(o, "watek_ile")?.toIntOrNull() ?: 0,
            zalaczniki = o["zalaczniki"]?.jsonArray?.map { ChatAttachment.zJson(it.jsonObject) } ?: emptyList(),
            reakcje = o["reakcje"]?.jsonArray?.map { ChatReaction.zJson(it.jsonObject) } ?: emptyList(),
        )
    }
}

/*
 * Models one comment and builds it from a JSON object, reading each snake_case key as text and
 * then converting or defaulting it for each field.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

data class Komentarz(
    val id: Int,
    val tresc: String,
    val autorId: Int?,
    val autorLogin: String?,
    val autorImie: String?,
    val createdAt: String?,
    val typ: String,
    val audioZalacznikId: Int?,
    val audioNazwaPliku: String?,
) {
    companion object {
        fun zJson(o: JsonObject): Komentarz {
            // A missing key and a JSON null both give null, while a nested object or array makes
            // jsonPrimitive throw.
            fun s(k: String) = o[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content
            // A missing id becomes 0, but non-numeric id text throws; bad author or audio ids just
            // become null.
            return Komentarz(
                id = s("id")?.toInt() ?: 0,
                tresc = s("tresc") ?: "",
                autorId = s("autor_id")?.toIntOrNull(),
                autorLogin = s("autor_login"),
                autorImie = s("autor_imie"),
                createdAt = s("created_at"),
                typ = s("typ") ?: "tekst",
                audioZalacznikId = s("audio_zalacznik_id")?.toIntOrNull(),
                audioNazwaPliku = s("audio_nazwa_pliku"),
            )
        }
    }
}

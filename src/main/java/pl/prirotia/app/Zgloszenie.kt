/*
 * Builds one immutable report record from a server JSON object. Every field is read as text
 * through zJsonStr, and a fixed default is used when a key is missing.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

data class Zgloszenie(
    val id: Int,
    val tytul: String,
    val typ: String,
    val typEtykieta: String,
    val status: String,
    val statusEtykieta: String,
    val createdAt: String?,
    val updatedAt: String?,
    val wpisow: Int,
    val autorImie: String?,
    val autorLogin: String?,
    val moje: Boolean,
) {
    companion object {
        /**
         * Returns the primitive's text, or null when the key is absent or holds JSON null. Numbers
         * and booleans come back as their literal text.
         */
        private fun JsonObject.zJsonStr(k: String): String? =
            (this[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content)

        fun zJson(o: JsonObject) = Zgloszenie(
            id = o.zJsonStr("id")?.toIntOrNull() ?: 0,
            tytul = o.zJsonStr("tytul") ?: "",
            typ = o.zJsonStr("typ") ?: "inne",
            typEtykieta = o.zJsonStr("typ_etykieta") ?: "",
            status = o.zJsonStr("status") ?: "nowe",
            statusEtykieta = o.zJsonStr("status_etykieta") ?: "",
            createdAt = o.zJsonStr("created_at"),
            updatedAt = o.zJsonStr("updated_at"),
            wpisow = o.zJsonStr("wpisow")?.toIntOrNull() ?: 0,
            autorImie = o.zJsonStr("autor_imie"),
            autorLogin = o.zJsonStr("autor_login"),
            moje = (o.zJsonStr("moje")?.toIntOrNull() ?: 0) == 1 || o.zJsonStr("moje") == "true",
        )
    }
}

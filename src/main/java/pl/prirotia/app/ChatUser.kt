/*
 * Builds a ChatUser from a kotlinx JSON object, reading each field as text, where a JSON null and
 * a missing key both give null and a non-numeric id gives 0.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Użytkownik czatu; nazwa wyświetlana przechodzi na imię, a potem login, gdy jej brak. */
data class ChatUser(val id: Int, val login: String, val imie: String?, val nazwa: String, val ikona: String?) {
    companion object {
        private fun zJsonStr(o: JsonObject, s: String) =
            o[s]?.let { if (it is JsonNull) null else it.jsonPrimitive.content }

        fun zJson(o: JsonObject): ChatUser {
            val login = zJsonStr(o, "login") ?: ""
            val imie = zJsonStr(o, "imie")
            val id = zJsonStr(o, "id")?.toIntOrNull() ?: 0

            // The display name comes from nazwa, then a non-blank imie, then login; for example,
            // with no nazwa and imie " " it becomes login.
            return ChatUser(id, login, imie, zJsonStr(o, "nazwa") ?: imie?.takeIf(String::isNotBlank) ?: login, zJsonStr(o, "ikona"))
        }
    }
}

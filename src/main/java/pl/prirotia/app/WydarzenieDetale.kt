/*
 * Holds one event's details and builds them from a JSON object whose values are all read as string
 * content and then converted. zJson maps each snake_case key to a property, giving defaults for a
 * few required fields and null for the optional ones.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

data class WydarzenieDetale(
    val id: Int,
    val tytul: String,
    val opis: String?,
    val dataStart: String?,
    val godzinaStart: String?,
    val bezTerminu: Boolean,
    val status: String,
    val autorId: Int?,
    val autorLogin: String?,
    val autorImie: String?,
    val zrobionePrzezLogin: String?,
    val zrobionePrzezImie: String?,
    val zrobioneO: String?,
    val createdAt: String?,
    val widocznosc: String
) {
    companion object {
        /**
         * Returns null both when the key is absent and when its value is JSON null; otherwise it
         * returns the primitive's content as text.
         */
        private fun JsonObject.zJsonStr(key: String): String? =
            this[key]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }

        fun zJson(o: JsonObject) = WydarzenieDetale(
            id            = o.zJsonStr("id")?.toInt() ?: 0,
            tytul         = o.zJsonStr("tytul") ?: "",
            opis          = o.zJsonStr("opis"),
            dataStart     = o.zJsonStr("data_start"),
            godzinaStart  = o.zJsonStr("godzina_start"),
            bezTerminu    = (o.zJsonStr("bez_terminu")?.toIntOrNull() ?: 0) == 1,
            status        = o.zJsonStr("status") ?: "aktywne",
            autorId       = o.zJsonStr("autor_id")?.toIntOrNull(),
            autorLogin    = o.zJsonStr("autor_login"),
            autorImie     = o.zJsonStr("autor_imie"),
            zrobionePrzezLogin = o.zJsonStr("zrobione_przez_login"),
            zrobionePrzezImie  = o.zJsonStr("zrobione_przez_imie"),
            zrobioneO     = o.zJsonStr("zrobione_o"),
            createdAt     = o.zJsonStr("created_at"),
            widocznosc    = o.zJsonStr("widocznosc_typ") ?: o.zJsonStr("widocznosc") ?: "prywatne"
        )
    }
}

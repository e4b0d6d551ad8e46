/*
 * Maps one JSON object into an immutable Wydarzenie record through the companion factory zJson.
 * Each field is read as a primitive string by a local helper and then converted, with fixed
 * defaults and fallback keys filling any gaps.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class Wydarzenie(
    val id: Int,
    val tytul: String,
    val opis: String?,
    val dataStart: String?,
    val godzinaStart: String?,
    val priorytetNazwa: String?,
    val priorytetKolor: String?,
    val kategoriaNazwa: String?,
    val kategoriaKolor: String?,
    val status: String,
    val bezTerminu: Boolean,
    val autorId: Int?,
    val autorLogin: String?,
    val widocznosc: String,
    val zrodlo: String?,
    val typPowtarzalnosciId: Int?,
    val powtarzalnoscKonfig: String?,
    val przypomnieniaAktywne: Int,
    val przypomnieniaAktywneLabel: String?
) {
    companion object {
        /**
         * Throws if the element is not a JSON object, or if a read key holds an array or object,
         * since jsonObject and jsonPrimitive reject those.
         */
        fun zJson(e: JsonElement): Wydarzenie {
            val o = e.jsonObject
            // JSON null and missing keys both give null
            fun s(key: String): String? =
                o[key]?.jsonPrimitive?.takeIf { it !is JsonNull }?.contentOrNull
            // Unparsable numbers become null or 0, and bezTerminu is true only for exactly 1, so
            // "2" or JSON true give false. Where two keys are chained, the first non-null wins:
            // with kategoria_kolor absent and kolor "x", the result is "x".
            return Wydarzenie(
                id = s("id")?.toIntOrNull() ?: 0,
                tytul = s("tytul") ?: "",
                opis = s("opis"),
                dataStart = s("data_start"),
                godzinaStart = s("godzina_start"),
                priorytetNazwa = s("priorytet_nazwa"),
                priorytetKolor = s("priorytet_kolor"),
                kategoriaNazwa = s("kategoria_nazwa"),
                kategoriaKolor = s("kategoria_kolor") ?: s("kolor"),
                status = s("status") ?: "aktywne",
                bezTerminu = (s("bez_terminu")?.toIntOrNull() ?: 0) == 1,
                autorId = s("autor_id")?.toIntOrNull(),
                autorLogin = s("autor_login"),
                widocznosc = s("widocznosc_typ") ?: s("widocznosc") ?: "prywatne",
                zrodlo = s("zrodlo"),
                typPowtarzalnosciId = s("typ_powtarzalnosci_id")?.toIntOrNull(),
                powtarzalnoscKonfig = s("powtarzalnosc_konfig"),
                przypomnieniaAktywne = s("przypomnienia_aktywne")?.toIntOrNull() ?: 0,
                przypomnieniaAktywneLabel = s("przypomnienia_aktywne_label")
            )
        }
    }
}

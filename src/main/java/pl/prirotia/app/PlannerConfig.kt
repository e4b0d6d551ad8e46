/*
 * Builds a PlannerConfig from a JSON object: the four time strings fall back to fixed defaults,
 * and the two flags are read from string values.
 */
package pl.prirotia.app

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

data class PlannerConfig(
    val nocStart: String,
    val nocKoniec: String,
    val wieczorStart: String,
    val wieczorKoniec: String,
    val zwinietaNoc: Boolean,
    val zwinietyWieczor: Boolean,
) {
    companion object {
        fun zJson(o: JsonObject): PlannerConfig {
            // A missing key, a JSON null or a blank value all return the default, so an empty
            // "noc_start" becomes "00:00".
            fun str(key: String, default: String): String {
                val v = o[key]?.jsonPrimitive?.contentOrNull
                return if (v.isNullOrBlank()) default else v
            }
            // A missing flag counts as set; only "0" turns it off.
            fun bool(key: String): Boolean {
                // A JSON null also becomes "1", and any text other than "0" (even "false") yields
                // true.
                val s = o[key]?.jsonPrimitive?.contentOrNull ?: "1"
                return s != "0"
            }
            // take(5) keeps only the first five characters, so "22:00:00" becomes "22:00".
            return PlannerConfig(
                nocStart = str("noc_start", "00:00").take(5),
                nocKoniec = str("noc_koniec", "05:59").take(5),
                wieczorStart = str("wieczor_start", "22:00").take(5),
                wieczorKoniec = str("wieczor_koniec", "23:59").take(5),
                zwinietaNoc = bool("planner_zwinieta_noc"),
                zwinietyWieczor = bool("planner_zwiniety_wieczor"),
            )
        }
    }
}

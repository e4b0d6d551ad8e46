/*
 * Keeps offline operations as one JSON array string under a single SharedPreferences key. dodaj
 * appends an entry and rewrites the whole array, pobierz turns the entries into OperacjaOffline
 * objects, and usun rewrites the array without the entries that have a given id.
 */
package pl.prirotia.app

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * Prosta kolejka operacji offline przechowywana w SharedPreferences jako JSON.
 */
object KolejkaOffline {
    private const val PREF = "zadania_offline"
    private const val KLUCZ = "kolejka"

    private fun sp(c: Context) = c.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * Stored text that cannot be parsed counts as an empty queue, so the next dodaj replaces it.
     */
    private fun arr(sp: SharedPreferences): JSONArray =
        runCatching { JSONArray(sp.getString(KLUCZ, "[]") ?: "[]") }.getOrElse { JSONArray() }

    fun dodaj(c: Context, op: OperacjaOffline) {
        val s = sp(c); val a = arr(s)
        val j = JSONObject()
        j.put("id", op.id); j.put("typ", op.typ)
        j.put("parametry", op.parametry); j.put("czas", op.czas)
        a.put(j); s.edit().putString(KLUCZ, a.toString()).apply()
    }

    fun pobierz(c: Context): List<OperacjaOffline> {
        val list = mutableListOf<OperacjaOffline>()
        // An entry missing id, typ or parametry is skipped; a missing czas becomes 0.
        repeat(arr(sp(c)).length()) { i ->
            runCatching {
                val j = arr(sp(c)).getJSONObject(i)
                list.add(OperacjaOffline(
                    j.getString("id"), j.getString("typ"),
                    j.getString("parametry"), j.optLong("czas", 0)
                ))
            }
        }
        return list
    }

    fun usun(c: Context, id: String) {
        val s = sp(c); val a = arr(s); val n = JSONArray()
        for (i in 0 until a.length())
            // Every entry with a matching id is removed, and malformed entries are dropped as
            // well, since only objects that read successfully are copied.
            runCatching { a.getJSONObject(i).let { if (it.getString("id") != id) n.put(it) } }
        s.edit().putString(KLUCZ, n.toString()).apply()
    }

    fun ileOczekuje(c: Context) = pobierz(c).size
}

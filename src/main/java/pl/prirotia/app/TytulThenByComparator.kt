/*
 * Uses poprzedni first and breaks its ties by lowercase title, so "apple" comes before "Banana".
 */
package pl.prirotia.app

class TytulThenByComparator(
    private val poprzedni: Comparator<Wydarzenie>,
) : Comparator<Wydarzenie> {
    override fun compare(o1: Wydarzenie, o2: Wydarzenie): Int {
        val cmp = poprzedni.compare(o1, o2)
        if (cmp != 0) return cmp
        return o1.tytul.lowercase().compareTo(o2.tytul.lowercase())
    }
}

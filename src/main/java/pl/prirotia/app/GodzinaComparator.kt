/*
 * Orders events by start-time string, with nulls last via "99:99", so "08:30" comes before null.
 */
package pl.prirotia.app

class GodzinaComparator : Comparator<Wydarzenie> {
    override fun compare(o1: Wydarzenie, o2: Wydarzenie): Int {
        val g1 = o1.godzinaStart ?: "99:99"
        val g2 = o2.godzinaStart ?: "99:99"
        return g1.compareTo(g2)
    }
}

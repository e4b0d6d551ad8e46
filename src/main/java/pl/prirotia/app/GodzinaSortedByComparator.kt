/*
 * Orders events by start-time string, with null start times sorting first.
 */
package pl.prirotia.app

class GodzinaSortedByComparator : Comparator<Wydarzenie> {
    override fun compare(o1: Wydarzenie, o2: Wydarzenie): Int =
        (o1.godzinaStart ?: "").compareTo(o2.godzinaStart ?: "")
}

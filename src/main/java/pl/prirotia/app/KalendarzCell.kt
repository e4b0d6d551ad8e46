package pl.prirotia.app

// ---------- Kalendarz ----------

/** Komórka kalendarza: dzień, data i wydarzenia tego dnia. */
data class KalendarzCell(
    val dzien: Int,
    val data: String?,
    val zdarzenia: List<Wydarzenie> = emptyList(),
    val dzisiaj: Boolean = false
)

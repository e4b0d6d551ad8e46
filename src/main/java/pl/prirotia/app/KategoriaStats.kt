package pl.prirotia.app

// ---------- Statystyki ----------

data class KategoriaStats(val nazwa: String, val kolor: String?, val liczba: Int)

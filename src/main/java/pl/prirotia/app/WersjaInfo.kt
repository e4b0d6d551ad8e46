package pl.prirotia.app

// Informacje o wersji aplikacji
data class WersjaInfo(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String? = null,
    val rozmiar: Long? = null
)

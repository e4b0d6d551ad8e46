package pl.prirotia.app

/** Połączenie między dwoma kontami. */
data class Relacja(
    val id: Int,
    val inicjatorLogin: String,
    val inicjatorImie: String?,
    /** ID userów, null gdy brak */
    val inicjatorId: Int? = null,
    val partnerLogin: String,
    val partnerImie: String?,
    val partnerId: Int? = null,
    val status: String,
    val domyslnaWidocznosc: String,
    val jaStemInicjatorem: Boolean
)

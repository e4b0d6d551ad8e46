package pl.prirotia.app

// Zapis domyślnej godziny na serwerze
suspend fun UstawieniaActivity.zapiszDomyslnaGodzina(godzina: String) {
    // The time string is forwarded unchanged; nothing here checks its format.
    ApiKlient.zapiszUstawienieSerwer(this,
        "domyslna_godzina", godzina)
}

/*
 * Saves the digest hour server-side under key digest_godzina, passing the string unchanged.
 */
package pl.prirotia.app

// Ustawia godzinę podsumowania
suspend fun UstawieniaActivity.zapiszDigestGodzina(godzina: String) {
    ApiKlient.zapiszUstawienieSerwer(this,
        "digest_godzina", godzina)
}

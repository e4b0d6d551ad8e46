/*
 * Stores the digest flag as a server setting under digest_wlaczony, without reloading anything
 * afterwards.
 */
package pl.prirotia.app

// Włącza/wyłącza podsumowanie (zapisywane jako "1" / "0")
suspend fun UstawieniaActivity.zapiszDigestWlaczony(wlaczony: Boolean) {
    ApiKlient.zapiszUstawienieSerwer(this,
        "digest_wlaczony", if (wlaczony) "1" else "0")
}

package pl.prirotia.app

// Ustawia widoczność relacji na "prywatne"
suspend fun UstawieniaActivity.ustawPrywatnaRelacje(rel: Relacja) {
    ApiKlient.zmienWidocznoscRelacji(this, rel.id, "prywatne")
    // Reloading after the change lets the list show the "prywatne" visibility.
    zaladujRelacje()
}

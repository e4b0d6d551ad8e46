package pl.prirotia.app

// Ustawia widoczność relacji na "wspolne"
suspend fun UstawieniaActivity.ustawWspolnaRelacje(rel: Relacja) {
    ApiKlient.zmienWidocznoscRelacji(this, rel.id, "wspolne")
    // The reload follows the call, so the list shows "wspolne" only after success.
    zaladujRelacje()
}

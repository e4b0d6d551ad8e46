package pl.prirotia.app

// Akceptuje zaproszenie od innego użytkownika
suspend fun UstawieniaActivity.akceptujRelacje(rel: Relacja) {
    // The reload waits for this call; if it throws, the list is not refreshed.
    ApiKlient.akceptujRelacje(this, rel.id)
    zaladujRelacje() // odśwież listę relacji
}

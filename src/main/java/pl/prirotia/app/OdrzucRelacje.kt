package pl.prirotia.app

// Odrzuca zaproszenie od innego użytkownika
suspend fun UstawieniaActivity.odrzucRelacje(rel: Relacja) {
    // The reload runs only after the rejection returns; an exception skips it.
    ApiKlient.odrzucRelacje(this, rel.id)
    zaladujRelacje()
}

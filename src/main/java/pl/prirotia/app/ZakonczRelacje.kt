package pl.prirotia.app

// Kończy relację i odświeża listę
suspend fun UstawieniaActivity.zakonczRelacje(rel: Relacja) {
    // If this call throws, the relation list keeps its old contents.
    ApiKlient.zakonczRelacje(this, rel.id)
    zaladujRelacje()
}

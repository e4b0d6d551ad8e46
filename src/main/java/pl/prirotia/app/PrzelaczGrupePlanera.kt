package pl.prirotia.app

/** Zapisuje na serwerze stan zwinięcia grupy planera. */
suspend fun MainActivity.przelaczGrupePlanera(grupa: String) {
    // Any group other than "noc" maps to the evening key.
    val klucz = if (grupa == "noc") "planner_zwinieta_noc" else "planner_zwiniety_wieczor"
    // Sends "1" when the group is collapsed, otherwise "0".
    ApiKlient.zapiszUstawienieSerwer(this, klucz, if (czyGrupaPlaneraZwinieta(grupa)) "1" else "0")
}

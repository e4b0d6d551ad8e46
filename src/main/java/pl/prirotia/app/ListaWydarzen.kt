package pl.prirotia.app

// Lista plus opcjonalna konfiguracja plannera.
data class ListaWydarzen(
    val lista: List<Wydarzenie>,
    val hasMore: Boolean = false,
    val plannerConfig: PlannerConfig? = null,
)

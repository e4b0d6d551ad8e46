package pl.prirotia.app

// Komunikat po zapisaniu akcji w kolejce offline (SyncWorker wyśle ją po powrocie sieci).
internal const val MSG_OFFLINE = "Brak sieci: zapisano, zostanie wysłane po odzyskaniu połączenia"

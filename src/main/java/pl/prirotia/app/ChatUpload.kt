package pl.prirotia.app

import android.net.Uri

// ---------- Modele rozmów ----------
// Plik wybrany do wysłania w czacie.

data class ChatUpload(val uri: Uri, val filename: String, val mime: String)

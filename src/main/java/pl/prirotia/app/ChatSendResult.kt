package pl.prirotia.app

/** Efekt wysłania: Twoja wiadomość oraz ewentualna wiadomość główna (root) wątku. */
data class ChatSendResult(
    val wiadomosc: ChatMessage,
    val root: ChatMessage?,
)

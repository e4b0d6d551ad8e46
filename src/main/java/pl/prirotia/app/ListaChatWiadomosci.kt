/*
 * Groups ChatMessage items with lastId and an optional root message; lastRoomId equals lastId
 * unless given.
 */
package pl.prirotia.app

data class ListaChatWiadomosci(
    val lista: List<ChatMessage>,
    val lastId: Int,
    val lastRoomId: Int = lastId,
    val root: ChatMessage? = null,
)

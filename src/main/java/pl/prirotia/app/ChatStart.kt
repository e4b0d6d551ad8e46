/*
 * Groups the current user, admin flag, rooms, users and emoji list.
 */
package pl.prirotia.app

data class ChatStart(
    val mojId: Int,
    val mojNazwa: String?,
    val admin: Boolean,
    val pokoje: List<ChatRoom>,
    val uzytkownicy: List<ChatUser>,
    val emotikony: List<String>,
)

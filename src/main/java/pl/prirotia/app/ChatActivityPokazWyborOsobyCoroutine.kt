/*
 * Asks the API to create a private chat with the given user, then opens that chat through its
 * returned slug, or shows a long toast with the error message.
 */
package pl.prirotia.app

import android.widget.Toast

internal class ChatActivityPokazWyborOsobyCoroutine(
    private val activity: ChatActivity,
    private val user: ChatUser
) {
    suspend operator fun invoke() {
        when (val wynik = ApiKlient.utworzChatPrywatny(activity, user.id)) {
            is Wynik.Ok -> activity.zaladujStart(wynik.dane.slug)
            is Wynik.Blad -> Toast.makeText(activity, "Blad: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
        }
    }
}

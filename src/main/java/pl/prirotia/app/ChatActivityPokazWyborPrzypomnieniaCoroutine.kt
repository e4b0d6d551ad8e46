/*
 * Asks the API to set a reminder on one chat message after the given number of minutes. On success
 * it shows a short toast with the interval formatted by the activity, and on failure a long toast
 * with the error.
 */
package pl.prirotia.app

import android.widget.Toast

internal class ChatActivityPokazWyborPrzypomnieniaCoroutine(
    private val activity: ChatActivity,
    private val msg: ChatMessage,
    private val minuty: Int
) {
    suspend operator fun invoke() {
        when (val wynik = ApiKlient.przypomnijChatWiadomosc(activity, msg.id, minuty)) {
            is Wynik.Ok -> Toast.makeText(
                activity,
                "Przypomnienie ustawione za ${activity.formatujInterwal(minuty)}",
                Toast.LENGTH_SHORT
            ).show()
            is Wynik.Blad -> Toast.makeText(activity, "Blad: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
        }
    }
}

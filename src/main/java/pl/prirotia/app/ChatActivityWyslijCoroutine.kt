/*
 * Sends a chat message to a room. It first turns each pending attachment into an upload, then
 * posts the text together with the reply target, the uploads and the active thread's token. On
 * success it clears the input, reply and attachments, then merges the returned message into the
 * activity's list and thread state.
 */
package pl.prirotia.app

import android.widget.Toast

internal class ChatActivityWyslijCoroutine(
    private val zalaczniki: List<ChatActivity.PendingChatAttachment>,
    private val activity: ChatActivity,
    private val pokoj: ChatRoom,
    private val tresc: String
) {
    suspend operator fun invoke() {
        // If any attachment cannot be prepared, nothing is sent, and the send button state is
        // refreshed before returning.
        val uploady = try {
            zalaczniki.map { activity.przygotujUpload(it) }
        } catch (ex: Exception) {
            Toast.makeText(activity, "Nie mozna odczytac zalacznika: ${ex.message}", Toast.LENGTH_LONG).show()
            activity.aktualizujPrzyciskWyslij()
            return
        }
        when (val wynik = ApiKlient.wyslijChatWiadomosc(
            activity,
            pokoj.slug,
            tresc,
            activity.replyTo?.id,
            uploady,
            activity.aktywnyWatekRoot?.watekToken
        )) {
            is Wynik.Ok -> {
                val nowa = wynik.dane.wiadomosc
                activity.binding.eWiadomosc.setText("")
                activity.ustawOdpowiedz(null)
                activity.ustawZalaczniki(emptyList())
                // The message is added only when its id is absent, so the list never holds two
                // copies of it.
                if (activity.wiadomosci.none { it.id == nowa.id }) activity.wiadomosci.add(nowa)
                // lastId never decreases: with lastId 40 and a new id 38, it stays 40.
                activity.lastId = maxOf(activity.lastId, nowa.id)
                wynik.dane.root?.let { activity.odswiezRootWatku(it) }
                activity.wiadomosciAdapter.notifyDataSetChanged()
                activity.aktualizujPustyStan()
                activity.przewinNaDol()
                activity.ukryjKlawiature()
            }
            is Wynik.Blad -> Toast.makeText(activity, "Blad: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
        }
        activity.aktualizujPrzyciskWyslij()
    }
}

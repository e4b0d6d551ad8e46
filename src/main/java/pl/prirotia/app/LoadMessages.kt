/*
 * Loads messages starting at od, from the thread when the given message has a thread token and
 * otherwise from the room, and merges them into the activity's list. An error only shows a toast.
 */
package pl.prirotia.app

import android.widget.Toast

// Pobiera wiadomosci z serwera i osadza je w adapterze.
internal suspend fun loadMessages(
    activity: ChatActivity,
    watek: ChatMessage?,
    pokoj: ChatRoom,
    od: Int,
    reset: Boolean
) {
    val wynik = if (watek != null && !watek.watekToken.isNullOrBlank()) {
        ApiKlient.pobierzChatWatek(activity, pokoj.slug, watek.watekToken, od)
    } else {
        ApiKlient.pobierzChatWiadomosci(activity, pokoj.slug, od)
    }
    when (wynik) {
        is Wynik.Ok -> {
            if (watek != null && wynik.dane.root != null) {
                activity.odswiezRootWatku(wynik.dane.root)
            }
            if (reset) {
                activity.wiadomosci.clear()
            }
            // Ids already listed are skipped, so overlapping pages add no duplicates.
            val id = activity.wiadomosci.map { it.id }.toSet()
            wynik.dane.lista.forEach {
                if (!id.contains(it.id)) {
                    activity.wiadomosci.add(it)
                }
            }
            // lastId never decreases. For example, stored 40, server 38 and list maximum 42 give
            // 42.
            activity.lastId = maxOf(activity.lastId, wynik.dane.lastId, activity.wiadomosci.maxOfOrNull { it.id } ?: 0)
            activity.wiadomosciAdapter.notifyDataSetChanged()
            activity.aktualizujPustyStan()
            if (wynik.dane.lista.any { it.nieprzeczytana } || pokoj.nieprzeczytane > 0) {
                activity.zaplanujOdczytanie(pokoj.slug, wynik.dane.lastRoomId)
            }
            // With no reset and an empty page, the scroll position is kept.
            if (reset || wynik.dane.lista.isNotEmpty()) {
                activity.przewinNaDol()
            }
        }
        is Wynik.Blad -> Toast.makeText(activity, "Blad: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
    }
}

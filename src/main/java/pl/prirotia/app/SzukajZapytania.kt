/*
 * Waits 400 ms and shows the refresh spinner, then fills the adapter with search results or shows
 * an error toast, hiding the spinner in either case.
 */
package pl.prirotia.app

import android.widget.Toast

/** Debounce'owane wyszukiwanie. */
suspend fun MainActivity.szukajZapytania(q: String) {
    // Cancelling the caller during this delay skips the search.
    kotlinx.coroutines.delay(400)
    szukajAktywne = true
    binding.swipe.isRefreshing = true
    when (val w = ApiKlient.szukaj(this, q)) {
        is Wynik.Ok -> {
            adapter.ustawDane(w.dane)
            binding.pusto.visibility =
                if (w.dane.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            binding.pusto.text = "Brak wyników dla: $q"
        }
        is Wynik.Blad -> Toast.makeText(this, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
    }
    binding.swipe.isRefreshing = false
}

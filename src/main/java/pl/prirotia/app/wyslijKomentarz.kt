/*
 * Uploads the bytes of a recorded file through ApiKlient. On Wynik.Ok it fetches the comments
 * again and rebuilds their container, and on Wynik.Blad it only shows a toast. The local file is
 * deleted once the upload has returned a Wynik of either kind.
 */
package pl.prirotia.app

import android.widget.Toast

internal suspend fun wyslijKomentarz(activity: SzczegolyActivity, plik: java.io.File) {
    // The whole file is read into memory before the upload.
    val bytes = plik.readBytes()
    val wynik = ApiKlient.uploadKomentarzGlosowy(activity, activity.wydarzenieId, bytes, plik.name)
    when (wynik) {
        is Wynik.Ok -> {
            Toast.makeText(activity, "Komentarz głosowy wysłany ✓", Toast.LENGTH_SHORT).show()
            // Odśwież listę komentarzy
            val komentarze = ApiKlient.pobierzKomentarze(activity, activity.wydarzenieId)
            if (komentarze is Wynik.Ok) {
                // Old views are cleared and the empty-state label and title hidden first, so
                // renderujKomentarze does not append duplicates.
                activity.binding.kontenerKomentarze.removeAllViews()
                activity.binding.txtBrakKomentarzy.visibility = android.view.View.GONE
                activity.binding.tytulKomentarze.visibility = android.view.View.GONE
                activity.renderujKomentarze(komentarze.dane)
            }
        }
        is Wynik.Blad -> Toast.makeText(activity, "Błąd wysyłania notatki", Toast.LENGTH_SHORT).show()
    }
    plik.delete()
}

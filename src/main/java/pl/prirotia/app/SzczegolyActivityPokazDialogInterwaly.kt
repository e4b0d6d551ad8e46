/*
 * Adds an extra reminder with the given mode and minute value to the activity's event, then shows
 * a toast and reloads the screen, without setting an activity result.
 */
package pl.prirotia.app

import android.widget.Toast

class SzczegolyActivityPokazDialogInterwaly(
    private val activity: SzczegolyActivity,
    private val tryb: String,
    private val minuty: Int
) {
    suspend fun execute() {
        val wynik = ApiKlient.dodajPrzypomnienieDodatkowe(activity, activity.wydarzenieId, tryb, minuty)
        if (wynik is Wynik.Ok) {
            Toast.makeText(activity, "Przypomnienie dodane ✓", Toast.LENGTH_SHORT).show()
            activity.zaladuj()
        } else if (wynik is Wynik.Blad) {
            Toast.makeText(activity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}

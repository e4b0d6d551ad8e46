/*
 * Sets a repeating cycle for the activity's event by saving the start date and time and then the
 * unit and count from ReguleRegularnosci. A single toast reports the outcome, and on success the
 * result is marked OK and the screen reloads.
 */
package pl.prirotia.app

import android.widget.Toast

class SzczegolyActivityDialogTerminRegularny(
    private val activity: SzczegolyActivity,
    private val data: String,
    private val godz: String,
    private val reg: ReguleRegularnosci
) {
    suspend fun execute() {
        // The date is written before the cycle; a rejected date skips the cycle call.
        val termin = ApiKlient.ustawTermin(activity, activity.wydarzenieId, data, godz)
        // An error from either call reaches the same error toast, so success means both calls
        // succeeded.
        val wynik = if (termin is Wynik.Blad) termin else ApiKlient.ustawCyklRegularny(
            activity, activity.wydarzenieId, reg.jednostka, reg.liczba
        )
        if (wynik is Wynik.Ok) {
            Toast.makeText(activity, "Cykl ustawiony ✓", Toast.LENGTH_SHORT).show()
            activity.setResult(android.app.Activity.RESULT_OK)
            activity.zaladuj()
        } else if (wynik is Wynik.Blad) {
            Toast.makeText(activity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}

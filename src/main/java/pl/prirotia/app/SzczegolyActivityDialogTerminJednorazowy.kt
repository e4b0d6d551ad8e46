/*
 * Saves a one-off date and time for the activity's event, then switches its cycle to one-off,
 * marks the result OK and reloads the screen.
 */
package pl.prirotia.app

import android.widget.Toast

class SzczegolyActivityDialogTerminJednorazowy(
    private val activity: SzczegolyActivity,
    private val data: String,
    private val godz: String
) {
    suspend fun execute() {
        val wynik = ApiKlient.ustawTermin(activity, activity.wydarzenieId, data, godz)
        if (wynik is Wynik.Ok) {
            // Runs only once the date is accepted, and its own result is not checked.
            ApiKlient.ustawCyklJednorazowy(activity, activity.wydarzenieId)
            Toast.makeText(activity, "Termin ustawiony ✓", Toast.LENGTH_SHORT).show()
            activity.setResult(android.app.Activity.RESULT_OK)
            activity.zaladuj()
        } else if (wynik is Wynik.Blad) {
            Toast.makeText(activity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}

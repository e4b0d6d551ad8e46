/*
 * Saves the given date and time pairs as the event's irregular cycle in one request, then shows a
 * toast, marks the result OK and reloads the screen.
 */
package pl.prirotia.app

import android.widget.Toast

class SzczegolyActivityDialogTerminNieregularny(
    private val activity: SzczegolyActivity,
    private val daty: List<Pair<String, String>>
) {
    suspend fun execute() {
        val wynik = ApiKlient.ustawCyklNieregularny(
            activity, activity.wydarzenieId, daty.toList()
        )
        if (wynik is Wynik.Ok) {
            // The toast counts the pairs sent, so three pairs show "Zapisano 3 dat ✓".
            Toast.makeText(activity, "Zapisano ${daty.size} dat ✓", Toast.LENGTH_SHORT).show()
            activity.setResult(android.app.Activity.RESULT_OK)
            activity.zaladuj()
        } else if (wynik is Wynik.Blad) {
            Toast.makeText(activity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}

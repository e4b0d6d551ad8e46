/*
 * Shares the activity's event with the partner when isChecked is true and withdraws the share when
 * it is false. Success is silent, and only an error shows a toast.
 */
package pl.prirotia.app

import android.widget.Toast

class SzczegolyActivityPokazDialogWspolpracy(
    private val isChecked: Boolean,
    private val activity: SzczegolyActivity,
    private val partner: Partner
) {
    suspend fun execute() {
        val wynik = if (!isChecked) {
            ApiKlient.cofnijUdostepnienie(activity, activity.wydarzenieId, partner.id)
        } else {
            ApiKlient.udostepnij(activity, activity.wydarzenieId, partner.id)
        }
        if (wynik is Wynik.Blad)
            Toast.makeText(activity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
    }
}

package pl.prirotia.app

import android.widget.Toast

class SzczegolyActivityDialogTerminRegularny(
    private val activity: SzczegolyActivity,
    private val data: String,
    private val godz: String,
    private val reg: ReguleRegularnosci
) {
    suspend fun execute() {
        // The date is written before the cycle, but only the cycle call's result decides what
        // follows.
        ApiKlient.ustawTermin(activity, activity.wydarzenieId, data, godz)
        val wynik = ApiKlient.ustawCyklRegularny(
            activity, activity.wydarzenieId, reg.jednostka, reg.liczba
        )
        // If the cycle call does not succeed, no toast is shown and the screen stays as it is.
        if (wynik is Wynik.Ok) {
            Toast.makeText(activity, "Cykl ustawiony ✓", Toast.LENGTH_SHORT).show()
            activity.setResult(android.app.Activity.RESULT_OK)
            activity.zaladuj()
        }
    }
}

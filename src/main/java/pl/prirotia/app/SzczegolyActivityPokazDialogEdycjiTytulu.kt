/*
 * Renames the activity's event on the server. Only on success does it update the title field,
 * refresh the widgets, mark the result OK and close the dialog.
 */
package pl.prirotia.app

import android.widget.Toast

import androidx.appcompat.app.AlertDialog

class SzczegolyActivityPokazDialogEdycjiTytulu(
    private val activity: SzczegolyActivity,
    private val nowyTytul: String,
    private val dialog: AlertDialog
) {
    suspend fun execute() {
        val wynik = ApiKlient.zmienTytulWydarzenia(activity, activity.wydarzenieId, nowyTytul)
        when (wynik) {
            is Wynik.Ok -> {
                activity.binding.txtTytul.setText(nowyTytul)
                activity.odswiezWidgety()
                activity.setResult(android.app.Activity.RESULT_OK)
                dialog.dismiss()
            }
            is Wynik.Blad ->
                Toast.makeText(activity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}

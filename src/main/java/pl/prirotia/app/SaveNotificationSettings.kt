/*
 * Saves the two switches and then the read delay. The second call runs only after the first
 * succeeds. Full success stores the delay and closes the dialog, and when push is on it also asks
 * for permission and registers the token. Any failure re-enables the save button and shows the
 * error.
 */
package pl.prirotia.app

import android.app.Dialog
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat

// Wysyla wybrane przelaczniki i czas odczytu na serwer.
internal suspend fun saveNotificationSettings(
    activity: ChatActivity,
    emailSwitch: SwitchCompat,
    pushSwitch: SwitchCompat,
    sekundy: Int,
    dialog: Dialog,
    zapisz: TextView
) {
    when (val wynik = ApiKlient.zapiszPowiadomieniaChat(activity, emailSwitch.isChecked, pushSwitch.isChecked)) {
        is Wynik.Ok -> {
            when (val odczyt = ApiKlient.zapiszUstawienieSerwer(activity, "chat_odczytaj_po_sekundach", sekundy.toString())) {
                is Wynik.Ok -> {
                    activity.odczytajSekundy = sekundy
                    if (pushSwitch.isChecked) {
                        activity.poprosOZgodeNaPowiadomienia()
                        activity.rejestrujFcmToken()
                    }
                    Toast.makeText(activity, "Zapisano ustawienia", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
                is Wynik.Blad -> {
                    // At this point the switch values were already sent and accepted, but the
                    // delay was not, so the activity keeps its old delay.
                    zapisz.isEnabled = true
                    Toast.makeText(activity, "B\u0142\u0105d: ${odczyt.wiadomosc}", Toast.LENGTH_LONG).show()
                }
            }
        }
        is Wynik.Blad -> {
            zapisz.isEnabled = true
            Toast.makeText(activity, "B\u0142\u0105d: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
        }
    }
}

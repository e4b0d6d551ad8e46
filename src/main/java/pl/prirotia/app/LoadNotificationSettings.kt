/*
 * Fills the notification dialog from two server calls in turn, profile first and then user
 * settings. It enables the controls at the end even if either call failed.
 */
package pl.prirotia.app

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat

// Pobiera profil i ustawienia powiadomien z serwera do okna.
internal suspend fun loadNotificationSettings(
    activity: ChatActivity,
    emailSwitch: SwitchCompat,
    pushSwitch: SwitchCompat,
    odczytInput: EditText,
    zapisz: TextView
) {
    when (val wynik = ApiKlient.pobierzProfil(activity)) {
        is Wynik.Ok -> {
            // Any value other than the string 0 turns the switch on, including a missing key.
            emailSwitch.isChecked = wynik.dane["chat_email_powiadomienia"] != "0"
            pushSwitch.isChecked = wynik.dane["chat_push_powiadomienia"] != "0"
        }
        is Wynik.Blad -> Toast.makeText(activity, "B\u0142\u0105d: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
    }
    when (val wynik = ApiKlient.pobierzUstawieniaUzytkownika(activity)) {
        is Wynik.Ok -> {
            // The raw setting goes through the activity's normalizer before it is stored and
            // shown. A failed call leaves both untouched.
            activity.odczytajSekundy = activity.normalizujSekundyOdczytu(wynik.dane["chat_odczytaj_po_sekundach"])
            odczytInput.setText(activity.odczytajSekundy.toString())
        }
        is Wynik.Blad -> Unit
    }
    emailSwitch.isEnabled = true
    pushSwitch.isEnabled = true
    odczytInput.isEnabled = true
    zapisz.isEnabled = true
}

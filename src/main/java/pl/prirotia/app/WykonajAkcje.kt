/*
 * Maps a dialog choice index to one action on an event: 0 marks it done, 1 through presets.size
 * snoozes it by the matching preset, presets.size + 1 opens the editor, and any other index,
 * negative ones included, deletes it. When done, snooze or delete throws IOException, the
 * operation is queued in KolejkaOffline as an OperacjaOffline with JSON parameters, SyncWorker is
 * scheduled and an offline toast is shown.
 */
package pl.prirotia.app

import android.content.Intent
import android.widget.Toast

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/** Akcje z dialogu — wspólne dla widoku listy i kalendarza. Po każdej akcji
 *  poza edycją bieżący widok jest ładowany z powrotem. */
suspend fun MainActivity.wykonajAkcje(i: Int, w: Wydarzenie, presets: List<SnoozePreset>) {
    when {
        i == 0 -> try {
            when (val r = ApiKlient.oznaczZrobione(this, w.id)) {
                is Wynik.Ok -> r.dane?.let {
                    Toast.makeText(this, "Zrobione ✓  Następny: $it", Toast.LENGTH_LONG).show()
                }
                is Wynik.Blad -> Toast.makeText(this, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: IOException) {
            KolejkaOffline.dodaj(this, OperacjaOffline(typ = "oznaczZrobione", parametry = "{\"id\":${w.id}}"))
            SyncWorker.zaplanuj(this)
            Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        }

        // The index is one-based over presets, so with three presets, i = 2 picks presets[1].
        i in 1..presets.size -> {
            val p = presets[i - 1]
            val cel = java.util.Calendar.getInstance()
            // Minute presets count from now, while other presets shift by p.dni days and then set
            // the clock to p.godzina.
            if (p.typ == "minuty") {
                cel.add(java.util.Calendar.MINUTE, p.minuty)
            } else {
                cel.add(java.util.Calendar.DAY_OF_YEAR, p.dni)
                val czesci = p.godzina.split(":")
                cel.set(java.util.Calendar.HOUR_OF_DAY, czesci[0].toInt())
                // A godzina without minutes, such as "9", becomes 9:00:00.
                cel.set(java.util.Calendar.MINUTE, (czesci.getOrElse(1) { "0" }).toInt())
                cel.set(java.util.Calendar.SECOND, 0)
            }
            // błąd (np. brak sieci) trafia do kolejki offline
            try {
                ApiKlient.snoozujDo(this, w.id, cel)
            } catch (e: IOException) {
                // The queued target time is written in the device's default time zone, without
                // zone information.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                KolejkaOffline.dodaj(
                    this,
                    OperacjaOffline(
                        typ = "snooze",
                        parametry = "{\"id\":${w.id},\"do_iso\":\"${format.format(cel.time)}\"}",
                    )
                )
                SyncWorker.zaplanuj(this)
                Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
            }
        }

        i == presets.size + 1 -> {
            startActivity(Intent(this, DodajActivity::class.java).putExtra("edytuj_id", w.id))
            return
        }
        else -> try {
            ApiKlient.usun(this, w.id)
        } catch (e: IOException) {
            KolejkaOffline.dodaj(this, OperacjaOffline(typ = "usun", parametry = "{\"id\":${w.id}}"))
            SyncWorker.zaplanuj(this)
            Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        }
    }
    if (aktualnyWidok == "kalendarz") zaladujKalendarz() else zaladuj()
}

/*
 * Asks the server to postpone the current item to the time in cal. Ok closes the screen with
 * RESULT_OK, while Blad only shows its message and leaves the screen open.
 */
package pl.prirotia.app

import android.widget.Toast
import java.util.Calendar

internal suspend fun zapiszSnooze(activity: SzczegolyActivity, cal: Calendar) {
    try {
        when (val w = ApiKlient.snoozujDo(activity, activity.wydarzenieId, cal)) {
            is Wynik.Ok -> {
                Toast.makeText(activity, "Odłożono ✓", Toast.LENGTH_SHORT).show()
                activity.setResult(android.app.Activity.RESULT_OK)
                activity.finish()
            }
            is Wynik.Blad -> Toast.makeText(activity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: java.io.IOException) {
        // The time is formatted as yyyy-MM-dd HH:mm:ss in the default time zone, and Locale.US
        // keeps the digits ASCII.
        val iso = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(cal.time)
        KolejkaOffline.dodaj(activity, OperacjaOffline(typ = "snooze", parametry = """{"id":${activity.wydarzenieId},"do_iso":"$iso"}"""))
        SyncWorker.zaplanuj(activity)
        Toast.makeText(activity, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        // The offline path also reports success, because the snooze has been queued for
        // SyncWorker.
        activity.setResult(android.app.Activity.RESULT_OK)
        activity.finish()
    }
}

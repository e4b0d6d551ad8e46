/*
 * Refreshes every placed single-event widget in the background. It reads each widget's configured
 * view from WidgetPrefs and fetches events once per distinct view through ApiKlient. It then
 * builds RemoteViews for each widget ID, showing the first dated event or a placeholder, and makes
 * a tap open MainActivity. Any exception thrown during the run asks WorkManager to retry the whole
 * job.
 */
package pl.prirotia.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetPojedynczeRefreshWorker(
    c: Context, p: WorkerParameters
) : CoroutineWorker(c, p) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {
            val manager = AppWidgetManager.getInstance(applicationContext)
            val ids = manager.getAppWidgetIds(
                ComponentName(applicationContext, WidgetPojedyncze::class.java)
            )

            // Pobierz wydarzenia RAZ dla każdego widoku
            val widoki = ids.map { WidgetPrefs.widok(applicationContext, it) }.distinct()
            // Widgets that share a view share one fetch, so three widgets set to two views cost
            // two requests.
            val widokDane = mutableMapOf<String, List<Wydarzenie>>()
            for (widok in widoki) {
                // The NAJBLIZSZE view is requested from the API as AKTYWNE and then narrowed
                // locally by filtrujDlaWidoku.
                val apiWidok = WidgetPrefs.widokApi(widok)
                val wynik = ApiKlient.pobierzWydarzenia(applicationContext, apiWidok)
                // A non-Ok result does not throw; it becomes an empty list, so the widget shows
                // "Brak wydarzeń" and the job still succeeds.
                val uwzgl = (wynik as? Wynik.Ok)?.dane?.lista ?: emptyList()
                // Events without a start date or marked bezTerminu are dropped here, so the first
                // remaining entry always has a date to display.
                val filtrowane = WidgetPrefs.filtrujDlaWidoku(widok, uwzgl).filter { it.dataStart != null && !it.bezTerminu }
                widokDane[widok] = filtrowane
            }

            for (id in ids) {
                val rv = RemoteViews(applicationContext.packageName, R.layout.widget_pojedyncze)
                val widok = WidgetPrefs.widok(applicationContext, id)
                rv.setTextViewText(R.id.widget_pojedyncze_naglowek, WidgetPrefs.naglowekWidoku(widok))

                val lista = widokDane[widok] ?: emptyList()
                // Only the first event is shown, in the order the API returned it and the filter
                // kept it.
                val w = lista.firstOrNull()
                if (w != null) {
                    val ikona = IkonyWidocznosci.dlaWidocznosci(applicationContext, w.widocznosc)
                    rv.setTextViewText(R.id.widget_pojedyncze_tytul, "$ikona ${w.tytul}")
                    val data = w.dataStart ?: ""
                    // take(5) keeps hours and minutes, e.g. "14:30:00" becomes " o 14:30".
                    val godz = w.godzinaStart?.let { " o ${it.take(5)}" } ?: ""
                    rv.setTextViewText(R.id.widget_pojedyncze_kiedy, "$data$godz")
                } else {
                    rv.setTextViewText(R.id.widget_pojedyncze_tytul, "Brak wydarzeń")
                    rv.setTextViewText(R.id.widget_pojedyncze_kiedy, "")
                }

                val launchIntent = Intent(applicationContext, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Request code 0 and an identical intent give every widget the same PendingIntent,
                // which is fine because all of them open the same screen.
                val open = PendingIntent.getActivity(applicationContext, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                rv.setOnClickPendingIntent(R.id.widget_pojedyncze_root, open)

                manager.updateAppWidget(id, rv)
            }
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}

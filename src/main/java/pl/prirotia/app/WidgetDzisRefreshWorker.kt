/*
 * Rebuilds every WidgetDzis instance in the background. It fetches events once per distinct
 * configured view and keeps only those that have a start date. It then fills up to five fixed rows
 * per widget with a time label, a visibility icon and a title, and each row opens
 * SzczegolyActivity for its own event. The header, empty state and "see all" link are set on the
 * same RemoteViews. Any exception asks WorkManager to retry.
 */
package pl.prirotia.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetDzisRefreshWorker(c: Context, p: WorkerParameters) : CoroutineWorker(c, p) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val pokazujDate = WidgetPrefs.pokazujDate(applicationContext)
            val manager = AppWidgetManager.getInstance(applicationContext)
            val ids = manager.getAppWidgetIds(
                ComponentName(applicationContext, WidgetDzis::class.java)
            )

            // Grupuj po widoku — żeby każdy widok zapytał API tylko raz.
            val perWidok = mutableMapOf<String, List<Wydarzenie>>()
            ids.map { WidgetPrefs.widok(applicationContext, it) }.distinct().forEach { widok ->
                val widokApi = WidgetPrefs.widokApi(widok)
                val res = ApiKlient.pobierzWydarzenia(applicationContext, widokApi)
                // Any result other than Wynik.Ok gives an empty list, so widgets for that view
                // show the empty state instead of failing the run.
                val surowe = (res as? Wynik.Ok)?.dane?.lista.orEmpty()
                perWidok[widok] = WidgetPrefs.filtrujDlaWidoku(widok, surowe)
                    .filter { !it.bezTerminu && it.dataStart != null }
            }

            // These three lists are index-aligned: position i names the container, time label and
            // title of the same slot, which caps the display at five events.
            val rowIds = listOf(R.id.widget_dzis_row1, R.id.widget_dzis_row2,
                R.id.widget_dzis_row3, R.id.widget_dzis_row4, R.id.widget_dzis_row5)
            val timeIds = listOf(R.id.widget_dzis_czas1, R.id.widget_dzis_czas2,
                R.id.widget_dzis_czas3, R.id.widget_dzis_czas4, R.id.widget_dzis_czas5)
            val tytulIds = listOf(R.id.widget_dzis_tytul1, R.id.widget_dzis_tytul2,
                R.id.widget_dzis_tytul3, R.id.widget_dzis_tytul4, R.id.widget_dzis_tytul5)

            for (id in ids) {
                // The header and root click from onUpdate are set again here because
                // updateAppWidget replaces the widget's whole RemoteViews with this fresh one.
                val layoutRes = WidgetPrefs.layoutRes(applicationContext)
                val views = RemoteViews(applicationContext.packageName, layoutRes)
                val widok = WidgetPrefs.widok(applicationContext, id)
                // ile caps the visible rows. For example, with ile 3 and 7 events, rows 1 to 3 are
                // filled, rows 4 and 5 are hidden, and "see all" shows because 7 > 3.
                val ile = WidgetPrefs.ileDzis(applicationContext, widok)
                val lista = perWidok[widok].orEmpty()

                views.setTextViewText(R.id.widget_dzis_naglowek,
                    WidgetPrefs.naglowekWidoku(widok))

                // Klik w cały widżet otwiera apkę.
                val intent = Intent(applicationContext, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pi = PendingIntent.getActivity(
                    applicationContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.widget_dzis_root, pi)
                views.setOnClickPendingIntent(R.id.widget_dzis_zobacz_wszystkie, pi)

                if (lista.isEmpty()) {
                    for (r in rowIds) views.setViewVisibility(r, View.GONE)
                    views.setViewVisibility(R.id.widget_dzis_pusty, View.VISIBLE)
                    views.setViewVisibility(R.id.widget_dzis_zobacz_wszystkie, View.VISIBLE)
                } else {
                    views.setViewVisibility(R.id.widget_dzis_pusty, View.GONE)
                    for (i in rowIds.indices) {
                        // Every slot is set to either GONE or VISIBLE, so a row never keeps a
                        // state from an earlier draw.
                        val w = if (i < ile) lista.getOrNull(i) else null
                        if (w == null) {
                            views.setViewVisibility(rowIds[i], View.GONE)
                            continue
                        }
                        // With dates hidden, "14:30:00" becomes "14:30", and a null time
                        // becomes "".
                        val czas = if (pokazujDate) formatujCzas(w.dataStart, w.godzinaStart, w.bezTerminu)
                            else w.godzinaStart?.take(5) ?: ""
                        views.setTextViewText(timeIds[i], czas)
                        views.setTextViewText(tytulIds[i],
                            IkonyWidocznosci.dlaWidocznosci(applicationContext, w.widocznosc) + " " + w.tytul)
                        // Klik w wiersz → SzczegolyActivity.
                        val rowPi = PendingIntent.getActivity(
                            applicationContext, w.id,
                            Intent(applicationContext, SzczegolyActivity::class.java)
                                .putExtra("wydarzenie_id", w.id)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        views.setOnClickPendingIntent(rowIds[i], rowPi)
                        views.setViewVisibility(rowIds[i], View.VISIBLE)
                    }
                    views.setViewVisibility(
                        R.id.widget_dzis_zobacz_wszystkie,
                        if (lista.size > ile) View.VISIBLE else View.GONE
                    )
                }
                manager.updateAppWidget(id, views)
            }
            Result.success()
        } catch (e: Exception) {
            // Failures from the fetch or from the widget updates both end here, and WorkManager
            // reschedules the work under its backoff policy.
            Result.retry()
        }
    }

    // Dziś: sama godzina (lub "Dziś"); inny dzień: "d mies" i godzina w drugiej linii.
    private fun formatujCzas(dataIso: String?, godzina: String?, bezTerminu: Boolean): String {
        // Gives a dash for events without a term, a missing date, or text that LocalDate.parse
        // rejects. Today with "14:30:00" gives "14:30", and today with no time gives "Dziś". Day 5
        // of month 3 with "09:00:00" gives "5 mar" and "09:00" on a second line.
        if (bezTerminu || dataIso == null) return "—"
        return try {
            val dz = LocalDate.now()
            val d = LocalDate.parse(dataIso)
            val g = godzina?.take(5)
            when {
                d == dz -> g ?: "Dziś"
                else -> {
                    // monthValue runs from 1 to 12, so subtracting 1 indexes the twelve
                    // abbreviations.
                    val mies = arrayOf("sty","lut","mar","kwi","maj","cze","lip","sie","wrz","paź","lis","gru")[d.monthValue-1]
                    val data = d.dayOfMonth.toString() + " " + mies
                    if (g != null) "$data\n$g" else data
                }
            }
        } catch (e: Exception) { "—" }
    }
}

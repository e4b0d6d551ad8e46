/*
 * Draws each widget instance at once with only its header and a tap target that opens
 * MainActivity, then enqueues WidgetDzisRefreshWorker to fill in the event rows. The header comes
 * from the view stored for that widget id. When an instance is removed, its per-widget settings
 * are deleted.
 */
package pl.prirotia.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/** Widżet "Dziś" z wydarzeniami wybranego widoku. Klik w widżet uruchamia
 *  MainActivity; listę wierszy uzupełnia WidgetDzisRefreshWorker.
 */
class WidgetDzis : AppWidgetProvider() {

    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        // Od razu sam nagłówek i klik, wiersze dopisze worker.
        for (id in ids) {
            val layoutRes = WidgetPrefs.layoutRes(c)
            val views = RemoteViews(c.packageName, layoutRes)
            views.setTextViewText(R.id.widget_dzis_naglowek,
                WidgetPrefs.naglowekWidoku(WidgetPrefs.widok(c, id)))
            val intent = Intent(c, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pi = PendingIntent.getActivity(c, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.widget_dzis_root, pi)
            manager.updateAppWidget(id, views)
        }
        // One request is enqueued per onUpdate call, not per id, because the worker looks up all
        // widget ids itself and redraws every instance.
        WorkManager.getInstance(c).enqueue(OneTimeWorkRequest.Builder(WidgetDzisRefreshWorker::class.java).build())
    }

    override fun onDeleted(c: Context, ids: IntArray) {
        for (id in ids) WidgetPrefs.usunKonfiguracje(c, id)
    }
}

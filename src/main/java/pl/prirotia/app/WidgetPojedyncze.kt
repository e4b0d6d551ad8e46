/*
 * Shows a single-view widget. Each instance gets the heading for its stored view and a tap that
 * opens MainActivity. After all ids are drawn, one WidgetPojedynczeRefreshWorker is queued to fill
 * in content.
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

class WidgetPojedyncze : AppWidgetProvider() {
    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val views = RemoteViews(c.packageName, R.layout.widget_pojedyncze).apply {
                setTextViewText(
                    R.id.widget_pojedyncze_naglowek,
                    WidgetPrefs.naglowekWidoku(WidgetPrefs.widok(c, id))
                )
            }
            val intent = Intent(c, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Request code 0 and the same intent for every id, so all instances share one
            // PendingIntent that opens the same screen.
            val pending = PendingIntent.getActivity(
                c, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.widget_pojedyncze_root, pending)
            manager.updateAppWidget(id, views)
        }

        // Queued once per onUpdate call, not once per id.
        WorkManager.getInstance(c).enqueue(
            OneTimeWorkRequest.Builder(WidgetPojedynczeRefreshWorker::class.java).build()
        )
    }

    override fun onDeleted(c: Context, ids: IntArray) {
        // Drops the stored view choice of each removed instance.
        ids.forEach { WidgetPrefs.usunKonfiguracje(c, it) }
    }
}

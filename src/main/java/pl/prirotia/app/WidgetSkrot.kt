/*
 * Home-screen shortcut widget whose tap opens DodajActivity in a fresh task.
 */
package pl.prirotia.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

class WidgetSkrot : AppWidgetProvider() {
    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val rv = RemoteViews(c.packageName, R.layout.widget_skrot)
            // A per-ID action and data URI make each intent distinct, and the ID is used as the
            // request code. Each widget therefore keeps its own PendingIntent instead of
            // FLAG_UPDATE_CURRENT overwriting a shared one.
            val intent = Intent(c, DodajActivity::class.java).apply {
                action = "pl.planer.WIDGET_DODAJ_$id"
                data = Uri.parse("planer://widget/dodaj/$id")
                // Combined with NEW_TASK, CLEAR_TASK clears any existing task before the activity
                // starts.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            val pi = PendingIntent.getActivity(c, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            rv.setOnClickPendingIntent(R.id.widget_skrot_root, pi)
            manager.updateAppWidget(id, rv)
        }
    }
}

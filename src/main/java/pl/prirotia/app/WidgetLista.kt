/*
 * Builds the list widget. For each id it binds the collection to WidgetListaService and points the
 * add button at DodajActivity. It also sets a click template that opens SzczegolyActivity for
 * rows, then pushes the layout and asks for a data reload. onDeleted removes the stored settings
 * of removed widgets.
 */
package pl.prirotia.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

class WidgetLista : AppWidgetProvider() {

    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val views = RemoteViews(c.packageName, R.layout.widget_lista)

            val intent = Intent(c, WidgetListaService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                // Intent.filterEquals ignores extras, so putting the intent's own URI into data
                // makes the adapter intents for different ids distinct and gives each widget its
                // own factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            views.setRemoteAdapter(R.id.widget_lista, intent)
            views.setEmptyView(R.id.widget_lista, R.id.widget_pusto)

            val dodaj = Intent(c, DodajActivity::class.java).apply {
                // The per-id action, the per-id data and request code id + 1000 (id 7 gives 1007)
                // keep each widget's PendingIntent separate, so FLAG_UPDATE_CURRENT does not
                // overwrite another widget's.
                action = "pl.planer.WIDGET_LISTA_DODAJ_$id"
                data = Uri.parse("planer://widget/lista/$id/dodaj")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            val dodajPending = PendingIntent.getActivity(
                c, id + 1000, dodaj,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.widget_dodaj, dodajPending)

            val szczegoly = Intent(c, SzczegolyActivity::class.java).apply {
                action = "pl.planer.WIDGET_LISTA_SZCZEGOLY_$id"
                data = Uri.parse("planer://widget/lista/$id/szczegoly")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // Mutable because each row's fill-in intent from WidgetListaFactory adds wydarzenie_id
            // and data to this template; the request code is id + 2000, so id 7 gives 2007.
            val szczegolyPending = PendingIntent.getActivity(
                c, id + 2000, szczegoly,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setPendingIntentTemplate(R.id.widget_lista, szczegolyPending)

            manager.updateAppWidget(id, views)
            // Makes the factory fetch again on every update, not only on the first bind.
            manager.notifyAppWidgetViewDataChanged(id, R.id.widget_lista)
        }
    }

    override fun onDeleted(c: Context, ids: IntArray) {
        ids.forEach { WidgetPrefs.usunKonfiguracje(c, it) }
    }
}

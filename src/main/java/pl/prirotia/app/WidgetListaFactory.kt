/*
 * Supplies the rows of the list widget. onDataSetChanged fetches events through ApiKlient for the
 * view stored for this widget, filters them and keeps them in dane. getCount, getViewAt and
 * getItemId all read dane. A failed or non-Ok result leaves the list empty, so the widget shows
 * its empty view.
 */
package pl.prirotia.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import kotlinx.coroutines.runBlocking

class WidgetListaFactory(
    private val c: Context,
    private val appWidgetId: Int
) : RemoteViewsService.RemoteViewsFactory {

    private var dane: List<Wydarzenie> = emptyList()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        dane = try {
            // This callback must have the data ready when it returns, so the suspend fetch is
            // awaited in place.
            runBlocking {
                val widok = WidgetPrefs.widok(c, appWidgetId)
                val widokApi = WidgetPrefs.widokApi(widok)
                val wynik = ApiKlient.pobierzWydarzenia(c, widokApi)
                if (wynik is Wynik.Ok) {
                    WidgetPrefs.filtrujDlaWidoku(widok, wynik.dane.lista)
                } else {
                    emptyList()
                }
            }
        } catch (e: Exception) {
            // Any exception clears the list; old rows are not kept.
            emptyList()
        }
    }

    override fun onDestroy() {}

    override fun getCount(): Int = dane.size

    override fun getViewAt(position: Int): RemoteViews {
        val w = dane[position]
        val view = RemoteViews(c.packageName, R.layout.widget_lista_item)

        view.setTextViewText(
            R.id.widget_item_tytul,
            "${IkonyWidocznosci.dlaWidocznosci(c, w.widocznosc)} ${w.tytul}"
        )

        // Read again for every row, so a changed setting shows on the next redraw.
        val pokazujDate = WidgetPrefs.pokazujDate(c)
        // With pokazujDate false, godzinaStart "14:30:00" shows as "14:30" whatever the date. With
        // it true, bezTerminu wins over the date checks, and dataStart D with that time gives "D o
        // 14:30".
        val kiedy = when {
            !pokazujDate -> w.godzinaStart?.take(5) ?: ""
            w.bezTerminu -> "bez terminu"
            w.dataStart != null && w.godzinaStart != null -> "${w.dataStart} o ${w.godzinaStart.take(5)}"
            w.dataStart != null -> w.dataStart
            else -> ""
        }
        view.setTextViewText(R.id.widget_item_kiedy, kiedy)

        // Merged into the template set in WidgetLista; the per-row data URI keeps the fill-ins of
        // different rows distinct.
        val fillIntent = Intent().apply {
            putExtra("wydarzenie_id", w.id)
            data = Uri.parse("planer://widget/lista/$appWidgetId/${w.id}")
        }
        view.setOnClickFillInIntent(R.id.widget_item_root, fillIntent)

        return view
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 1
    /**
     * Ids come from the event id, which matches hasStableIds returning true.
     */
    override fun getItemId(position: Int): Long = dane[position].id.toLong()
    override fun hasStableIds(): Boolean = true
}

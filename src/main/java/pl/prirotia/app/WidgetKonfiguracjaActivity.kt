/*
 * Lets the user choose which view string one app widget uses, then saves it and redraws that
 * widget. onCreate reads the widget id from the launching intent and loads the stored choice
 * through WidgetPrefs.widok. Each of the four buttons changes only the in-memory wybranyWidok and
 * repaints through renderujWybor. Saving writes the choice, broadcasts an update to the widget's
 * own provider, and returns RESULT_OK with the id. Every other way out leaves RESULT_CANCELED.
 */
package pl.prirotia.app

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class WidgetKonfiguracjaActivity : AppCompatActivity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Default used only until the stored value is loaded in onCreate.
     */
    private var wybranyWidok: String = "aktywne"

    private lateinit var opis: TextView
    /**
     * Pairs each button with the view string it selects; the click listeners and renderujWybor
     * both read this list, so it is filled before either can run.
     */
    private lateinit var przyciskiWidoku: List<Pair<TextView, String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else so that an early finish, Anuluj or the back button all report
        // cancellation, which the widget host treats as the widget not being configured.
        setResult(RESULT_CANCELED)

        // A missing intent, missing extras or a missing key all end as INVALID_APPWIDGET_ID, so
        // the single check below covers every case.
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        setContentView(R.layout.activity_widget_konfiguracja)
        wybranyWidok = WidgetPrefs.widok(this, appWidgetId)

        opis = findViewById(R.id.txt_widget_konfiguracja_opis)
        przyciskiWidoku = listOf(
            findViewById<TextView>(R.id.btn_widget_konf_dzis) to "dzis",
            findViewById<TextView>(R.id.btn_widget_konf_tydzien) to "tydzien",
            findViewById<TextView>(R.id.btn_widget_konf_najblizsze) to "najblizsze",
            findViewById<TextView>(R.id.btn_widget_konf_aktywne) to "aktywne"
        )

        przyciskiWidoku.forEach { (view, rodzaj) ->
            view.setOnClickListener {
                // Nothing is written here; the choice is persisted only by the save button.
                wybranyWidok = rodzaj
                renderujWybor()
            }
        }

        findViewById<Button>(R.id.btn_widget_konf_anuluj).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_widget_konf_zapisz).setOnClickListener {
            // Saved before the refresh so that the provider and the list factory read the new
            // value when they call WidgetPrefs.widok.
            WidgetPrefs.zapiszWidok(this, appWidgetId, wybranyWidok)
            odswiezWidget()

            // The configuration result carries the same widget id it was started with.
            val wynik = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_OK, wynik)
            finish()
        }

        // First paint shows the stored choice.
        renderujWybor()
    }

    /**
     * Highlights the button whose string equals wybranyWidok and sets the description text; if the
     * stored value matches none of the four strings, no button is highlighted and the else text is
     * shown.
     */
    private fun renderujWybor() {
        val aktywny = Color.parseColor("#2563eb")
        val nieaktywny = Color.parseColor("#1e293b")
        val aktywnyText = Color.parseColor("#e2e8f0")
        val nieaktywnyText = Color.parseColor("#94a3b8")

        przyciskiWidoku.forEach { (view, rodzaj) ->
            val jestWybrany = rodzaj == wybranyWidok
            view.setTextColor(if (jestWybrany) aktywnyText else nieaktywnyText)
            view.setBackgroundColor(if (jestWybrany) aktywny else nieaktywny)
        }

        // Every value other than the three listed falls to the else text, "aktywne" included.
        opis.text = when (wybranyWidok) {
            "dzis" -> "Ten widget pokazuje tylko dzisiejsze wydarzenia."
            "tydzien" -> "Ten widget pokazuje wydarzenia z bieżącego tygodnia."
            "najblizsze" -> "Ten widget pokazuje najbliższe 5 aktywnych wydarzeń z terminem, bez zaległych."
            else -> "Ten widget pokazuje wszystkie aktywne wydarzenia."
        }
    }

    /**
     * Redraws only this widget: it looks up the widget's provider class and returns without doing
     * anything when the info is missing or the class is not one of the three listed.
     */
    private fun odswiezWidget() {
        val context: Context = this
        val manager = AppWidgetManager.getInstance(context)
        val info = manager.getAppWidgetInfo(appWidgetId)
        val klasa = info?.provider?.className

        val providerClass = when (klasa) {
            WidgetLista::class.java.name -> WidgetLista::class.java
            WidgetDzis::class.java.name -> WidgetDzis::class.java
            WidgetPojedyncze::class.java.name -> WidgetPojedyncze::class.java
            else -> null
        } ?: return

        // An explicit broadcast that lists only this id, so the provider's onUpdate runs for this
        // widget alone.
        val update = Intent(context, providerClass).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        }
        sendBroadcast(update)

        // Only WidgetLista has a collection view; this makes its factory run onDataSetChanged
        // again and fetch data for the new view.
        if (providerClass == WidgetLista::class.java) {
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_lista)
        }
    }
}

/*
 * Robolectric tests drive the home-screen widget providers, their configuration activity, refresh
 * workers and list service against the SerwerTestowy rule, then check what the host would render.
 * Widgets are placed through the shadow AppWidgetManager, which runs the provider's onUpdate. The
 * helper then polls WorkManager until the enqueued refresh work has drained, so assertions see the
 * finished RemoteViews. A refresh can also be run directly by building the worker with
 * TestListenableWorkerBuilder and awaiting doWork. Rendered views are flattened into their
 * visible, non-blank texts in layout order, and a tap is turned into the next activity the
 * Application started.
 */
package pl.prirotia.app

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WidgetyTest {
    @get:Rule val serwer = SerwerTestowy()

    /**
     * A getter rather than a stored value, so every access asks AppWidgetManager for the instance
     * bound to ctx at call time.
     */
    private val manager get() = AppWidgetManager.getInstance(ctx)

    /**
     * The test WorkManager has to exist before any widget is placed, because providers enqueue
     * refresh work in onUpdate and poPracy queries the same instance.
     */
    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(ctx)

    /** The host places a widget: the provider's onUpdate runs, as on a home screen, and so does the refresh it enqueues. */
    private fun postaw(klasa: Class<out AppWidgetProvider>, layout: Int) =
        shadowOf(manager).createWidget(klasa, layout).also { poPracy() }

    /** Waits for the refresh work a provider enqueued (without idling the main looper). */
    private fun poPracy() {
        // Only ENQUEUED and RUNNING work counts as pending, so succeeded, failed or cancelled
        // refreshes all end the wait.
        val trwa = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)
        // Polls at most 500 times with 20 ms sleeps, which is roughly 10 seconds, and returns on
        // the first poll that finds nothing pending.
        repeat(500) { if (WorkManager.getInstance(ctx).getWorkInfos(trwa).get().isEmpty()) return; Thread.sleep(20) }
        // Reached only after all 500 polls still saw pending work.
        throw AssertionError("odświeżanie widgetu nie skończyło się")
    }

    /**
     * The shadow host returns the view it inflated for this widget id, which reflects the latest
     * RemoteViews pushed to it.
     */
    private fun widok(id: Int): View = shadowOf(manager).getViewFor(id)

    /** Texts of the views the widget shows (visible up to the widget's root). */
    private fun widoczne(v: View): List<String> = when {
        // A hidden group hides its whole subtree, so visibility is checked before type; for
        // example, a GONE row holding two TextViews contributes nothing.
        v.visibility != View.VISIBLE -> emptyList()
        // Children are visited in index order, giving depth-first layout order, which the take(3)
        // and last() assertions rely on.
        v is ViewGroup -> (0 until v.childCount).flatMap { widoczne(v.getChildAt(it)) }
        // Blank texts are dropped, so empty placeholders do not count toward list sizes such as
        // the 6 asserted later.
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Throws if viewId is not in the widget's layout, because findViewById then returns null
     * before .text is read.
     */
    private fun tekst(id: Int, viewId: Int) = widok(id).findViewById<TextView>(viewId).text.toString()

    /**
     * Runs the worker synchronously on the test thread, outside WorkManager scheduling, and fails
     * unless doWork returns success.
     */
    private fun <W : CoroutineWorker> odswiez(klasa: Class<W>) =
        assertEquals(ListenableWorker.Result.success(), runBlocking { TestListenableWorkerBuilder.from(ctx, klasa).build().doWork() })

    /** A tap on the widget's view, as the launcher forwards it: the activity it starts. */
    private fun klik(id: Int, viewId: Int): Intent {
        // The click fires whatever pending intent the provider bound to this view.
        widok(id).findViewById<View>(viewId).performClick()
        czekaj { true }
        // nextStartedActivity removes the intent it returns, so a second klik reads the next start
        // rather than the same one.
        return shadowOf(ctx as Application).nextStartedActivity
    }

    /**
     * Throws if the call does not return Wynik.Ok or if no event among the "aktywne" ones has this
     * title.
     */
    private fun idWydarzenia(tytul: String) = runBlocking {
        (ApiKlient.pobierzWydarzenia(ctx, "aktywne") as Wynik.Ok).dane.lista.first { it.tytul == tytul }.id
    }

    /**
     * LocalDate.toString gives the ISO yyyy-MM-dd form, which matches rows rendered as "<date> o
     * HH:MM".
     */
    private val dzis = LocalDate.now().toString()

    @Test
    fun `konfiguracja widgetu zapisuje wybrany widok i odswieza widget`() {
        zaloguj()
        val id = postaw(WidgetDzis::class.java, R.layout.widget_dzis)
        assertEquals("AKTYWNE Z TERMINEM", tekst(id, R.id.widget_dzis_naglowek))
        // The host knows which provider the widget belongs to.
        shadowOf(manager).putWidgetInfo(id, AppWidgetProviderInfo().apply { provider = ComponentName(ctx, WidgetDzis::class.java) })

        val ekran = Robolectric.buildActivity(WidgetKonfiguracjaActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        ekran.findViewById<View>(R.id.btn_widget_konf_dzis).performClick()
        assertTrue(widac(ekran, "Ten widget pokazuje tylko dzisiejsze wydarzenia."))
        ekran.findViewById<View>(R.id.btn_widget_konf_zapisz).performClick()

        // The host keeps the widget only if the result is RESULT_OK and echoes back the same
        // widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(ekran).resultCode)
        assertEquals(id, shadowOf(ekran).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertTrue(ekran.isFinishing)
        // Android delivers the explicit update to the widget's own provider only (Robolectric would hand it to all).
        val aktualizacja = shadowOf(ctx as Application).broadcastIntents.last { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals(WidgetDzis::class.java.name, aktualizacja.component?.className)
        // The broadcast is handed to a fresh provider by hand, and poPracy then waits for the
        // refresh that onReceive enqueues.
        WidgetDzis().onReceive(ctx, aktualizacja)
        poPracy()
        assertEquals(listOf("DZIŚ", "17:30", "\uD83D\uDD12 Zakupy na weekend"), widoczne(widok(id)).take(3))
    }

    @Test
    fun `konfiguracja bez id widgetu albo anulowana nie zostawia widgetu`() {
        val bezId = Robolectric.buildActivity(WidgetKonfiguracjaActivity::class.java, Intent()).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bezId).resultCode)
        assertTrue(bezId.isFinishing)

        val ekran = Robolectric.buildActivity(WidgetKonfiguracjaActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get()
        ekran.findViewById<View>(R.id.btn_widget_konf_tydzien).performClick()
        ekran.findViewById<View>(R.id.btn_widget_konf_anuluj).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ekran).resultCode)
        // Picking a view and then cancelling leaves the stored view for id 7 at "aktywne", so a
        // choice is persisted only on save.
        assertEquals("aktywne", WidgetPrefs.widok(ctx, 7))
    }

    @Test
    fun `widget dzis pokazuje wydarzenia z serwera a klik otwiera szczegoly`() {
        zaloguj()
        val id = postaw(WidgetDzis::class.java, R.layout.widget_dzis)
        odswiez(WidgetDzisRefreshWorker::class.java)

        val teksty = widoczne(widok(id))
        assertEquals(listOf("AKTYWNE Z TERMINEM", "17:30", "\uD83D\uDD12 Zakupy na weekend"), teksty.take(3))
        assertTrue(teksty.toString(), "\uD83D\uDD12 Wizyta u dentysty" in teksty && "\uD83E\uDD1D Przegląd samochodu" in teksty)
        // Joining all texts makes this a substring check, so the title is also caught when it
        // carries a prefix.
        assertTrue("Przeczytać książkę" !in teksty.joinToString())
        // All four fit in five rows: no link; with two rows the rest is behind it.
        assertTrue("Zobacz wszystkie ›" !in teksty)
        // With two rows the widget shows 1 header, plus 2 rows times 2 texts (time and title),
        // plus the link, for 6 texts in total.
        WidgetPrefs.zapiszIle(ctx, 2)
        odswiez(WidgetDzisRefreshWorker::class.java)
        assertEquals(6, widoczne(widok(id)).size)
        assertEquals("Zobacz wszystkie ›", widoczne(widok(id)).last())

        val szczegoly = klik(id, R.id.widget_dzis_row1)
        assertEquals(SzczegolyActivity::class.java.name, szczegoly.component?.className)
        assertEquals(idWydarzenia("Zakupy na weekend"), szczegoly.getIntExtra("wydarzenie_id", -1))
        // A tap outside the rows reaches the root view and opens MainActivity instead of the
        // details screen.
        assertEquals(MainActivity::class.java.name, klik(id, R.id.widget_dzis_root).component?.className)
    }

    @Test
    fun `widget dzis w trzech stylach`() {
        zaloguj()
        val id = postaw(WidgetDzis::class.java, R.layout.widget_dzis)
        for ((styl, rozmiar) in listOf(WidgetPrefs.STYL_KOMPAKTOWY to 12f, WidgetPrefs.STYL_STANDARDOWY to 14f, WidgetPrefs.STYL_DUZY to 16f)) {
            WidgetPrefs.zapiszStyl(ctx, styl)
            odswiez(WidgetDzisRefreshWorker::class.java)
            // The style value is passed as the assertion message, so a failure names the style
            // whose header size was wrong.
            assertEquals(styl, rozmiar, widok(id).findViewById<TextView>(R.id.widget_dzis_naglowek).textSize)
            assertEquals("\uD83D\uDD12 Zakupy na weekend", tekst(id, R.id.widget_dzis_tytul1))
        }
    }

    @Test
    fun `puste widgety pokazuja brak wydarzen`() {
        // Logging in as "tomek" gives an account with no events in the today view, as the
        // assertions below show.
        zaloguj("tomek")
        val dzisId = postaw(WidgetDzis::class.java, R.layout.widget_dzis)
        val pojId = postaw(WidgetPojedyncze::class.java, R.layout.widget_pojedyncze)
        WidgetPrefs.zapiszWidok(ctx, dzisId, WidgetPrefs.WIDOK_DZIS)
        WidgetPrefs.zapiszWidok(ctx, pojId, WidgetPrefs.WIDOK_DZIS)
        odswiez(WidgetDzisRefreshWorker::class.java)
        odswiez(WidgetPojedynczeRefreshWorker::class.java)

        // The list widget keeps its "Zobacz wszystkie ›" link even when empty, while the
        // single-event widget shows none.
        assertEquals(listOf("DZIŚ", "Brak wydarzeń", "Zobacz wszystkie ›"), widoczne(widok(dzisId)))
        assertEquals(listOf("DZIŚ", "Brak wydarzeń"), widoczne(widok(pojId)))
    }

    @Test
    fun `widget pojedyncze pokazuje najblizsze wydarzenie i otwiera aplikacje`() {
        zaloguj()
        val id = postaw(WidgetPojedyncze::class.java, R.layout.widget_pojedyncze)
        WidgetPrefs.zapiszWidok(ctx, id, WidgetPrefs.WIDOK_NAJBLIZSZE)
        odswiez(WidgetPojedynczeRefreshWorker::class.java)

        assertEquals(listOf("NAJBLIŻSZE 5 ZADAŃ", "\uD83D\uDD12 Zakupy na weekend", "$dzis o 17:30"), widoczne(widok(id)))
        assertEquals(MainActivity::class.java.name, klik(id, R.id.widget_pojedyncze_root).component?.className)
    }

    @Test
    fun `widget lista podaje wiersze z serwera i id wydarzenia do klikniecia`() {
        zaloguj()
        IkonyWidocznosci.zastosuj(ctx, mapOf("ikona_prywatnosci" to "🌸", "ikona_wspolpracy" to " "))
        val id = postaw(WidgetLista::class.java, R.layout.widget_lista)
        WidgetPrefs.zapiszWidok(ctx, id, WidgetPrefs.WIDOK_NAJBLIZSZE)
        val dodaj = klik(id, R.id.widget_dodaj)
        assertEquals(DodajActivity::class.java.name, dodaj.component?.className)

        // The factory is created for this widget id, so it reads the view saved for that id just
        // above.
        val fabryka = Robolectric.setupService(WidgetListaService::class.java)
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // onDataSetChanged loads the rows and must run before count and getViewAt, as it would on
        // a launcher.
        fabryka.onDataSetChanged()
        // Each row's RemoteViews is inflated into a throwaway FrameLayout parent so its texts can
        // be read.
        val wiersze = (0 until fabryka.count).map { widoczne(fabryka.getViewAt(it).apply(ctx, FrameLayout(ctx))) }
        assertEquals(listOf("🌸 Zakupy na weekend", "$dzis o 17:30"), wiersze.first())
        assertEquals(listOf("\uD83E\uDD1D Przegląd samochodu", "${LocalDate.now().plusDays(5)} o 08:00"), wiersze.last())
        assertEquals(4, wiersze.size)
        assertEquals(idWydarzenia("Zakupy na weekend"), wypelnienie(fabryka.getViewAt(0)).getIntExtra("wydarzenie_id", -1))
        // The stable item id equals the event id widened to Long.
        assertEquals(idWydarzenia("Zakupy na weekend").toLong(), fabryka.getItemId(0))
    }

    @Test
    fun `widget skrot otwiera dodawanie`() {
        // No login is needed for this widget: the tap alone opens the add screen.
        val id = postaw(WidgetSkrot::class.java, R.layout.widget_skrot)
        val dodaj = klik(id, R.id.widget_skrot_root)
        assertEquals(DodajActivity::class.java.name, dodaj.component?.className)
    }

    /** The fill-in intent a row gives the list's template (what the launcher merges on a tap). */
    private fun wypelnienie(rv: RemoteViews): Intent {
        // Walks the class and then its superclasses for a declared field with this name and makes
        // it readable; throws if no class in the chain declares it.
        fun pole(o: Any, nazwa: String) = generateSequence<Class<*>>(o.javaClass) { it.superclass }
            .firstNotNullOf { k -> k.declaredFields.firstOrNull { it.name == nazwa } }.apply { isAccessible = true }.get(o)
        // runCatching skips actions that have no mResponse field, and the first action that has
        // one is taken.
        val odpowiedz = (pole(rv, "mActions") as List<*>).firstNotNullOf { a -> runCatching { pole(a!!, "mResponse") }.getOrNull() }
        return pole(odpowiedz, "mFillIntent") as Intent
    }
}

/*
 * Robolectric tests for DodajActivity, which adds or edits an event. It opens either from
 * MainActivity's add button or from a widget-style intent with an action, data and edytuj_id. Each
 * test fills fields by id, saves through btn_zapisz, waits until the activity finishes and then
 * reads the event and its reminders back through ApiKlient. The widget path does not log in, so
 * those tests call zaloguj first, and gotowy waits until the rule spinner has an adapter before
 * any field is touched.
 */
package pl.prirotia.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DodajActivityTest {
    /**
     * Server rule holding the events, settings and reminders that the tests read and change.
     */
    @get:Rule val serwer = SerwerTestowy()

    /**
     * WorkManager runs in test mode, so work the screen enqueues has somewhere to go.
     */
    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(ctx)

    /**
     * The caller's expected type picks T; a wrong id or type fails only where the view is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.wpisz(id: Int, tekst: String) = v<EditText>(id).setText(tekst)

    /** Ekran główny z sesją, jego przycisk dodawania i DodajActivity z uruchomionej intencji. */
    private fun zGlownego(): DodajActivity {
        zaloguj()
        val glowny = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        glowny.binding.btnDodaj.performClick()
        // Builds DodajActivity from the intent MainActivity started, with all of its extras.
        return gotowy(Robolectric.buildActivity(DodajActivity::class.java, shadowOf(glowny).nextStartedActivity))
    }

    /** Intencja jak z WidgetSkrot (jego akcja i dane); sesja już zapisana. */
    private fun zWidzetu(edytujId: Int = 0) = gotowy(Robolectric.buildActivity(DodajActivity::class.java,
        Intent(ctx, DodajActivity::class.java).setAction("pl.planer.WIDGET_DODAJ_7")
            .setData(Uri.parse("planer://widget/dodaj/7")).putExtra("edytuj_id", edytujId)))

    /**
     * An adapter on the rule spinner means the screen's options have loaded.
     */
    private fun gotowy(b: ActivityController<DodajActivity>) =
        b.setup().get().also { a -> czekaj { a.v<Spinner>(R.id.spinner_reguly).adapter != null } }

    /**
     * A successful save ends with the activity finishing, so the server already has the result
     * when the wait ends.
     */
    private fun zapisz(a: DodajActivity) {
        a.v<View>(R.id.btn_zapisz).performClick()
        czekaj { a.isFinishing }
    }

    /**
     * single fails if no event, or more than one, has this title.
     */
    private fun naSerwerze(tytul: String) =
        runBlocking { (ApiKlient.pobierzListeWydarzen(ctx) as Wynik.Ok).dane.single { it.tytul == tytul } }

    /**
     * Extra reminders stored for the given event id.
     */
    private fun przypomnienia(id: Int) =
        runBlocking { (ApiKlient.pobierzPrzypomnieniaDodatkowe(ctx, id) as Wynik.Ok).dane }

    @Test fun `dodaje z jednej linii tekstu z przycisku ekranu głównego i odświeża widżety`() {
        val a = zGlownego()
        // Binds widget id 11 to WidgetDzis, so the save's update broadcast has a widget to target.
        shadowOf(AppWidgetManager.getInstance(a)).bindAppWidgetId(11, ComponentName(a, WidgetDzis::class.java))
        // Text with a line break is saved as a single title, newline included.
        a.wpisz(R.id.e_tekst, "Kupić mleko\njutro")
        zapisz(a)
        assertEquals("Zapisano ✓", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(shadowOf(a.application).broadcastIntents.any {
            it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE && it.component?.className == WidgetDzis::class.java.name })
        val w = naSerwerze("Kupić mleko\njutro")
        // An event typed as text is stored with source "tekst" and private visibility.
        assertEquals("tekst", w.zrodlo)
        assertEquals("prywatne", w.widocznosc)
    }

    @Test fun `z datą i godziną domyślną użytkownika`() {
        zaloguj()
        // The default hour is saved on the server before the screen opens, so it gets prefilled.
        runBlocking { ApiKlient.zapiszUstawienieSerwer(ctx, "domyslna_godzina", "07:45") }
        val a = zWidzetu()
        assertEquals("07:45", a.v<EditText>(R.id.e_godzina).text.toString())
        a.wpisz(R.id.e_tekst, "Przegląd roweru")
        a.wpisz(R.id.e_data, "2030-05-06")
        zapisz(a)
        val w = naSerwerze("Przegląd roweru")
        assertEquals("2030-05-06", w.dataStart)
        // The server returns the time with seconds.
        assertEquals("07:45:00", w.godzinaStart)
    }

    @Test fun `bez daty z przypomnieniem za wybrany czas`() {
        zaloguj()
        val a = zWidzetu()
        a.wpisz(R.id.e_tekst, "Wyjąć pranie")
        a.v<View>(R.id.switch_alert_przed).performClick()
        // With no date, the reminder counts from now, hence "Przypomnij za:".
        assertEquals("Przypomnij za:", a.v<TextView>(R.id.tytul_alert_za).text.toString())
        a.v<Spinner>(R.id.spinner_interwaly).setSelection(1) // ania: 15, 60, 1440 minut
        // Time taken before saving, used as the lower bound for the alarm.
        val od = System.currentTimeMillis()
        zapisz(a)
        val w = naSerwerze("Wyjąć pranie")
        assertTrue(w.bezTerminu)
        val p = przypomnienia(w.id).single()
        assertEquals("absolutne", p.tryb)
        val alarm = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(p.dataAlarmu!!)!!.time
        // With index 1 (60 minutes), the alarm should be about od + 3,600,000 ms; the ±1 minute
        // window allows for the time the save takes.
        assertTrue(alarm - od in 59 * 60_000L..61 * 60_000L)
    }

    @Test fun `prywatne albo wspólne`() {
        val a = zGlownego()
        val przelacznik = a.v<CompoundButton>(R.id.switch_widocznosc)
        // The two buttons set the visibility switch both ways.
        a.v<View>(R.id.btn_wspolne_widocznosc).performClick()
        assertTrue(przelacznik.isChecked)
        a.v<View>(R.id.btn_prywatne).performClick()
        assertFalse(przelacznik.isChecked)
        a.v<View>(R.id.btn_wspolne_widocznosc).performClick()
        a.wpisz(R.id.e_tekst, "Kino w piątek")
        zapisz(a)
        assertEquals("wspolne", naSerwerze("Kino w piątek").widocznosc)
    }

    @Test fun `przypomnienie przed terminem`() {
        val a = zGlownego()
        a.wpisz(R.id.e_tekst, "Spotkanie")
        a.wpisz(R.id.e_data, "2030-05-06")
        a.wpisz(R.id.e_godzina, "10:00")
        a.v<View>(R.id.switch_alert_przed).performClick()
        // With a date and an hour, the reminder counts back from the start time.
        assertEquals("Przypomnij przed terminem:", a.v<TextView>(R.id.tytul_alert_za).text.toString())
        a.v<Spinner>(R.id.spinner_interwaly).setSelection(1)
        zapisz(a)
        val p = przypomnienia(naSerwerze("Spotkanie").id).single()
        assertEquals("przed", p.tryb)
        // Index 1 of the interval spinner is stored as 60 minutes in "przed" mode.
        assertEquals(60, p.minutyPrzed)
    }

    @Test fun `cykliczne według reguły albo co X dni`() {
        zaloguj()
        val a = zWidzetu()
        a.wpisz(R.id.e_tekst, "Siłownia")
        a.wpisz(R.id.e_data, "2030-05-06")
        // A recurring event needs a date, which is why one is filled in first.
        a.v<View>(R.id.switch_cykliczne).performClick()
        a.v<Spinner>(R.id.spinner_reguly).setSelection(1) // co tydzień
        zapisz(a)
        val b = zWidzetu()
        b.wpisz(R.id.e_tekst, "Leki")
        b.wpisz(R.id.e_data, "2030-05-06")
        b.v<View>(R.id.switch_cykliczne).performClick()
        // Index 1 of the cycle spinner is the every-X-days mode, which reads its count from
        // e_co_x_dni.
        b.v<Spinner>(R.id.spinner_cykl).setSelection(1)
        b.wpisz(R.id.e_co_x_dni, "3")
        zapisz(b)
        for ((tytul, jednostka, liczba) in listOf(Triple("Siłownia", "tydzien", 1), Triple("Leki", "dzien", 3))) {
            val w = naSerwerze(tytul)
            // Both kinds of recurrence are stored with type 2 and a JSON config holding a unit and
            // a count.
            assertEquals(2, w.typPowtarzalnosciId)
            val k = JSONObject(w.powtarzalnoscKonfig!!)
            assertEquals(jednostka to liczba, k.getString("jednostka") to k.getInt("liczba"))
        }
    }

    @Test fun `edycja wczytuje wydarzenie i zapisuje zmiany`() {
        zaloguj()
        val przed = naSerwerze("Podlać kwiaty") // co 3 dni
        val a = zWidzetu(przed.id)
        // Edit mode fills the fields only after the event has loaded.
        czekaj { a.v<EditText>(R.id.e_tekst).text.isNotEmpty() }
        assertEquals("Edytuj zadanie", a.v<TextView>(R.id.tytul_ekranu).text.toString())
        assertEquals("Podlać kwiaty", a.v<EditText>(R.id.e_tekst).text.toString())
        assertEquals(przed.dataStart, a.v<EditText>(R.id.e_data).text.toString())
        assertTrue(a.v<CompoundButton>(R.id.switch_cykliczne).isChecked)
        // The loaded every-3-days cycle selects cycle mode 1 and puts 3 in the days field.
        assertEquals(1, a.v<Spinner>(R.id.spinner_cykl).selectedItemPosition)
        assertEquals("3", a.v<EditText>(R.id.e_co_x_dni).text.toString())
        a.wpisz(R.id.e_tekst, "Podlać storczyki")
        zapisz(a)
        val po = runBlocking { (ApiKlient.pobierzWydarzenie(ctx, przed.id) as Wynik.Ok).dane }
        assertEquals("Podlać storczyki", po.tytul)
        // Only the title changes; the date and the cycle stay as they were.
        assertEquals(przed.dataStart, po.dataStart)
        assertEquals(3, JSONObject(po.powtarzalnoscKonfig!!).getInt("liczba"))
    }

    @Test fun `edycja zachowuje nieruszony cykl nieregularny, bez wczytania zamyka ekran`() {
        zaloguj()
        val id = naSerwerze("Wizyta u dentysty").id
        // Gives the event an irregular cycle directly through the API.
        runBlocking { ApiKlient.ustawCyklNieregularny(ctx, id, listOf("2031-01-10" to "08:00", "2031-03-10" to "10:00")) }
        val przed = runBlocking { (ApiKlient.pobierzWydarzenie(ctx, id) as Wynik.Ok).dane }
        val a = zWidzetu(id)
        czekaj { a.v<EditText>(R.id.e_tekst).text.isNotEmpty() }
        a.wpisz(R.id.e_tekst, "Wizyta u ortodonty")
        zapisz(a)
        val po = runBlocking { (ApiKlient.pobierzWydarzenie(ctx, id) as Wynik.Ok).dane }
        // The irregular cycle, type 3, keeps its config after an edit that touches only the title.
        assertEquals(3 to przed.powtarzalnoscKonfig, po.typPowtarzalnosciId to po.powtarzalnoscKonfig)
        // Points the API at a port where nothing listens, so loading the event fails.
        System.setProperty("planer.api", "http://127.0.0.1:1")
        val b = zWidzetu(id)
        czekaj { b.isFinishing }
        // A failed load shows a toast and closes the screen.
        assertEquals("Nie udało się wczytać wydarzenia", ShadowToast.getTextOfLatestToast())
    }

    @Test fun `odmawia pustej treści i cyklu bez daty, pokazuje błąd serwera`() {
        val a = zGlownego()
        val zapisz = a.v<View>(R.id.btn_zapisz)
        zapisz.performClick()
        // Empty text is refused before any request.
        assertEquals("Wpisz treść", ShadowToast.getTextOfLatestToast())
        a.wpisz(R.id.e_tekst, "Coś")
        a.v<View>(R.id.switch_cykliczne).performClick()
        zapisz.performClick()
        // A cycle without a date is refused on the device as well.
        assertEquals("Wydarzenie cykliczne wymaga daty i reguły", ShadowToast.getTextOfLatestToast())
        a.v<View>(R.id.switch_cykliczne).performClick()
        // An impossible date gets past the screen's checks and is refused by the server.
        a.wpisz(R.id.e_data, "2030-13-45")
        zapisz.performClick()
        // The button is enabled again once the request has returned.
        czekaj { zapisz.isEnabled }
        assertEquals("Błąd: HTTP 400", ShadowToast.getTextOfLatestToast())
        // After a server error the screen stays open.
        assertFalse(a.isFinishing)
    }

    @Test fun `anuluj zamyka, przejdź do aplikacji otwiera ekran główny`() {
        zaloguj()
        val a = zWidzetu()
        // Cancel finishes at once, with no request.
        a.v<View>(R.id.btn_anuluj).performClick()
        assertTrue(a.isFinishing)
        val b = zWidzetu()
        // This button starts MainActivity and closes the add screen.
        b.v<View>(R.id.btn_przejdz_do_aplikacji).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        assertTrue(b.isFinishing)
    }
}

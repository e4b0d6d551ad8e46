/*
 * Robolectric tests that drive MainActivity against the server started by SerwerTestowy, reaching
 * the screen the way the app does: a session is stored with zaloguj, then LoginActivity forwards
 * to MainActivity. The helpers find views by their visible text or by an EditText hint, click the
 * nearest clickable ancestor, and pick items from the row action dialog. Results are checked on
 * screen and also read back from the server through ApiKlient with runBlocking, which proves that
 * a UI action was saved. Offline cases point the planer.api property at an unreachable address
 * partway through a test, and the rule's after() clears it again. All waiting goes through czekaj,
 * because replies arrive on other threads and only show up once the main looper runs.
 */
package pl.prirotia.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MainActivityTest {
    /**
     * The rule starts a fresh server for each test and sets planer.api, so every test begins from
     * the same data no matter what earlier tests changed.
     */
    @get:Rule val serwer = SerwerTestowy()

    @Before fun przygotuj() {
        // Opening MainActivity enqueues a periodic sync, so this puts a test WorkManager in place
        // whose queue a test can then query.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
    }

    // ---------- pomocnicze ----------

    /** Start jak w aplikacji: LoginActivity z sesją przekazuje do MainActivity. */
    private fun kontroler(): ActivityController<MainActivity> {
        // LoginActivity forwards only when a session exists, so callers must run zaloguj first;
        // the assertion below fails early if it did not forward.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val i = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, i.component?.className)
        // The intent LoginActivity produced is passed on unchanged, so MainActivity receives
        // whatever extras login forwards.
        return Robolectric.buildActivity(MainActivity::class.java, i).setup()
    }

    /**
     * The wait for a known title means the first load has finished before the test goes on; pass
     * another title when the opening tab would not show the default one.
     */
    private fun otworz(czekajNa: String = "Zakupy na weekend"): MainActivity =
        kontroler().get().also { a -> czekaj { widac(a, czekajNa) } }

    /**
     * Later ApiKlient calls then fail to connect, which the screen treats as having no network.
     */
    private fun offline() = System.setProperty("planer.api", "http://127.0.0.1:1")

    /**
     * Depth-first search that returns the first match; hidden subtrees are skipped. An EditText
     * matches only by its exact hint, and any other TextView matches by substring. The EditText
     * branch must stay above the TextView branch, because EditText is a TextView and its typed
     * text would otherwise match.
     */
    private fun znajdz(v: View, tekst: String): View? = when {
        !v.isShown -> null
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { znajdz(v.getChildAt(it), tekst) }
        v is EditText -> v.takeIf { tekst == it.hint?.toString() }
        v is TextView && tekst in v.text -> v
        else -> null
    }

    private fun kliknij(a: Activity, tekst: String) {
        var v: View = znajdz(a.window.decorView, tekst) ?: throw AssertionError("nie widać: $tekst")
        // Klik trafia w cały wiersz listy, jeśli tekst w nim leży.
        while (v.parent !is RecyclerView && v.parent is View && !v.hasOnClickListeners()) v = v.parent as View
        // The climb stops at a view with a listener, at a direct child of a RecyclerView (the
        // row), or at the decor view, whose parent is not a View.
        v.performClick()
    }

    /**
     * Clicking a row opens an AlertDialog list. The position picks an item from it, and what each
     * position does is what the tests assert: for example 0, 1 and 7 queue oznaczZrobione, snooze
     * and usun in the offline test.
     */
    private fun akcja(a: Activity, tytul: String, pozycja: Int) {
        kliknij(a, tytul)
        czekaj { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, pozycja, pozycja.toLong())
    }

    /**
     * The cast to Wynik.Ok makes the test fail right away if the server call returns an error.
     */
    private fun lista(widok: String = "wszystkie") =
        (runBlocking { ApiKlient.pobierzWydarzenia(ctx, widok) } as Wynik.Ok).dane.lista

    /**
     * Takes the first event with that title, so this relies on titles being unique in the data.
     */
    private fun id(tytul: String) = lista().first { it.tytul == tytul }.id

    private fun ustawienia() = (runBlocking { ApiKlient.pobierzUstawieniaUzytkownika(ctx) } as Wynik.Ok).dane

    /**
     * Reads only the most recent toast, so a check must run before another toast replaces it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * ISO yyyy-MM-dd for the device's current date, the same format the server uses for
     * data_start.
     */
    private val dzis get() = LocalDate.now().toString()

    // ---------- start ----------

    @Test fun `bez sesji przechodzi do logowania`() {
        // Without a session, MainActivity starts LoginActivity itself and finishes.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test fun `z sesja pokazuje imie i zakladke z ustawienia domyslny_widok`() {
        zaloguj()
        // The setting is saved on the server before the screen opens, so the starting tab has to
        // come from the server's settings.
        runBlocking { ApiKlient.zapiszUstawienieSerwer(ctx, "domyslny_widok", "dzis") }
        val a = otworz()
        assertEquals("Ania", a.binding.tytulUsera.text.toString())
        assertEquals("dzis", a.aktualnyWidok)
        // The event is expected to be missing from the dzis tab, which shows that this tab really
        // filtered the list.
        assertFalse(widac(a, "Wizyta u dentysty"))
    }

    @Test fun `planuje cykliczna synchronizacje`() {
        zaloguj()
        otworz()
        val prace = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("zadania_sync_cykl").get()
        // single() also asserts that exactly one periodic sync is enqueued under the unique name.
        assertEquals(WorkInfo.State.ENQUEUED, prace.single().state)
    }

    // ---------- lista ----------

    @Test fun `zakladki pokazuja swoje wydarzenia, pusta zakladka tekst Brak wydarzen`() {
        zaloguj()
        val a = otworz()
        a.binding.tabWspolne.performClick()
        czekaj { widac(a, "Przegląd samochodu") && !widac(a, "Zakupy na weekend") }
        a.binding.tabArchiwum.performClick()
        // The archive tab is expected to be empty in the seed data, so the empty-state text
        // replaces the list.
        czekaj { a.binding.pusto.isShown && !widac(a, "Przegląd samochodu") }
        assertEquals("Brak wydarzeń", a.binding.pusto.text.toString())
    }

    @Test fun `filtr widocznosci`() {
        zaloguj()
        val a = otworz("Przegląd samochodu")
        a.binding.btnFiltry.performClick()
        assertTrue(a.binding.kontenerFiltrWidocznosc.isShown)
        a.binding.btnFiltrPrywatne.performClick()
        czekaj { !widac(a, "Przegląd samochodu") && widac(a, "Zakupy na weekend") }
        a.binding.btnFiltrWspolne.performClick()
        czekaj { widac(a, "Przegląd samochodu") && !widac(a, "Zakupy na weekend") }
    }

    @Test fun `przeciagniecie odswieza liste`() {
        zaloguj()
        val a = otworz()
        runBlocking { ApiKlient.dodajStrukturalnie(ctx, "Nowe z serwera", dzis, null, "prywatne") }
        // The pull gesture is not simulated. The listener is read by reflection from
        // SwipeRefreshLayout's private mListener field and called directly, so this depends on
        // that library field name.
        val pole = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pole.get(a.binding.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        czekaj { widac(a, "Nowe z serwera") && !a.binding.swipe.isRefreshing }
    }

    @Test fun `pokaz wiecej dociaga kolejna strone`() {
        zaloguj()
        // Twenty events far in the future are added before opening. The first page shows 20 rows,
        // and Pokaż więcej brings the total to 25 and then hides itself because no more pages
        // remain.
        runBlocking { (1..20).forEach { ApiKlient.dodajStrukturalnie(ctx, "Seria %02d".format(it), "2099-01-01", null, "prywatne") } }
        val a = otworz()
        assertTrue(a.binding.btnPokazWiecej.isShown)
        assertEquals(20, a.adapter.itemCount)
        a.binding.btnPokazWiecej.performClick()
        czekaj { a.adapter.itemCount == 25 && !a.binding.btnPokazWiecej.isShown }
        // Only rows that are laid out can be found by widac, so the list scrolls to the last row
        // first.
        a.binding.lista.scrollToPosition(24)
        czekaj { widac(a, "Przeczytać książkę") }
    }

    @Test fun `bez sieci lista z cache, bez cache komunikat bledu`() {
        zaloguj()
        // With the cache still empty, the first offline open can only show the error toast.
        offline()
        val a = kontroler().get()
        czekaj { toast() == "Błąd: Brak sieci" }
        assertFalse(widac(a, "Zakupy na weekend"))
        System.setProperty("planer.api", serwer.adres)
        // An online open fills the cache, and the following offline open then has to show the list
        // from it, which otworz's wait confirms.
        otworz()
        offline()
        otworz()
    }

    // ---------- planer ----------

    @Test fun `pasek planera 1 2 3 kolumny, poprzedni nastepny dzis`() {
        zaloguj()
        val a = otworz()
        // Label for the day d days from today, in the Polish short format the planner header uses.
        val etykieta = { d: Int ->
            SimpleDateFormat("EEE d.MM", Locale("pl", "PL")).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, d) }.time)
        }
        // The Today button is hidden until a planner mode is chosen.
        assertFalse(a.binding.plannerToday.isShown)
        a.binding.plannerMode1.performClick()
        czekaj { widac(a, "Zakupy na weekend") && a.binding.plannerDateLabel.text == etykieta(0) }
        assertTrue(a.binding.plannerToday.isShown)
        assertFalse(widac(a, "Podlać kwiaty"))
        a.binding.plannerNext.performClick()
        czekaj { widac(a, "Podlać kwiaty") && a.binding.plannerDateLabel.text == etykieta(1) }
        a.binding.plannerToday.performClick()
        a.binding.plannerMode3.performClick()
        czekaj { widac(a, "Wizyta u dentysty") && a.binding.plannerDateLabel.text == "${etykieta(0)} – ${etykieta(2)}" }
        a.binding.plannerPrev.performClick()
        // From a three-day span starting today, Prev moves back by three days to cover days -3
        // through -1.
        czekaj { a.binding.plannerDateLabel.text == "${etykieta(-3)} – ${etykieta(-1)}" && !widac(a, "Zakupy na weekend") }
        a.binding.plannerMode2.performClick()
        // Switching to two columns keeps the start day, so the span becomes days -3 to -2.
        czekaj { a.binding.plannerDateLabel.text == "${etykieta(-3)} – ${etykieta(-2)}" }
        a.binding.plannerModeMonth.performClick()
        // More than 27 cells means a whole month grid has been built.
        czekaj { a.binding.kalendarzGrid.childCount > 27 }
        assertEquals("kalendarz", a.aktualnyWidok)
        a.binding.tabAktywne.performClick()
        assertFalse(a.binding.plannerDateLabel.isShown)
    }

    @Test fun `zwiniecie nocy i wieczoru zapisuje sie na serwerze`() {
        zaloguj()
        val a = otworz()
        a.binding.plannerMode1.performClick()
        // The night hours start collapsed, so no field with the 03:00 hint exists yet.
        czekaj { widac(a, "Rozwin noc") && znajdz(a.window.decorView, "03:00") == null }
        kliknij(a, "Rozwin noc")
        czekaj { widac(a, "Zwin noc") && znajdz(a.window.decorView, "03:00") != null }
        kliknij(a, "Rozwin wieczor")
        // Expanding saves "0" for each section on the server; the save is asynchronous, so the
        // test polls for it.
        czekaj { ustawienia()["planner_zwinieta_noc"] == "0" && ustawienia()["planner_zwiniety_wieczor"] == "0" }
        kliknij(a, "Zwin noc")
        czekaj { ustawienia()["planner_zwinieta_noc"] == "1" && widac(a, "Rozwin noc") }
    }

    @Test fun `szybkie dodanie w godzinie planera, bez sieci do kolejki`() {
        zaloguj()
        val a = otworz()
        a.binding.plannerMode1.performClick()
        czekaj { znajdz(a.window.decorView, "10:00") != null }
        // The hour's quick-add field is found by its hint, and IME_ACTION_DONE submits it the way
        // the keyboard would.
        fun wpisz(godz: String, tytul: String) = (znajdz(a.window.decorView, godz) as EditText).run {
            setText(tytul); onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        wpisz("10:00", "Spotkanie")
        czekaj { widac(a, "Spotkanie") }
        // The server keeps times with seconds, so 10:00 comes back as 10:00:00.
        assertEquals("10:00:00", lista("dzis").single { it.tytul == "Spotkanie" }.godzinaStart)
        offline()
        wpisz("11:00", "Bez sieci")
        czekaj { toast() == MSG_OFFLINE }
        // The offline add is queued as a single dodajTermin operation. Its JSON holds today's date
        // and the hour exactly as the field showed it, without seconds.
        val op = KolejkaOffline.pobierz(ctx).single()
        assertEquals("dodajTermin", op.typ)
        val p = JSONObject(op.parametry)
        assertEquals(listOf("Bez sieci", dzis, "11:00", "prywatne"),
            listOf(p.getString("tytul"), p.getString("data_start"), p.getString("godzina_start"), p.getString("widocznosc")))
    }

    // ---------- kalendarz ----------

    @Test fun `kalendarz miesieczny, zmiana miesiaca i wydarzenia wybranego dnia`() {
        zaloguj()
        val a = otworz()
        // Stand-alone Polish month name and year for the month m months from now, matching
        // tytulMiesiaca.
        val tytul = { m: Int ->
            SimpleDateFormat("LLLL yyyy", Locale("pl", "PL")).format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, m) }.time)
        }
        a.binding.tabKalendarz.performClick()
        val grid = a.binding.kalendarzGrid
        czekaj { grid.childCount > 27 && a.binding.tytulMiesiaca.text == tytul(0) }
        assertFalse(a.binding.kontenerListy.isShown)
        // Tydzień od poniedziałku: "1" stoi pod swoim dniem tygodnia.
        val komorki = (0 until grid.childCount).map { teksty(grid.getChildAt(it)).joinToString() }
        // DayOfWeek.value runs from 1 (Monday) to 7, so value - 1 is the index of day 1 when the
        // grid starts on a Monday with empty leading cells. A month starting on a Wednesday puts
        // "1" at index 2.
        assertEquals(LocalDate.now().withDayOfMonth(1).dayOfWeek.value - 1, komorki.indexOf("1"))
        // Leading cells have no text, so indexOf lands on today's cell.
        grid.getChildAt(komorki.indexOf(LocalDate.now().dayOfMonth.toString())).performClick()
        czekaj { a.binding.kalendarzTytulDnia.text == dzis && widac(a, "Zakupy na weekend") }
        a.binding.btnNextMiesiac.performClick()
        czekaj { a.binding.tytulMiesiaca.text == tytul(1) }
        a.binding.btnPrevMiesiac.performClick()
        a.binding.btnPrevMiesiac.performClick()
        // After moving one month forward, two steps back land on the previous month.
        czekaj { a.binding.tytulMiesiaca.text == tytul(-1) }
    }

    // ---------- szukanie ----------

    @Test fun `szukanie pokazuje wyniki, wyczyszczenie wraca do zakladki`() {
        zaloguj()
        val c = kontroler()
        val a = c.get().also { czekaj { widac(it, "Zakupy na weekend") } }
        a.binding.szukajInput.setText("dentyst")
        // Typing does not search at once; moving the test clock forward by 450 ms lets the delayed
        // search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        czekaj { widac(a, "Wizyta u dentysty") && !widac(a, "Zakupy na weekend") && !a.binding.swipe.isRefreshing }
        assertTrue(a.szukajAktywne)
        // Powrót ze Szczegółów (onResume, potem RESULT_OK) ponawia wyszukiwanie ze zmienionym tytułem.
        akcja(a, "Wizyta u dentysty", 8)
        val start = shadowOf(a).nextStartedActivityForResult
        // Renames the event on the server, runs one kind of return, then expects the search to run
        // again and show the new title while the other tabs' rows stay hidden.
        fun poPowrocie(tytul: String, powrot: () -> Unit) {
            runBlocking { ApiKlient.zmienTytulWydarzenia(ctx, start.intent.getIntExtra("wydarzenie_id", -1), tytul) }
            powrot()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
            czekaj { widac(a, tytul) && !widac(a, "Zakupy na weekend") && !a.binding.swipe.isRefreshing }
        }
        poPowrocie("Wizyta u dentysty o 8:00") { c.pause().resume() }
        poPowrocie("Wizyta u dentysty o 9:00") { shadowOf(a).receiveResult(start.intent, Activity.RESULT_OK, null) }
        // Choosing a tab ends the search and shows that tab's list.
        a.binding.tabWszystkie.performClick()
        czekaj { widac(a, "Zakupy na weekend") && !a.szukajAktywne }
        a.binding.szukajInput.setText("")
        czekaj { widac(a, "Zakupy na weekend") && !a.szukajAktywne }
        // A query with no matches shows the no-results text instead of an empty list.
        a.binding.szukajInput.setText("xyz")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        czekaj { widac(a, "Brak wyników dla: xyz") }
        a.binding.szukajClear.performClick()
        czekaj { widac(a, "Zakupy na weekend") && !a.binding.pusto.isShown }
        assertFalse(a.szukajAktywne)
    }

    // ---------- akcje ----------

    @Test fun `zrobione na cyklicznym pokazuje nastepna date`() {
        zaloguj()
        val a = otworz()
        akcja(a, "Podlać kwiaty", 0)
        // The seed's recurring event is expected to move four days ahead when marked done, and the
        // toast reports that date.
        val nast = LocalDate.now().plusDays(4).toString()
        czekaj { toast() == "Zrobione ✓  Następny: $nast" }
        assertEquals(nast, lista().first { it.tytul == "Podlać kwiaty" }.dataStart)
    }

    @Test fun `odlozenie presetem Jutro o 09_00`() {
        zaloguj()
        val a = otworz()
        akcja(a, "Przeczytać książkę", 4)
        // The snooze preset is saved asynchronously, so the test polls the server until the time
        // changes.
        czekaj { lista().first { it.tytul == "Przeczytać książkę" }.godzinaStart == "09:00:00" }
        assertEquals(LocalDate.now().plusDays(1).toString(), lista().first { it.tytul == "Przeczytać książkę" }.dataStart)
    }

    @Test fun `edycja otwiera DodajActivity z edytuj_id, po powrocie lista od nowa`() {
        zaloguj()
        val c = kontroler()
        val a = c.get().also { czekaj { widac(it, "Wizyta u dentysty") } }
        akcja(a, "Wizyta u dentysty", 6)
        // Starting the editor may happen after other work, so the test waits for the intent to
        // appear.
        czekaj { shadowOf(a).peekNextStartedActivity() != null }
        val i = shadowOf(a).nextStartedActivity
        assertEquals(DodajActivity::class.java.name, i.component?.className)
        assertEquals(id("Wizyta u dentysty"), i.getIntExtra("edytuj_id", -1))
        runBlocking { ApiKlient.zmienTytulWydarzenia(ctx, i.getIntExtra("edytuj_id", -1), "Wizyta u ortodonty") }
        // A pause and resume makes the screen reload, which picks up the change made on the
        // server.
        c.pause().resume()
        czekaj { widac(a, "Wizyta u ortodonty") }
    }

    @Test fun `usuniecie kasuje na serwerze i z listy`() {
        zaloguj()
        val a = otworz()
        akcja(a, "Wizyta u dentysty", 7)
        czekaj { !widac(a, "Wizyta u dentysty") && lista().none { it.tytul == "Wizyta u dentysty" } }
    }

    @Test fun `bez sieci zrobione, odlozenie i usuniecie ida do kolejki`() {
        zaloguj()
        val a = otworz()
        val id = id("Zakupy na weekend")
        offline()
        for (p in listOf(0, 1, 7)) {
            akcja(a, "Zakupy na weekend", p)
            // indexOf(p) + 1 gives the expected queue length of 1, 2 and 3 after each action. The
            // row stays visible because queued actions do not remove it locally.
            czekaj { KolejkaOffline.ileOczekuje(ctx) == listOf(0, 1, 7).indexOf(p) + 1 && widac(a, "Zakupy na weekend") }
        }
        assertEquals(MSG_OFFLINE, toast())
        val ops = KolejkaOffline.pobierz(ctx)
        assertEquals(listOf("oznaczZrobione", "snooze", "usun"), ops.map { it.typ })
        // All three operations target the same event id, taken before going offline.
        assertTrue(ops.all { JSONObject(it.parametry).getInt("id") == id })
    }

    @Test fun `blad serwera przy akcji pokazuje komunikat`() {
        zaloguj()
        val a = otworz()
        // The event is deleted behind the screen's back, so the action gets a 404 that must reach
        // the user as a toast.
        runBlocking { ApiKlient.usun(ctx, id("Zakupy na weekend")) }
        akcja(a, "Zakupy na weekend", 0)
        czekaj { toast() == "Błąd: HTTP 404" }
    }

    @Test fun `szczegoly z wydarzenie_id, RESULT_OK przeladowuje liste`() {
        zaloguj()
        val a = otworz()
        akcja(a, "Wizyta u dentysty", 8)
        val start = shadowOf(a).nextStartedActivityForResult
        assertEquals(SzczegolyActivity::class.java.name, start.intent.component?.className)
        assertEquals(id("Wizyta u dentysty"), start.intent.getIntExtra("wydarzenie_id", -1))
        runBlocking { ApiKlient.dodajStrukturalnie(ctx, "Dodane w szczegółach", dzis, null, "prywatne") }
        // Returning RESULT_OK from the details screen must reload the list, which the server-side
        // addition proves.
        shadowOf(a).receiveResult(start.intent, Activity.RESULT_OK, null)
        czekaj { widac(a, "Dodane w szczegółach") }
    }

    // ---------- banner i przyciski ----------

    @Test fun `baner zaproszenia prowadzi do ustawien`() {
        zaloguj()
        // The existing relation is ended, then the second seeded user logs in and sends an
        // invitation, and the test logs back in to see it.
        val r = (runBlocking { ApiKlient.pobierzRelacje(ctx) } as Wynik.Ok).dane.single()
        runBlocking { ApiKlient.zakonczRelacje(ctx, r.id) }
        zaloguj("tomek")
        runBlocking { ApiKlient.zaprosDoWspolpracy(ctx, "ania@example.com") }
        zaloguj()
        val c = kontroler()
        val a = c.get()
        czekaj { a.binding.bannerZaproszenie.isShown }
        assertEquals("Tomek zaprasza Cię do współpracy", a.binding.bannerTekst.text.toString())
        a.binding.bannerBtn.performClick()
        assertEquals(UstawieniaActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // Przyjęcie w Ustawieniach i nowe imię z Profilu widać po powrocie.
        runBlocking { ApiKlient.akceptujRelacje(ctx, (ApiKlient.pobierzRelacje(ctx) as Wynik.Ok).dane.single().id) }
        // The new name is stored only in the local session; resume has to read it again, and the
        // banner disappears once the invitation is accepted.
        Sesja.zapiszImie(ctx, "Anna")
        c.pause().resume()
        czekaj { !a.binding.bannerZaproszenie.isShown }
        assertEquals("Anna", a.binding.tytulUsera.text.toString())
    }

    @Test fun `przyciski dodaj czat profil ustawienia statystyki`() {
        zaloguj()
        val a = otworz()
        val cele = listOf(
            a.binding.btnDodaj to DodajActivity::class.java, a.binding.btnChat to ChatActivity::class.java,
            a.binding.btnProfil to ProfilActivity::class.java, a.binding.btnUstawienia to UstawieniaActivity::class.java,
            a.binding.tabStatystyki to StatystykiActivity::class.java,
        )
        // Each click must start exactly the mapped activity; nextStartedActivity takes the intent
        // off the queue, so each check sees only its own click.
        for ((przycisk, cel) in cele) {
            przycisk.performClick()
            assertEquals(cel.name, shadowOf(a).nextStartedActivity?.component?.className)
        }
    }

    @Test fun `pokoj_slug otwiera czat w onCreate i onNewIntent`() {
        zaloguj()
        val c = Robolectric.buildActivity(MainActivity::class.java,
            Intent(ctx, MainActivity::class.java).putExtra("pokoj_slug", "ogolny")).setup()
        val a = c.get()
        // Takes the next started intent and asserts that it opens ChatActivity.
        fun czat() = shadowOf(a).nextStartedActivity.also { assertEquals(ChatActivity::class.java.name, it.component?.className) }
        assertEquals("ogolny", czat().getStringExtra("pokoj_slug"))
        // A later intent delivered through onNewIntent must open the chat for its own slug.
        c.newIntent(Intent(ctx, MainActivity::class.java).putExtra("pokoj_slug", "prywatny-1-2"))
        assertEquals("prywatny-1-2", czat().getStringExtra("pokoj_slug"))
        a.binding.btnChat.performClick()
        // The plain chat button passes no slug, so no extra is left over from the intents above.
        assertNull(czat().getStringExtra("pokoj_slug"))
    }
}

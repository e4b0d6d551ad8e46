/*
 * Tests how SyncWorker replays KolejkaOffline. Operations enter the queue either from
 * DodajActivity saving offline or directly through kolejka(), and doWork is then run directly with
 * TestListenableWorkerBuilder. Each test checks the Result, how many queue entries remain and the
 * server state afterwards. The cases are full replay, rejected entries being dropped, a network
 * error causing retry with the queue kept, 401 clearing the session, and a cancelled run leaving
 * the unsent entries in place.
 */
package pl.prirotia.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    @get:Rule val serwer = SerwerTestowy()

    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(ctx)

    /**
     * Runs doWork synchronously outside any scheduling, so its Result can be compared directly.
     */
    private fun synchronizuj() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(ctx).build().doWork() }
    private fun bezSieci() = System.setProperty("planer.api", "http://127.0.0.1:1")
    private fun zSiecia() = System.setProperty("planer.api", serwer.adres)
    private fun kolejka(typ: String, parametry: String) = KolejkaOffline.dodaj(ctx, OperacjaOffline(typ = typ, parametry = parametry))
    private fun wydarzenie(id: Int) = runBlocking { ApiKlient.pobierzWydarzenie(ctx, id) }
    private fun lista() = runBlocking { (ApiKlient.pobierzListeWydarzen(ctx) as Wynik.Ok).dane }
    private fun id(tytul: String) = lista().single { it.tytul == tytul }.id

    /** DodajActivity (z intencji widżetu) bez sieci: wypełnia, zapisuje, czeka na komunikat offline. */
    private fun zapiszBezSieci(edytujId: Int = 0, wypelnij: DodajActivity.() -> Unit) {
        // The intent carries a widget action and URI, as if opened from the widget. With the
        // default edytuj_id of 0 the save queues an add, while an existing id queues an edytuj.
        val a = Robolectric.buildActivity(DodajActivity::class.java, Intent(ctx, DodajActivity::class.java)
            .setAction("pl.planer.WIDGET_DODAJ_3").setData(Uri.parse("planer://widget/dodaj/3"))
            .putExtra("edytuj_id", edytujId)).setup().get()
        // The rule spinner gets its adapter only once the form is ready, so filling it in earlier
        // could be overwritten.
        czekaj { a.findViewById<Spinner>(R.id.spinner_reguly).adapter != null }
        a.wypelnij()
        a.findViewById<View>(R.id.btn_zapisz).performClick()
        val info = a.findViewById<TextView>(R.id.info_tryb_offline)
        czekaj { info.visibility == View.VISIBLE }
        // The offline notice shows that the save went to the queue instead of the server.
        assertEquals(MSG_OFFLINE, info.text.toString())
    }

    private fun DodajActivity.wpisz(id: Int, tekst: String) = findViewById<EditText>(id).setText(tekst)

    @Test fun `zapisy DodajActivity bez sieci trafiają do kolejki i wracają na serwer`() {
        zaloguj()
        val kwiaty = id("Podlać kwiaty")
        bezSieci()
        zapiszBezSieci { wpisz(R.id.e_tekst, "Kupić chleb") }
        zapiszBezSieci { wpisz(R.id.e_tekst, "Zebranie"); wpisz(R.id.e_data, "2030-05-06"); wpisz(R.id.e_godzina, "10:00") }
        zapiszBezSieci { wpisz(R.id.e_tekst, "Oddzwonić"); findViewById<View>(R.id.switch_alert_przed).performClick() }
        zapiszBezSieci(kwiaty) { wpisz(R.id.e_tekst, "Podlać storczyki"); wpisz(R.id.e_data, "2030-05-07") }
        // The four saves map to four operation types: text only, with date and time, with the
        // before-alert switch and no date, and the edit. The queue keeps them in the order they
        // were saved.
        assertEquals(listOf("dodaj", "dodajTermin", "dodajBezTerminuPrzypomnienie", "edytuj"),
            KolejkaOffline.pobierz(ctx).map { it.typ })

        zSiecia()
        assertEquals(Result.success(), synchronizuj())
        // A successful replay leaves nothing in the queue.
        assertEquals(0, KolejkaOffline.ileOczekuje(ctx))
        val tytuly = lista().associateBy { it.tytul }
        assertTrue("Kupić chleb" in tytuly)
        assertEquals("2030-05-06" to "10:00:00", tytuly["Zebranie"]!!.let { it.dataStart to it.godzinaStart })
        val przyp = runBlocking { ApiKlient.pobierzPrzypomnieniaDodatkowe(ctx, tytuly["Oddzwonić"]!!.id) }
        // The reminder created for the entry without a date is expected to use absolute mode.
        assertEquals("absolutne", (przyp as Wynik.Ok).dane.single().tryb)
        assertEquals("2030-05-07", tytuly["Podlać storczyki"]!!.dataStart)
    }

    @Test fun `odtwarza snooze, usun, oznaczZrobione i termin z kolejki`() {
        zaloguj()
        val (zakupy, dentysta, kwiaty, ksiazka) =
            listOf("Zakupy na weekend", "Wizyta u dentysty", "Podlać kwiaty", "Przeczytać książkę").map(::id)
        val cel = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        // Two hours ahead, formatted with seconds the same way the server returns start times, so
        // the strings can be compared directly after replay.
        val iso = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cel.time)
        kolejka("snooze", """{"id":$dentysta,"do_iso":"$iso"}""")
        kolejka("usun", """{"id":$zakupy}""")
        kolejka("oznaczZrobione", "{\"id\":$ksiazka}")
        kolejka("termin", """{"id":$kwiaty,"data":"2030-01-02","godzina":"08:15"}""")

        assertEquals(Result.success(), synchronizuj())
        assertEquals(0, KolejkaOffline.ileOczekuje(ctx))
        val odlozone = (wydarzenie(dentysta) as Wynik.Ok).dane
        assertEquals(iso, "${odlozone.dataStart} ${odlozone.godzinaStart}")
        // The replayed delete leaves the event missing, so fetching it gives HTTP 404.
        assertEquals(Wynik.Blad<Wydarzenie>("HTTP 404"), wydarzenie(zakupy))
        assertEquals("zrobione", (wydarzenie(ksiazka) as Wynik.Ok).dane.status)
        assertEquals("2030-01-02 08:15:00", (wydarzenie(kwiaty) as Wynik.Ok).dane.let { "${it.dataStart} ${it.godzinaStart}" })
    }

    @Test fun `odrzucony wpis znika, błąd sieci ponawia, 401 czyści sesję`() {
        zaloguj()
        val dentysta = id("Wizyta u dentysty")
        val przed = (wydarzenie(dentysta) as Wynik.Ok).dane
        val dawno = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -2) }.time
        // An id the test expects the server to reject, next to a snooze into the past that should
        // also be rejected.
        kolejka("usun", """{"id":999}""")
        kolejka("snooze", """{"id":$dentysta,"do_iso":"${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dawno)}"}""")

        bezSieci()
        assertEquals(Result.retry(), synchronizuj())
        // A network failure returns retry and keeps both entries.
        assertEquals(2, KolejkaOffline.ileOczekuje(ctx))
        zSiecia()
        assertEquals(Result.success(), synchronizuj())
        assertEquals(0, KolejkaOffline.ileOczekuje(ctx))
        // Rejected entries are dropped while the run still reports success, and the event keeps
        // its earlier data.
        assertEquals(przed, (wydarzenie(dentysta) as Wynik.Ok).dane)

        kolejka("usun", """{"id":$dentysta}""")
        Sesja.zapisz(ctx, "wygasla", "ania")
        // An expired token makes the worker return retry, clear the session and keep the delete,
        // so the event still exists after logging in again.
        assertEquals(Result.retry(), synchronizuj())
        assertFalse(Sesja.czyZalogowany(ctx))
        assertEquals(1, KolejkaOffline.ileOczekuje(ctx))
        zaloguj()
        assertTrue(wydarzenie(dentysta) is Wynik.Ok)
    }

    @Test fun `przerwana synchronizacja zostawia reszte kolejki`() {
        zaloguj()
        kolejka("usun", """{"id":1}""")
        kolejka("oznaczZrobione", """{"id":2}""")
        // The first operation's answer comes after the run was cancelled (a newer sync replaced it).
        lateinit var praca: Job
        val nasluch = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler cancels the job before answering, so the reply to the first request arrives
        // after cancellation.
        nasluch.createContext("/") { r -> praca.cancel(); r.sendResponseHeaders(200, -1); r.close() }
        nasluch.start()
        try {
            System.setProperty("planer.api", "http://127.0.0.1:${nasluch.address.port}")
            runBlocking { praca = launch { TestListenableWorkerBuilder<SyncWorker>(ctx).build().doWork() } }
        } finally {
            // The listener is stopped even if the run throws, so its port is not left open for
            // later tests.
            nasluch.stop(0)
        }
        // Both entries remain, so the cancelled run removed nothing, not even the operation whose
        // reply came back 200.
        assertEquals(listOf("usun", "oznaczZrobione"), KolejkaOffline.pobierz(ctx).map { it.typ })
    }
}

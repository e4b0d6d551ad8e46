/*
 * Tests StatystykiActivity's figures against what the server returns, plus ApiKlient's snooze and
 * chat-reminder calls. The activity's views are reached through a binding created over its content
 * view, and server state is read with runBlocking calls that are cast to Wynik.Ok. Time checks
 * compare the server's "date time" strings with a local time taken just before the call.
 */
package pl.prirotia.app

import android.app.Activity
import android.view.ViewGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.prirotia.app.databinding.ActivityStatystykiBinding
import java.time.Duration
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class StatystykiApiTest {
    @get:Rule val serwer = SerwerTestowy()

    private fun statystyki(): Pair<Activity, ActivityStatystykiBinding> {
        val a = Robolectric.buildActivity(StatystykiActivity::class.java).setup().get()
        // Creates a binding over the activity's root layout so the test can read its views without
        // reaching into the activity.
        return a to ActivityStatystykiBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }
    private fun wydarzenia() = (runBlocking { ApiKlient.pobierzListeWydarzen(ctx) } as Wynik.Ok).dane
    /**
     * Server times look like "2030-01-02 08:15:00"; putting T in place of the space gives the ISO
     * form that LocalDateTime.parse accepts.
     */
    private fun czas(s: String) = LocalDateTime.parse(s.trim().replace(" ", "T"))

    @Test
    fun `statystyki pokazuja liczby serwera`() {
        zaloguj()
        val id = wydarzenia().first { it.tytul == "Przeczytać książkę" }.id
        // Marking one event done makes the expected daily, weekly and streak figures 1.
        assertTrue(runBlocking { ApiKlient.oznaczZrobione(ctx, id) } is Wynik.Ok)
        val s = (runBlocking { ApiKlient.pobierzStatystyki(ctx) } as Wynik.Ok).dane
        assertEquals(1, s.dzisZrobione)
        val (a, b) = statystyki()
        czekaj { b.txtDzis.text.toString() == "Zrobione dziś: 1" }
        assertEquals("Zrobione w tym tygodniu: 1", b.txtTydzien.text.toString())
        assertEquals("Aktywne: ${s.aktywne}", b.txtAktywne.text.toString())
        assertEquals("Zaległe: ${s.zalegle}", b.txtZalegle.text.toString())
        assertEquals("Seria (dni z rzędu): 1", b.txtStreakLiczba.text.toString())
        s.kategorie.forEach { assertTrue(widac(a, "${it.nazwa}: ${it.liczba}")) }
        assertTrue(s.kategorie.isNotEmpty())
    }

    @Test
    fun `statystyki pokazuja blad serwera`() {
        // A token the server does not accept makes the statistics call end with HTTP 401.
        Sesja.zapisz(ctx, "niewazna", "ania")
        val (_, b) = statystyki()
        czekaj { b.txtLadowanie.text.toString() == "Błąd: HTTP 401" }
        System.setProperty("planer.api", "http://127.0.0.1:1")
        val (_, bezSieci) = statystyki()
        // Without a connection, the message carries the connection exception's text, so only its
        // start is compared.
        czekaj { bezSieci.txtLadowanie.text.startsWith("Błąd: Failed to connect") }
    }

    @Test
    fun `snoozuj przesuwa tylko wskazane wydarzenie o podane minuty`() {
        zaloguj()
        val przed = wydarzenia()
        val x = przed.first { it.tytul == "Wizyta u dentysty" }
        // The time is taken before the call with nanoseconds dropped. toMinutes truncates, so a
        // start of 10:00:00 and a new time of 11:30:02 still give 90.
        val teraz = LocalDateTime.now().withNano(0)
        assertEquals(Wynik.Ok(true), runBlocking { ApiKlient.snoozuj(ctx, x.id, 90) })
        val po = wydarzenia()
        val nowy = po.first { it.id == x.id }
        assertEquals(90, Duration.between(teraz, czas("${nowy.dataStart} ${nowy.godzinaStart}")).toMinutes())
        // The other events must compare equal before and after, which shows that only the given
        // event moved.
        assertEquals(przed.filter { it.id != x.id }, po.filter { it.id != x.id })
    }

    @Test
    fun `przypomnienie wiadomosci czatu za podane minuty`() {
        zaloguj()
        val m = (runBlocking { ApiKlient.wyslijChatWiadomosc(ctx, "ogolny", "przypomnij mi") } as Wynik.Ok).dane.wiadomosc
        val teraz = LocalDateTime.now().withNano(0)
        val d = (runBlocking { ApiKlient.przypomnijChatWiadomosc(ctx, m.id, 30) } as Wynik.Ok).dane
        // The reminder time is checked the same way as the snooze, 30 minutes after the time taken
        // before the call.
        assertEquals(30, Duration.between(teraz, czas(d)).toMinutes())
    }
}

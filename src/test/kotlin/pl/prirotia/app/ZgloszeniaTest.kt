/*
 * Robolectric tests cover the ticket list, the new-ticket form and the thread screen through
 * generated view bindings, against the SerwerTestowy rule. Screens are chained: the intent one
 * activity starts is captured and used to build the next, so navigation extras are checked along
 * with content. Outcomes are confirmed both on screen and by reading them back through ApiKlient.
 * Calling zaloguj again switches accounts, so the same thread can be compared as seen by its
 * author and by "tomek".
 */
package pl.prirotia.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.prirotia.app.databinding.ActivityZgloszeniaBinding
import pl.prirotia.app.databinding.ActivityZgloszenieNoweBinding
import pl.prirotia.app.databinding.ActivityZgloszenieSzczegolyBinding

@RunWith(RobolectricTestRunner::class)
class ZgloszeniaTest {
    @get:Rule val serwer = SerwerTestowy()

    /**
     * The first child of android.R.id.content is the inflated layout root, which the generated
     * binding's bind() expects.
     */
    private fun korzen(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private fun nastepna(a: Activity): Intent {
        // Activity starts can follow asynchronous work, so this waits until one is queued and then
        // removes it with nextStartedActivity.
        czekaj { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }
    /**
     * Returns the activity for text searches and the binding for direct field access.
     */
    private fun watek(i: Intent): Pair<Activity, ActivityZgloszenieSzczegolyBinding> {
        val a = Robolectric.buildActivity(ZgloszenieSzczegolyActivity::class.java, i).setup().get()
        return a to ActivityZgloszenieSzczegolyBinding.bind(korzen(a))
    }
    private fun watek(id: Int) = watek(Intent(ctx, ZgloszenieSzczegolyActivity::class.java).putExtra("id", id))
    /**
     * Creates a ticket through the API, bypassing the UI; the cast fails unless the call returns
     * Wynik.Ok, whose data is the new id passed as the "id" extra.
     */
    private fun nowe(): Int = (runBlocking { ApiKlient.utworzZgloszenie(ctx, "Ciemny motyw", "propozycja", "Proszę o ciemny motyw") } as Wynik.Ok).dane

    @Test
    fun `nowe zgloszenie z listy laduje w watku`() {
        zaloguj()
        val lista = Robolectric.buildActivity(ZgloszeniaActivity::class.java).setup().get()
        val bl = ActivityZgloszeniaBinding.bind(korzen(lista))
        // The empty-state view appearing shows that the first load has finished with no tickets.
        czekaj { bl.txtPusto.visibility == View.VISIBLE }
        bl.btnNowe.performClick()
        val form = Robolectric.buildActivity(ZgloszenieNoweActivity::class.java, nastepna(lista)).setup().get()
        val bf = ActivityZgloszenieNoweBinding.bind(korzen(form))
        bf.btnTypPropozycja.performClick()
        bf.eTytul.setText("Ciemny motyw")
        bf.eTresc.setText("Proszę o ciemny motyw")
        bf.btnWyslij.performClick()
        val i = nastepna(form)
        assertEquals(ZgloszenieSzczegolyActivity::class.java.name, i.component!!.className)
        assertTrue(form.isFinishing)
        val (a, b) = watek(i)
        czekaj { widac(a, "Proszę o ciemny motyw") }
        assertEquals("Ciemny motyw", b.tytul.text.toString())
        // The meta line shows the type label, then the author; for the default login the author
        // shown is "Ania".
        assertTrue(b.meta.text.startsWith("Propozycja · Od: Ania"))
        assertEquals("Nowe", b.status.text.toString())
        // For this account both the status section and the AI checkbox are hidden.
        assertEquals(View.GONE, b.sekcjaStatus.visibility)
        assertEquals(View.GONE, b.cbJakoAi.visibility)
    }

    @Test
    fun `formularz odrzuca pusty tytul i opis`() {
        zaloguj()
        val form = Robolectric.buildActivity(ZgloszenieNoweActivity::class.java).setup().get()
        val bf = ActivityZgloszenieNoweBinding.bind(korzen(form))
        bf.eTresc.setText("Coś nie działa")
        bf.btnWyslij.performClick()
        // The title is validated first, so an empty title is reported even when a description is
        // present.
        assertEquals("Wpisz krótki tytuł", bf.komunikat.text.toString())
        bf.eTytul.setText("Błąd")
        // Whitespace-only content counts as empty.
        bf.eTresc.setText("  ")
        bf.btnWyslij.performClick()
        assertEquals("Opisz, czego dotyczy zgłoszenie", bf.komunikat.text.toString())
        // Neither rejected attempt reached the server.
        assertTrue((runBlocking { ApiKlient.pobierzZgloszenia(ctx) } as Wynik.Ok).dane.lista.isEmpty())
    }

    @Test
    fun `lista otwiera watek i odpowiedz trafia do watku`() {
        zaloguj()
        val id = nowe()
        val lista = Robolectric.buildActivity(ZgloszeniaActivity::class.java).setup().get()
        val bl = ActivityZgloszeniaBinding.bind(korzen(lista))
        czekaj { bl.lista.childCount == 1 }
        assertTrue(widac(lista, "Ciemny motyw"))
        assertTrue(widac(lista, "Propozycja · 1 wpis"))
        bl.lista.getChildAt(0).performClick()
        val i = nastepna(lista)
        assertEquals(id, i.getIntExtra("id", 0))
        val (a, b) = watek(i)
        czekaj { widac(a, "Proszę o ciemny motyw") }
        b.btnDodajWpis.performClick()
        // An empty entry is rejected with a toast and is not sent.
        assertEquals("Wpisz treść", ShadowToast.getTextOfLatestToast())
        b.eWpis.setText("Najlepiej automatycznie wieczorem")
        b.btnDodajWpis.performClick()
        // The input is cleared only after the entry has been posted and shown.
        czekaj { b.eWpis.text.isEmpty() && widac(a, "Najlepiej automatycznie wieczorem") }
        val w = (runBlocking { ApiKlient.pobierzZgloszenie(ctx, id) } as Wynik.Ok).dane.wpisy
        assertEquals(listOf("Proszę o ciemny motyw", "Najlepiej automatycznie wieczorem"), w.map { it.tresc })
    }

    @Test
    fun `admin zmienia status i dodaje wpis AI`() {
        zaloguj()
        val id = nowe()
        // Switching to "tomek" after creating the ticket as the default user shows that account
        // the status section and the label "Twoja odpowiedź:".
        zaloguj("tomek")
        val (a, b) = watek(id)
        czekaj { b.sekcjaStatus.visibility == View.VISIBLE }
        assertEquals("Twoja odpowiedź:", b.etykietaWpis.text.toString())
        b.btnStatusRozwiazane.performClick()
        czekaj { b.status.text.toString() == "Rozwiązane" }
        b.cbJakoAi.isChecked = true
        b.eWpis.setText("Dodamy w następnej wersji")
        b.btnDodajWpis.performClick()
        // An entry posted with cbJakoAi checked is rendered with a "Koszt:" line and an "AI · "
        // author label.
        czekaj { widac(a, "Koszt:") }
        assertTrue(widac(a, "AI · "))
        val z = (runBlocking { ApiKlient.pobierzZgloszenie(ctx, id) } as Wynik.Ok).dane
        // The stored status code is "rozwiazane", while the screen shows "Rozwiązane".
        assertEquals("rozwiazane", z.status)
        assertEquals("ai", z.wpisy.last().autorTyp)
        assertEquals("Dodamy w następnej wersji", z.wpisy.last().tresc)
    }
}

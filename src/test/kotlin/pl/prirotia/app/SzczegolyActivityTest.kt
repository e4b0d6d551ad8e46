/*
 * Drives SzczegolyActivity under Robolectric against the test server rule. Each test opens the
 * screen for one event id, taps its views and dialogs, then checks both the screen and the server
 * state read back through ApiKlient. Setup installs the test WorkManager and logs in before every
 * test, so each test starts as the same user. The helpers chain together: otworz waits for the
 * title, po returns the newly shown AlertDialog, and wybierz and klik act on it, while pola and
 * tekst find its fields and labels by walking the view tree. Offline tests point the "planer.api"
 * property at an unreachable port and restore serwer.adres before reading from the server.
 */
package pl.prirotia.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/** The details screen of one event (extra "wydarzenie_id"), against the stub server, as ania. */
@RunWith(RobolectricTestRunner::class)
class SzczegolyActivityTest {
    /**
     * A fresh server rule per test; its adres is what the offline tests put back into "planer.api"
     * before checking server state.
     */
    @get:Rule val serwer = SerwerTestowy()

    @Before fun przygotuj() {
        // The test WorkManager goes in before anything enqueues, so the offline test can find the
        // "zadania_sync" unique work in it afterwards.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        zaloguj()
    }

    // ----- helpers -----

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume with the "wydarzenie_id" extra
     * set.
     */
    private fun otworz(id: Int): SzczegolyActivity {
        val a = Robolectric.buildActivity(SzczegolyActivity::class.java,
            Intent(ctx, SzczegolyActivity::class.java).putExtra("wydarzenie_id", id)).setup().get()
        // The title is the first field filled once the event loads, so a non-empty title is the
        // only sign of readiness waited for here; other sections may still be loading.
        czekaj { a.binding.txtTytul.text.isNotEmpty() }
        return a
    }

    /** Runs [akcja] and returns the dialog it opens (waiting for one opened after a network call). */
    private fun po(akcja: () -> Unit): AlertDialog {
        // The dialog shown before the action is remembered so the wait below accepts only a
        // different one.
        val przed = ShadowDialog.getLatestDialog()
        akcja(); idle()
        // Identity is compared because getLatestDialog keeps returning the previous dialog until
        // the action's dialog appears, often after a network reply. Nesting, as in po { wybierz(po
        // { ... }, 0) }, returns the second dialog opened by picking in the first.
        czekaj { ShadowDialog.getLatestDialog().let { it != null && it !== przed && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun wybierz(d: AlertDialog, i: Int) {
        // A real item view is built through the adapter and clicked at position i with id i, so
        // the dialog's item listener runs as it would for a tap.
        d.listView.performItemClick(d.listView.adapter.getView(i, null, d.listView), i, i.toLong()); idle()
    }

    /**
     * przycisk is one of BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; idling lets the click
     * handler and any dismissal finish.
     */
    private fun klik(d: AlertDialog, przycisk: Int) { d.getButton(przycisk).performClick(); idle() }

    /**
     * Depth-first, parent before children, in child-index order, so for a dialog holding a date
     * field then a time field the list is [date, time]; the tests index into it by that order.
     */
    private fun <T : View> widoki(v: View, klasa: Class<T>): List<T> =
        (if (klasa.isInstance(v)) listOf(klasa.cast(v)!!) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { widoki(v.getChildAt(it), klasa) } else emptyList())

    private fun pola(d: Dialog) = widoki(d.window!!.decorView, EditText::class.java)

    /**
     * first throws when no TextView has exactly this text, so calls whose result is ignored work
     * as assertions that the label is shown.
     */
    private fun tekst(d: Dialog, t: String) = widoki(d.window!!.decorView, TextView::class.java).first { it.text.toString() == t }

    /** Fills the "yyyy-MM-dd" / "HH:mm" dialog and confirms it. */
    private fun podajTermin(d: AlertDialog, data: String, godz: String) {
        // Field 0 is taken as the date and field 1 as the time.
        pola(d)[0].setText(data); pola(d)[1].setText(godz); klik(d, BUTTON_POSITIVE)
    }

    /**
     * Null when no toast has been shown in this test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * A Wynik.Blad result fails the cast and so fails the test with a ClassCastException.
     */
    private fun <T> ok(w: Wynik<T>): T = (w as Wynik.Ok).dane
    private fun wydarzenie(id: Int) = ok(runBlocking { ApiKlient.pobierzWydarzenie(ctx, id) })
    private fun komentarze(id: Int) = ok(runBlocking { ApiKlient.pobierzKomentarze(ctx, id) })

    // ----- jobs -----

    @Test fun `pokazuje wydarzenie z autorem, komentarzami, przypomnieniami i udostepnieniami`() {
        // Seeded through the API before the screen opens: a comment, an extra reminder 15 minutes
        // before, sharing with user id 2, and a done mark, so all of them arrive with the first
        // load.
        runBlocking {
            ApiKlient.dodajKomentarz(ctx, 1, "Kupić mleko")
            ApiKlient.dodajPrzypomnienieDodatkowe(ctx, 1, "przed", 15)
            ApiKlient.udostepnij(ctx, 1, 2)
            ApiKlient.oznaczZrobione(ctx, 1)
        }
        val a = otworz(1)
        // Comments, reminders and sharing load separately from the title, so the test waits for
        // all three before asserting.
        czekaj { widac(a, "Kupić mleko") && widac(a, "przed 15 min") && a.binding.btnWspolpraca.text == "Udostępniono: Tomek" }
        val b = a.binding
        assertEquals("Zakupy na weekend", b.txtTytul.text.toString())
        // The seeded event is due today at 17:30.
        assertEquals("Termin: ${LocalDate.now()} 17:30", b.txtTermin.text.toString())
        assertEquals("Autor: Ania", b.txtAutor.text.toString())
        assertTrue(b.txtUtworzono.text.startsWith("Utworzono: ${LocalDate.now()}"))
        // Only the start is checked, since the rest of the line depends on when the event was
        // marked done.
        assertTrue(b.txtZrobionePrzez.isShown && b.txtZrobionePrzez.text.startsWith("Zrobione przez: Ania 20"))
        // A done event shows restore instead of done, and the seeded comment hides the
        // empty-comments label.
        assertTrue(b.btnPrzywroc.isShown && !b.btnZrobione.isShown && !b.txtBrakKomentarzy.isShown)
    }

    @Test fun `zmienia tytul po dotknieciu`() {
        val a = otworz(1)
        // Tapping the title opens an edit dialog with the title in its first field.
        val d = po { a.binding.txtTytul.performClick() }
        pola(d)[0].setText("Zakupy na niedzielę")
        klik(d, BUTTON_POSITIVE)
        // The dialog closes only after the save, so the checks below see the saved title.
        czekaj { !d.isShowing }
        assertEquals("Zakupy na niedzielę", a.binding.txtTytul.text.toString())
        assertEquals("Zakupy na niedzielę", wydarzenie(1).tytul)
        // RESULT_OK tells the caller that the event changed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test fun `termin jednorazowy konczy cykl`() {
        val a = otworz(3)
        // Item 0 of the schedule-type list opens the date and time dialog directly.
        podajTermin(po { wybierz(po { a.binding.btnDodajTermin.performClick() }, 0) }, "2031-05-06", "10:30")
        czekaj { a.binding.txtTermin.text == "Termin: 2031-05-06 10:30" }
        assertEquals("Termin ustawiony ✓", toast())
        val w = wydarzenie(3)
        // The server keeps seconds, so "10:30" is read back as "10:30:00"; type id 1 is what this
        // one-time choice stores.
        assertEquals(listOf("2031-05-06", "10:30:00", 1), listOf(w.dataStart, w.godzinaStart, w.typPowtarzalnosciId))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test fun `termin regularny z regul uzytkownika`() {
        val a = otworz(4)
        // Item 1 opens a second list built from the user's own recurrence rules.
        val reguly = po { wybierz(po { a.binding.btnDodajTermin.performClick() }, 1) }
        assertEquals("co tydzień", reguly.listView.adapter.getItem(1))
        // Picking "co tydzień" leads to the same date and time dialog as the one-time path.
        podajTermin(po { wybierz(reguly, 1) }, "2031-05-06", "09:00")
        czekaj { toast() == "Cykl ustawiony ✓" && a.binding.txtTermin.text == "Termin: 2031-05-06 09:00" }
        val w = wydarzenie(4)
        assertEquals(2, w.typPowtarzalnosciId)
        // The chosen rule is stored as this JSON text, compared character for character.
        assertEquals("""{"jednostka": "tydzien", "liczba": 1}""", w.powtarzalnoscKonfig)
    }

    @Test fun `termin nieregularny z usunieciem srodkowej daty`() {
        val a = otworz(4)
        // Item 2 opens the irregular dialog, which stays open while the neutral button adds dates
        // through nested date and time dialogs.
        val d = po { wybierz(po { a.binding.btnDodajTermin.performClick() }, 2) }
        listOf("2031-01-10" to "08:00", "2031-02-10" to "09:00", "2031-03-10" to "10:00").forEach { (data, godz) ->
            podajTermin(po { klik(d, BUTTON_NEUTRAL) }, data, godz)
        }
        // The date list is found by shape: a LinearLayout with exactly three horizontal
        // LinearLayout rows, each holding a label at child 0 and a remove control at child 1.
        val lista = widoki(d.window!!.decorView, LinearLayout::class.java).first { l ->
            l.childCount == 3 && (0 until 3).all { (l.getChildAt(it) as? LinearLayout)?.orientation == LinearLayout.HORIZONTAL }
        }
        (lista.getChildAt(1) as LinearLayout).getChildAt(1).performClick()
        // After removing row 1, the first and third dates remain in their original order.
        assertEquals(listOf("2031-01-10 08:00", "2031-03-10 10:00"), (0 until lista.childCount).map {
            ((lista.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text.toString() })
        klik(d, BUTTON_POSITIVE)
        // The toast counts the saved dates, and the screen shows the first remaining one.
        czekaj { toast() == "Zapisano 2 dat ✓" && a.binding.txtTermin.text == "Termin: 2031-01-10 08:00" }
        val w = wydarzenie(4)
        assertEquals(3, w.typPowtarzalnosciId)
        // Only date presence is checked, so the exact layout of the config JSON is free.
        assertTrue("2031-01-10" in w.powtarzalnoscKonfig!! && "2031-03-10" in w.powtarzalnoscKonfig!!
            && "2031-02-10" !in w.powtarzalnoscKonfig!!)
    }

    @Test fun `przypomnienia dodatkowe przed i za oraz usuwanie`() {
        val a = otworz(1)
        val k = a.binding.kontenerPrzypomnienia
        val przed = po { a.binding.btnPrzypomnijPrzed.performClick() }
        // The "before" picker offers the user's intervals, the three seeded ones here.
        assertEquals(listOf("15 min", "1 godz.", "1 dni"), (0 until 3).map { przed.listView.adapter.getItem(it) })
        wybierz(przed, 1)
        czekaj { widac(a, "przed 1 godz.") }
        assertEquals("Przypomnienie dodane ✓", toast())
        // Item 0 of the "after" picker adds a second reminder, so the container ends with two
        // rows.
        wybierz(po { a.binding.btnPrzypomnijZa.performClick() }, 0)
        czekaj { k.childCount == 2 }
        (k.getChildAt(0) as LinearLayout).getChildAt(1).performClick()
        czekaj { k.childCount == 1 && !widac(a, "przed 1 godz.") }
        val zostalo = ok(runBlocking { ApiKlient.pobierzPrzypomnieniaDodatkowe(ctx, 1) })
        assertEquals(listOf("za"), zostalo.map { it.tryb })
        // The remaining reminder is shown by its computed alarm time as the server returns it.
        assertTrue(widac(a, zostalo[0].dataAlarmu!!))
    }

    @Test fun `zrobione i przywrocenie ustawiaja wynik i odswiezaja widgety`() {
        val a = otworz(1)
        // Only the broadcasts are checked: Robolectric would hand them to every widget receiver, whatever the component.
        shadowOf(ctx as Application).registeredReceivers.map { it.broadcastReceiver }
            .filterIsInstance<AppWidgetProvider>().forEach { ctx.unregisterReceiver(it) }
        val widgety = shadowOf(AppWidgetManager.getInstance(a))
        // Binding ids 11 and 12 to the two widget classes lets the broadcasts be matched per class
        // below.
        widgety.bindAppWidgetId(11, ComponentName(a, WidgetDzis::class.java))
        widgety.bindAppWidgetId(12, ComponentName(a, WidgetPojedyncze::class.java))
        a.binding.btnZrobione.performClick()
        czekaj { a.binding.btnPrzywroc.isShown }
        assertEquals("Zrobione ✓", toast())
        assertEquals("zrobione", wydarzenie(1).status)
        assertTrue(a.binding.txtZrobionePrzez.text.startsWith("Zrobione przez: Ania"))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Every APPWIDGET_UPDATE broadcast becomes a pair of target class and widget ids;
        // containsAll allows extra broadcasts as long as each class got its own id.
        val odswiezone = shadowOf(ctx as Application).broadcastIntents
            .filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
            .map { it.component?.className to it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.toList() }
        assertTrue(odswiezone.containsAll(listOf(WidgetDzis::class.java.name to listOf(11),
            WidgetPojedyncze::class.java.name to listOf(12))))
        a.binding.btnPrzywroc.performClick()
        czekaj { a.binding.btnZrobione.isShown }
        assertEquals("Przywrócono ✓", toast())
        assertEquals("aktywne", wydarzenie(1).status)
    }

    @Test fun `odklada do presetu i do wybranej daty`() {
        val a = otworz(2)
        val d = po { a.binding.btnSnooze.performClick() }
        (tekst(d, "Za 1 godzinę").parent.parent as View).performClick()
        // A snooze closes the screen.
        czekaj { a.isFinishing }
        assertEquals("Odłożono ✓", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val w = wydarzenie(2)
        val kiedy = LocalDateTime.parse("${w.dataStart}T${w.godzinaStart}")
        // A tolerance of two minutes covers the time between the click and this check: if now is
        // 12:00 the target is 13:00, and anything from 12:58 to 13:02 passes.
        assertTrue(Duration.between(LocalDateTime.now().plusMinutes(60), kiedy).abs() < Duration.ofMinutes(2))

        val b = otworz(2)
        // The snooze dialog's positive button opens the date and time dialog for a custom date.
        podajTermin(po { klik(po { b.binding.btnSnooze.performClick() }, BUTTON_POSITIVE) }, "2031-03-04", "08:15")
        czekaj { b.isFinishing }
        assertEquals(listOf("2031-03-04", "08:15:00"), wydarzenie(2).let { listOf(it.dataStart, it.godzinaStart) })
    }

    @Test fun `presety odkladania dodaj edytuj usun`() {
        val a = otworz(2)
        val d = po { a.binding.btnSnooze.performClick() }
        // Finds the button labeled t inside the row of the preset named preset, such as its edit
        // or remove button.
        fun przycisk(preset: String, t: String) =
            widoki(tekst(d, preset).parent.parent as View, TextView::class.java).first { it.text == t }
        // The neutral button opens the new-preset form: field 0 the name and field 1 the minutes.
        val nowy = po { klik(d, BUTTON_NEUTRAL) }
        pola(nowy)[0].setText("Za 5 minut"); pola(nowy)[1].setText("5")
        klik(nowy, BUTTON_POSITIVE)
        // Serves as an assertion that the new preset's row shows its computed description.
        tekst(d, "za 5 min")
        val edycja = po { przycisk("Za 5 minut", "Edytuj").performClick() }
        // The edit form opens with the stored minutes.
        assertEquals("5", pola(edycja)[1].text.toString())
        // Clearing the minutes and giving days and a time turns the preset into the days-with-time
        // kind, fields 2 and 3.
        pola(edycja)[0].setText("Pojutrze rano"); pola(edycja)[1].setText(""); pola(edycja)[2].setText("2"); pola(edycja)[3].setText("07:30")
        klik(edycja, BUTTON_POSITIVE)
        tekst(d, "za 2 dni o 07:30")
        przycisk("Za 15 minut", "Usuń").performClick()
        val zapisane = SnoozeManager.pobierz(ctx)
        // One default preset is removed, and the added and renamed preset keeps its place at the
        // end.
        assertEquals(listOf("Za 1 godzinę", "Za 2 godziny", "Jutro o 09:00", "Jutro o 15:00", "Pojutrze rano"), zapisane.map { it.nazwa })
        // typ, dni and godzina carry the edited kind, 2 days and 07:30.
        assertEquals(listOf<Any>("dni_godzina", 2, "07:30"), zapisane.last().let { listOf(it.typ, it.dni, it.godzina) })
    }

    @Test fun `usuwa po potwierdzeniu`() {
        val a = otworz(1)
        klik(po { a.binding.btnUsun.performClick() }, BUTTON_POSITIVE)
        czekaj { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Once deleted, the server answers the details request with this Blad, compared by
        // equality.
        assertEquals(Wynik.Blad<WydarzenieDetale>("Nie znaleziono wydarzenia"), runBlocking { ApiKlient.pobierzSzczegoly(ctx, 1) })
    }

    @Test fun `bez sieci odlozenie i usuniecie ida do kolejki`() {
        // Both screens load while the server is reachable; only the actions that follow run
        // offline.
        val a = otworz(2)
        val b = otworz(1)
        // Port 1 on localhost refuses connections, so every request fails at once.
        System.setProperty("planer.api", "http://127.0.0.1:1")
        (tekst(po { a.binding.btnSnooze.performClick() }, "Za 15 minut").parent.parent as View).performClick()
        czekaj { a.isFinishing }
        assertEquals(MSG_OFFLINE, toast())
        klik(po { b.binding.btnUsun.performClick() }, BUTTON_POSITIVE)
        czekaj { b.isFinishing }
        // Queued actions keep the order in which they were made.
        assertEquals(listOf("snooze", "usun"), KolejkaOffline.pobierz(ctx).map { it.typ })
        assertTrue(KolejkaOffline.pobierz(ctx)[1].parametry == """{"id":1}""")
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(Activity.RESULT_OK, shadowOf(b).resultCode)
        // Queuing an action also schedules the "zadania_sync" unique work.
        assertFalse(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("zadania_sync").get().isEmpty())
        System.setProperty("planer.api", serwer.adres)
        // The event still exists on the server, so the delete was only queued, not sent.
        assertEquals("Zakupy na weekend", wydarzenie(1).tytul)
    }

    @Test fun `widocznosc prywatna i wspolna`() {
        val a = otworz(1)
        // Event 1 starts private, with the switch off.
        assertFalse(a.binding.switchSzczWidocznosc.isChecked)
        a.binding.switchSzczWidocznosc.performClick()
        // The result code changes once the save completes, so it is waited on as the signal.
        czekaj { shadowOf(a).resultCode == Activity.RESULT_OK }
        assertEquals("wspolne", wydarzenie(1).widocznosc)
        a.binding.switchSzczWidocznosc.performClick()
        czekaj { wydarzenie(1).widocznosc == "prywatne" }
    }

    @Test fun `udostepnia partnerowi i cofa`() {
        val a = otworz(1)
        val d = po { a.binding.btnWspolpraca.performClick() }
        // The partner list holds one entry for the other user.
        assertEquals("Tomek", d.listView.adapter.getItem(0))
        wybierz(d, 0)
        // Picking a partner shares the event at once, while the dialog stays open.
        czekaj { runBlocking { ApiKlient.pobierzUdostepnienia(ctx, 1) }.let { ok(it).map { o -> o.uzytkownikId } == listOf(2) } }
        klik(d, BUTTON_POSITIVE)
        czekaj { a.binding.btnWspolpraca.text == "Udostępniono: Tomek" }
        // Picking the same, already shared partner again removes the sharing.
        wybierz(po { a.binding.btnWspolpraca.performClick() }, 0)
        czekaj { ok(runBlocking { ApiKlient.pobierzUdostepnienia(ctx, 1) }).isEmpty() }
    }

    @Test fun `komentarze dodaje i usuwa tylko wlasne`() {
        // The other user comments first, so the screen shows a comment the logged-in user does not
        // own.
        zaloguj("tomek")
        runBlocking { ApiKlient.dodajKomentarz(ctx, 5, "Olej wymieniony") }
        zaloguj()
        val a = otworz(5)
        czekaj { widac(a, "Olej wymieniony") }
        a.binding.etNowyKomentarz.setText("Termin pasuje")
        a.binding.btnWyslijKomentarz.performClick()
        val k = a.binding.kontenerKomentarze
        czekaj { k.childCount == 2 }
        // A new row ends with a line break and the content, which follows a header line.
        assertTrue((k.getChildAt(1) as TextView).text.endsWith("\nTermin pasuje"))
        // The input is cleared after sending.
        assertEquals("", a.binding.etNowyKomentarz.text.toString())
        val przed = ShadowDialog.getLatestDialog()
        // A long press on the other user's comment opens no dialog; the latest dialog is still the
        // earlier one.
        k.getChildAt(0).performLongClick(); idle()
        assertTrue(ShadowDialog.getLatestDialog() === przed)
        // A long press on one's own comment asks for confirmation; the positive button deletes it.
        klik(po { k.getChildAt(1).performLongClick() }, BUTTON_POSITIVE)
        czekaj { k.childCount == 1 }
        assertEquals(listOf("Olej wymieniony"), komentarze(5).map { it.tresc })
    }

    @Test fun `komentarz glosowy nagrany przyciskiem`() {
        // Without RECORD_AUDIO granted, the button would not start recording.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = otworz(1)
        a.binding.btnNotatkaGlosowa.performClick()
        assertEquals("Zatrzymaj i wyślij", a.binding.btnNotatkaGlosowa.text.toString())
        // Robolectric's MediaRecorder writes nothing; the test puts a few bytes where it records.
        val plik = SzczegolyActivity::class.java.getDeclaredField("plikNagrania").apply { isAccessible = true }.get(a) as File
        plik.writeBytes(byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 1, 2, 3))
        a.binding.btnNotatkaGlosowa.performClick()
        czekaj { widac(a, "🎤 Notatka głosowa") }
        assertEquals("Komentarz głosowy wysłany ✓", toast())
        assertEquals("Nagraj notatkę głosową", a.binding.btnNotatkaGlosowa.text.toString())
        // The recording file is deleted once the comment is sent.
        assertFalse(plik.exists())
        assertEquals(listOf("audio"), komentarze(1).map { it.typ })
    }

    // ----- rules, branches, errors -----

    @Test fun `odrzuca puste i bledne dane`() {
        // Without the "wydarzenie_id" extra the screen finishes at once.
        assertTrue(Robolectric.buildActivity(SzczegolyActivity::class.java).setup().get().isFinishing)
        val a = otworz(1)
        a.binding.etNowyKomentarz.setText("   ")
        // A whitespace-only comment is ignored; the empty comment list at the end confirms nothing
        // was sent.
        a.binding.btnWyslijKomentarz.performClick(); idle()
        val tytul = po { a.binding.txtTytul.performClick() }
        pola(tytul)[0].setText(" ")
        klik(tytul, BUTTON_POSITIVE)
        // A blank title keeps the dialog open instead of saving.
        assertTrue(tytul.isShowing)
        klik(tytul, BUTTON_NEGATIVE)
        // The 30th of February is rejected as a date, with the format hint toast.
        podajTermin(po { wybierz(po { a.binding.btnDodajTermin.performClick() }, 0) }, "2031-02-30", "10:00")
        assertEquals("Podaj datę RRRR-MM-DD i godzinę GG:MM", toast())
        // A preset with minutes but no name is refused, leaving the five defaults.
        val preset = po { klik(po { a.binding.btnSnooze.performClick() }, BUTTON_NEUTRAL) }
        pola(preset)[1].setText("5")
        klik(preset, BUTTON_POSITIVE)
        assertEquals("Podaj nazwę i minuty albo dni z godziną", toast())
        assertEquals(5, SnoozeManager.pobierz(ctx).size)
        val w = wydarzenie(1)
        // None of the rejected input reached the server.
        assertEquals(listOf("Zakupy na weekend", LocalDate.now().toString()), listOf(w.tytul, w.dataStart))
        assertTrue(komentarze(1).isEmpty())
    }

    @Test fun `bledy serwera i brak regul`() {
        val a = otworz(5)
        // Event 5 is shared but authored by the other user, so the logged-in user may not change
        // its visibility.
        assertTrue(a.binding.switchSzczWidocznosc.isChecked)
        a.binding.switchSzczWidocznosc.performClick()
        czekaj { toast() == "Błąd: Tylko autor może to zrobić" }
        // After the server refuses, the switch goes back to checked.
        assertTrue(a.binding.switchSzczWidocznosc.isChecked)
        assertEquals("wspolne", wydarzenie(5).widocznosc)
        zaloguj("tomek")
        val t = otworz(5)
        // The other user has no recurrence rules, so the regular option only shows a toast.
        wybierz(po { t.binding.btnDodajTermin.performClick() }, 1)
        czekaj { toast() == "Brak reguł — dodaj je w ustawieniach" }
    }

    @Test fun `zrobione w cyklu pokazuje nastepny termin`() {
        // Event 3 repeats, so marking it done moves it to the next date instead of closing it.
        val a = otworz(3)
        a.binding.btnZrobione.performClick()
        czekaj { toast()?.startsWith("Zrobione ✓  Następny: ") == true }
        assertEquals("aktywne", wydarzenie(3).status)
        // The toast names the new start date the server stored.
        assertEquals(toast()!!.substringAfter("Następny: "), wydarzenie(3).dataStart)
        // This event's term line shows only the date.
        czekaj { a.binding.txtTermin.text == "Termin: ${wydarzenie(3).dataStart}" }
    }

    @Test fun `bez sieci ekran sie otwiera a zrobione idzie do kolejki`() {
        // The server is unreachable before the screen opens, yet the screen still opens and
        // reports the load error.
        System.setProperty("planer.api", "http://127.0.0.1:1")
        val a = Robolectric.buildActivity(SzczegolyActivity::class.java,
            Intent(ctx, SzczegolyActivity::class.java).putExtra("wydarzenie_id", 1)).setup().get()
        czekaj { toast()?.startsWith("Błąd: ") == true }
        a.binding.btnZrobione.performClick()
        czekaj { toast() == MSG_OFFLINE }
        // The done action is queued with the event id as JSON.
        assertEquals(listOf("oznaczZrobione" to """{"id":1}"""), KolejkaOffline.pobierz(ctx).map { it.typ to it.parametry })
        // A queued action still sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}

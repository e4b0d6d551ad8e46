/*
 * Tests UstawieniaActivity against the test server rule: profile, invitations and partners, widget
 * preferences, intervals and rules, default settings, the digest, navigation, logout, and the
 * lists' behavior without a session or network. Views are found by id or by the text they contain,
 * and list rows are removed through the second child of the row holding a label. Several fields
 * save when they lose focus, so the tests type, move focus to the name field, and then wait until
 * the server's settings map holds the expected string. Server state is read back through ApiKlient
 * and unwrapped from Wynik.Ok.
 */
package pl.prirotia.app

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UstawieniaTest {
    @get:Rule val serwer = SerwerTestowy()

    /**
     * setup() brings the screen to the resumed state, where it starts its loads.
     */
    private fun ekran(): UstawieniaActivity = Robolectric.buildActivity(UstawieniaActivity::class.java).setup().get()
    /**
     * A Wynik.Blad result fails the cast and so fails the test.
     */
    private fun <T> ok(blok: suspend () -> Wynik<T>): T = runBlocking { (blok() as Wynik.Ok).dane }
    private fun ustawienia() = ok { ApiKlient.pobierzUstawieniaUzytkownika(ctx) }
    private fun relacje() = ok { ApiKlient.pobierzRelacje(ctx) }
    private fun UstawieniaActivity.tv(id: Int): TextView = findViewById(id)
    private fun UstawieniaActivity.et(id: Int): EditText = findViewById(id)
    private fun UstawieniaActivity.klik(id: Int) = findViewById<View>(id).performClick()

    /** The visible TextView in a container whose text contains [tekst]. */
    private fun w(v: View, tekst: String): TextView? = when (v) {
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { w(v.getChildAt(it), tekst) }
        is TextView -> v.takeIf { tekst in it.text }
        else -> null
    }

    /** The remove button (second child) of the row whose label is [etykieta]. */
    private fun UstawieniaActivity.usunWiersz(kontener: Int, etykieta: String) =
        (w(findViewById(kontener), etykieta)!!.parent as ViewGroup).getChildAt(1).performClick()

    /** Types into a field and leaves it, which fires its save-on-focus-loss listener. */
    private fun UstawieniaActivity.wpiszIOpusc(id: Int, tekst: String) {
        // Focus is taken before typing so that the later focus change counts as leaving this
        // field.
        et(id).apply { requestFocus(); setText(tekst) }
        // Moving focus to the name field fires the focus-loss save of the typed field.
        et(R.id.e_profil_imie).requestFocus()
    }

    /**
     * Settings values are compared as strings, so numbers and JSON are written as text.
     */
    private fun ustawione(klucz: String, wartosc: String) = czekaj { ustawienia()[klucz] == wartosc }

    @Test
    fun `profil zapisuje imie i e-mail`() {
        zaloguj()
        val a = ekran()
        czekaj { a.et(R.id.e_profil_imie).text.toString() == "Ania" }
        assertEquals("ania@example.com", a.et(R.id.e_profil_email).text.toString())
        // The name is saved trimmed: "  Anna " becomes "Anna", and the session's name changes with
        // it.
        a.et(R.id.e_profil_imie).setText("  Anna ")
        a.et(R.id.e_profil_email).setText("anna@example.com")
        a.klik(R.id.btn_zapisz_profil)
        czekaj { a.tv(R.id.komunikat_profil).text == "Zapisano ✓" }
        val p = ok { ApiKlient.pobierzProfil(ctx) }
        assertEquals("Anna" to "anna@example.com", p["imie"] to p["email"])
        assertEquals("Anna", Sesja.imie(ctx))
    }

    @Test
    fun `bledy profilu i zaproszenia pokazane na ekranie`() {
        zaloguj()
        val a = ekran()
        czekaj { a.et(R.id.e_profil_imie).text.isNotEmpty() }
        a.et(R.id.e_profil_imie).setText("  ")
        a.klik(R.id.btn_zapisz_profil)
        // A blank name is rejected before any request, so no wait is needed.
        assertEquals("Wpisz imię", a.tv(R.id.komunikat_profil).text)
        a.et(R.id.e_profil_imie).setText("Anna")
        a.et(R.id.e_profil_email).setText("zly-adres")
        a.klik(R.id.btn_zapisz_profil)
        czekaj { a.tv(R.id.komunikat_profil).text == "Błąd: Nieprawidłowy adres e-mail" }
        // After the server's e-mail error the stored name is unchanged.
        assertEquals("Ania", ok { ApiKlient.pobierzProfil(ctx) }["imie"])

        a.klik(R.id.btn_zapros)
        // An empty login only shows a toast.
        assertEquals("Wpisz login użytkownika", ShadowToast.getTextOfLatestToast())
        a.et(R.id.e_login_zaproszenie).setText("tomek")  // already a partner
        a.klik(R.id.btn_zapros)
        czekaj { a.tv(R.id.komunikat_wspolpraca).text == "Błąd: HTTP 409" }
        // After the 409 the button is enabled again and the typed login kept for another try.
        assertTrue(a.findViewById<View>(R.id.btn_zapros).isEnabled)
        assertEquals("tomek", a.et(R.id.e_login_zaproszenie).text.toString())
    }

    @Test
    fun `zaproszenie po loginie`() {
        zaloguj()
        // The existing partnership is ended first so an invitation can be sent.
        ok { ApiKlient.zakonczRelacje(ctx, relacje().single().id) }
        val a = ekran()
        // Surrounding spaces in the login are trimmed before sending.
        a.et(R.id.e_login_zaproszenie).setText(" tomek ")
        a.klik(R.id.btn_zapros)
        czekaj { a.tv(R.id.komunikat_wspolpraca).text == "Zaproszenie wysłane do tomek" }
        val r = relacje().single()
        assertEquals(listOf("oczekuje", "tomek", "true"), listOf(r.status, r.partnerLogin, "${r.jaStemInicjatorem}"))
        assertEquals("", a.et(R.id.e_login_zaproszenie).text.toString())
        // A sent invitation is in neither list.
        assertEquals(View.GONE, a.tv(R.id.tytul_zaproszenia).visibility)
        assertEquals(View.GONE, a.tv(R.id.tytul_relacje).visibility)
    }

    @Test
    fun `odrzucenie i akceptacja zaproszenia`() {
        // The other user ends the partnership and invites the default user, who then logs back in
        // to answer.
        zaloguj("tomek")
        ok { ApiKlient.zakonczRelacje(ctx, relacje().single().id) }
        ok { ApiKlient.zaprosDoWspolpracy(ctx, "ania") }
        zaloguj()
        val a = ekran()
        czekaj { w(a.findViewById(R.id.kontener_zaproszenia), "✉ od: Tomek") != null }
        // The ✕ in the invitation row rejects it, removing the relation.
        w(a.findViewById(R.id.kontener_zaproszenia), "✕")!!.performClick()
        czekaj { relacje().isEmpty() }
        czekaj { a.tv(R.id.tytul_zaproszenia).visibility == View.GONE }

        zaloguj("tomek")
        ok { ApiKlient.zaprosDoWspolpracy(ctx, "ania") }
        zaloguj()
        val b = ekran()
        czekaj { w(b.findViewById(R.id.kontener_zaproszenia), "✉ od: Tomek") != null }
        // The ✓ accepts it, making the relation active.
        w(b.findViewById(R.id.kontener_zaproszenia), "✓")!!.performClick()
        czekaj { relacje().singleOrNull()?.status == "aktywna" }
        czekaj { b.tv(R.id.tytul_relacje).visibility == View.VISIBLE }
        assertEquals(View.GONE, b.tv(R.id.tytul_zaproszenia).visibility)
        // The partner row shows the partner-visibility icon followed by the login.
        assertTrue(teksty(b.findViewById<View>(R.id.kontener_relacje)).contains("${IkonyWidocznosci.wspolpracy(b)} tomek"))
    }

    @Test
    fun `partner prywatne, wspolne i zakonczenie`() {
        zaloguj()
        val a = ekran()
        val relacjeV = { a.findViewById<ViewGroup>(R.id.kontener_relacje) }
        czekaj { w(relacjeV(), "Prywatne") != null }
        assertEquals("wspolne", relacje().single().domyslnaWidocznosc)
        w(relacjeV(), "Prywatne")!!.performClick()
        czekaj { relacje().single().domyslnaWidocznosc == "prywatne" }
        // The chosen default-visibility option is shown in this color.
        czekaj { w(relacjeV(), "Prywatne")!!.currentTextColor == Color.parseColor("#60a5fa") }
        w(relacjeV(), "Wspólne")!!.performClick()
        czekaj { relacje().single().domyslnaWidocznosc == "wspolne" }

        w(relacjeV(), "Zakończ")!!.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Ending a partnership first asks for confirmation naming the partner.
        assertTrue(teksty(d.window!!.decorView).any { "Usunie powiązanie z tomek" in it })
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        czekaj { relacje().isEmpty() }
        czekaj { a.tv(R.id.tytul_relacje).visibility == View.GONE }
        assertEquals(0, relacjeV().childCount)
    }

    @Test
    fun `widzet widok, liczba wierszy, daty i styl`() {
        zaloguj()
        val a = ekran()
        a.klik(R.id.btn_widget_widok_tydzien)
        assertEquals("tydzien", WidgetPrefs.widok(ctx))
        assertEquals("Widżet pokazuje wydarzenia z bieżącego tygodnia.", a.tv(R.id.txt_widget_widok_opis).text)

        // The count starts at 5 and plus keeps it there; five presses of minus give 4, 3, 2, 1, 1,
        // so 1 is the floor.
        assertEquals("5", a.tv(R.id.txt_ile_wartosc).text)
        a.klik(R.id.btn_ile_plus)
        assertEquals("5" to 5, a.tv(R.id.txt_ile_wartosc).text to WidgetPrefs.ile(ctx))
        repeat(5) { a.klik(R.id.btn_ile_minus) }
        assertEquals("1" to 1, a.tv(R.id.txt_ile_wartosc).text to WidgetPrefs.ile(ctx))

        assertTrue(WidgetPrefs.pokazujDate(ctx))
        a.klik(R.id.sw_pokazuj_date)
        assertFalse(WidgetPrefs.pokazujDate(ctx))

        a.klik(R.id.btn_styl_duzy)
        assertEquals("duzy", WidgetPrefs.styl(ctx))
        // Each style selects its own widget layout.
        assertEquals(R.layout.widget_dzis_duzy, WidgetPrefs.layoutRes(ctx))
        assertTrue(a.tv(R.id.txt_styl_opis).text.startsWith("Duży"))
    }

    @Test
    fun `interwaly i reguly dodane i usuniete na serwerze`() {
        zaloguj()
        val a = ekran()
        // Rows are read as their texts, without the ✕ remove buttons.
        val interwaly = { teksty(a.findViewById<View>(R.id.kontener_interwaly)).filter { it != "✕" } }
        czekaj { interwaly() == listOf("15 min", "1 godz.", "1 dni") }
        a.et(R.id.e_int_liczba).setText("2")
        a.findViewById<Spinner>(R.id.spinner_int_jednostka).setSelection(1)
        a.klik(R.id.btn_int_dodaj)
        // Spinner index 1 gives hours; the 120-minute interval goes in sorted by length, between
        // 60 and 1440.
        assertEquals(listOf("15 min", "1 godz.", "2 godz.", "1 dni"), interwaly())
        // Intervals are stored as minutes in JSON.
        ustawione("interwaly_czasowe", """[{"minuty":15},{"minuty":60},{"minuty":120},{"minuty":1440}]""")
        // 60 min equals the existing 1 godz.: dropped, the field keeps its text
        a.et(R.id.e_int_liczba).setText("60")
        // Index 0 gives minutes.
        a.findViewById<Spinner>(R.id.spinner_int_jednostka).setSelection(0)
        a.klik(R.id.btn_int_dodaj)
        assertEquals(4, interwaly().size)
        assertEquals("60", a.et(R.id.e_int_liczba).text.toString())
        a.usunWiersz(R.id.kontener_interwaly, "15 min")
        ustawione("interwaly_czasowe", """[{"minuty":60},{"minuty":120},{"minuty":1440}]""")

        val reguly = { teksty(a.findViewById<View>(R.id.kontener_reguly)).filter { it != "✕" } }
        czekaj { reguly() == listOf("co dzień", "co tydzień", "co miesiąc") }
        a.et(R.id.e_reg_liczba).setText("2")
        // Index 2 gives weeks; the new rule is appended last, not sorted.
        a.findViewById<Spinner>(R.id.spinner_reg_jednostka).setSelection(2)
        a.klik(R.id.btn_reg_dodaj)
        czekaj { ok { ApiKlient.pobierzReguly(ctx) }.size == 4 }
        a.usunWiersz(R.id.kontener_reguly, "co dzień")
        assertEquals(listOf("co tydzień", "co miesiąc", "co 2 tygodnie"), reguly())
        // The server keeps rules in the order shown on screen.
        czekaj { ok { ApiKlient.pobierzReguly(ctx) } == listOf(ReguleRegularnosci("tydzien", 1),
            ReguleRegularnosci("miesiac", 1), ReguleRegularnosci("tydzien", 2)) }
    }

    @Test
    fun `godzina domyslna, dni sesji i widok startowy zapisane i wczytane`() {
        zaloguj()
        val a = ekran()
        // The stored session length, 7 days, marks the end of loading.
        czekaj { a.et(R.id.e_sesja_android_dni).text.toString() == "7" }
        a.wpiszIOpusc(R.id.e_domyslna_godzina, "07:30")
        ustawione("domyslna_godzina", "07:30")
        a.wpiszIOpusc(R.id.e_sesja_android_dni, "150")
        // 150 is clamped to 99 on screen and on the server.
        assertEquals("99", a.et(R.id.e_sesja_android_dni).text.toString())
        ustawione("sesja_android_ttl_dni", "99")
        a.klik(R.id.btn_widok_tydzien)
        ustawione("domyslny_widok", "tydzien")

        val b = ekran()
        // A second screen reloads the saved values; the selected start view is drawn in the
        // lighter color and the others in the dimmer one.
        czekaj { b.tv(R.id.btn_widok_tydzien).currentTextColor == Color.parseColor("#e2e8f0") }
        assertEquals(Color.parseColor("#94a3b8"), b.tv(R.id.btn_widok_aktywne).currentTextColor)
        assertEquals("07:30", b.et(R.id.e_domyslna_godzina).text.toString())
        assertEquals("99", b.et(R.id.e_sesja_android_dni).text.toString())
    }

    @Test
    fun `digest wlaczony, godzina i zakres`() {
        zaloguj()
        val a = ekran()
        czekaj { a.et(R.id.e_sesja_android_dni).text.isNotEmpty() }
        // The digest options stay hidden until the switch turns the digest on, which saves "1";
        // turning it off saves "0".
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_digest_opcje).visibility)
        a.klik(R.id.sw_digest)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layout_digest_opcje).visibility)
        ustawione("digest_wlaczony", "1")
        a.wpiszIOpusc(R.id.e_digest_godzina, "06:45")
        ustawione("digest_godzina", "06:45")
        a.klik(R.id.btn_digest_tydzien)
        ustawione("digest_widok", "tydzien")
        assertEquals(Color.parseColor("#e2e8f0"), a.tv(R.id.btn_digest_tydzien).currentTextColor)

        val b = ekran()
        czekaj { b.findViewById<View>(R.id.layout_digest_opcje).visibility == View.VISIBLE }
        assertEquals("06:45", b.et(R.id.e_digest_godzina).text.toString())
        assertEquals(Color.parseColor("#e2e8f0"), b.tv(R.id.btn_digest_tydzien).currentTextColor)
        b.klik(R.id.sw_digest)
        ustawione("digest_wlaczony", "0")
        assertEquals(View.GONE, b.findViewById<View>(R.id.layout_digest_opcje).visibility)
    }

    @Test
    fun `zgloszenia i pomoc otwieraja swoje ekrany`() {
        zaloguj()
        val a = ekran()
        a.klik(R.id.btn_zgloszenia)
        // nextStartedActivity returns the started intents one at a time, in order.
        assertEquals(ZgloszeniaActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.klik(R.id.btn_zgloszenie_nowe)
        assertEquals(ZgloszenieNoweActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.klik(R.id.btn_pomoc)
        val i = shadowOf(a).nextStartedActivity
        // Help opens a view intent to the server's /pomoc page, which the test then fetches to
        // check it exists.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("${serwer.adres}/pomoc"), i.action to i.data)
        assertTrue("Ekran główny" in URL(i.dataString).readText())
    }

    @Test
    fun `wylogowanie czysci sesje i otwiera logowanie`() {
        zaloguj()
        val a = ekran()
        a.klik(R.id.btn_wyloguj)
        // Logout clears the session cookie before opening the login screen and finishing.
        assertNull(Sesja.cookie(ctx))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun `bez sesji wbudowane interwaly i blad ladowania relacji`() {
        // No login here, so the loads fail with the not-logged-in error.
        val a = ekran()
        czekaj { a.tv(R.id.komunikat_wspolpraca).text == "Błąd ładowania: Niezalogowany" }
        // The intervals fall back to a built-in list of eight, while the rules stay empty.
        czekaj { teksty(a.findViewById<View>(R.id.kontener_interwaly)).filter { it != "✕" } ==
            listOf("15 min", "30 min", "45 min", "1 godz.", "2 godz.", "6 godz.", "12 godz.", "1 dni") }
        assertEquals(0, a.findViewById<ViewGroup>(R.id.kontener_reguly).childCount)
        // Logged in again, changes to the lists that never loaded are refused, not saved over the stored ones.
        zaloguj()
        a.et(R.id.e_int_liczba).setText("3")
        a.klik(R.id.btn_int_dodaj)
        a.usunWiersz(R.id.kontener_interwaly, "15 min")
        a.et(R.id.e_reg_liczba).setText("2")
        a.klik(R.id.btn_reg_dodaj)
        assertEquals("Lista nie została wczytana z serwera", ShadowToast.getTextOfLatestToast())
        // Waits for every coroutine started in the screen's lifecycleScope to end, so no save can
        // still be running when the server is read.
        czekaj { a.lifecycleScope.coroutineContext.job.children.none() }
        // The server still has the three seeded intervals and three rules.
        assertEquals(listOf(15, 60, 1440), ok { ApiKlient.pobierzInterwaly(ctx) })
        assertEquals(3, ok { ApiKlient.pobierzReguly(ctx) }.size)

        // Without the network the loads end in the same error and built-in list.
        System.setProperty("planer.api", "http://127.0.0.1:1")
        val b = ekran()
        // The connection failure appears in the same message line.
        czekaj { b.tv(R.id.komunikat_wspolpraca).text.startsWith("Błąd ładowania: Failed to connect") }
        czekaj { "30 min" in teksty(b.findViewById<View>(R.id.kontener_interwaly)) }
    }
}

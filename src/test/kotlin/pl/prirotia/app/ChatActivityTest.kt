/*
 * Robolectric tests that drive ChatActivity against the SerwerTestowy rule. Each test seeds data
 * through ApiKlient, then opens the chat through MainActivity, acts on views and dialogs, and
 * checks both what the screen shows and what ApiKlient reads back from the server. All of them
 * share the session that zaloguj stores: a plain zaloguj() call must come before any ApiKlient
 * call, and jakoTomek switches to the second account only for the length of one block. Rows and
 * dialog contents are found by laying the decor view out at a fixed size and then walking the view
 * tree, because no real screen lays them out.
 */
package pl.prirotia.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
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
import pl.prirotia.app.databinding.ItemChatHomeRoomBinding
import pl.prirotia.app.databinding.ItemChatMessageBinding
import pl.prirotia.app.databinding.ItemChatRoomBinding
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    /**
     * Server rule that every test here relies on for its rooms, users and messages.
     */
    @get:Rule val serwer = SerwerTestowy()

    /**
     * Puts WorkManager in test mode before any activity starts, so WorkManager calls made by the
     * app run on the test instance instead of failing for lack of initialisation.
     */
    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(ctx)

    /** MainActivity with ania's session, its chat button (or a push's `slug`), then the ChatActivity it starts. */
    private fun otworz(slug: String? = null): ChatActivity {
        zaloguj()
        // With a slug, MainActivity gets the extra a notification would carry, so the chat button
        // is not clicked below.
        val intent = Intent(ctx, MainActivity::class.java).apply { slug?.let { putExtra("pokoj_slug", it) } }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        if (slug == null) main.binding.btnChat.performClick()
        // Builds ChatActivity from the very intent MainActivity started, so it receives whatever
        // extras MainActivity put in.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A non-empty greeting means the start data has loaded, so callers get a filled screen.
        czekaj { chat.binding.txtPowitanie.text.isNotEmpty() }
        return chat
    }

    /**
     * The cast to Wynik.Ok throws if the call failed, which fails the test at the seeding step;
     * the finally block restores the default session even then, so later steps still act as the
     * default user.
     */
    private fun jakoTomek(blok: suspend () -> Wynik<*>): Any? {
        zaloguj("tomek")
        try { return (runBlocking { blok() } as Wynik.Ok).dane } finally { zaloguj() }
    }

    /**
     * Posts to room "ogolny" as the second account, with an optional thread token and attachments,
     * and returns the created message so tests can use its id and watekToken.
     */
    private fun napiszJakoTomek(tresc: String, watek: String? = null, pliki: List<ChatUpload> = emptyList()) =
        (jakoTomek { ApiKlient.wyslijChatWiadomosc(ctx, "ogolny", tresc, null, pliki, watek) } as ChatSendResult).wiadomosc

    /**
     * Nothing lays views out under the test runner here; a fixed 1080×6000 pass makes RecyclerView
     * create rows for all messages in these short lists, so getChildAt can find them.
     */
    private fun uloz(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 6000)
    }

    /**
     * Lays out again on every call because the adapter may have changed since the last one;
     * returns the first row whose text matches exactly, or null while it isn't shown yet.
     */
    private fun ChatActivity.wiersz(tresc: String): ItemChatMessageBinding? {
        uloz(window.decorView)
        val rv = binding.listaWiadomosci
        return (0 until rv.childCount).map { ItemChatMessageBinding.bind(rv.getChildAt(it)) }.firstOrNull { it.tresc.text.toString() == tresc }
    }

    /**
     * The second wiersz call repeats the lookup once the wait has succeeded, so the !! only throws
     * if the row vanished in between.
     */
    private fun ChatActivity.czekajNa(tresc: String): ItemChatMessageBinding {
        czekaj { wiersz(tresc) != null }
        return wiersz(tresc)!!
    }

    /** Like czekaj, but also moves the main looper's clock on, so delays (polling, read mark) run. */
    private fun czekajZCzasem(warunek: () -> Boolean) = czekaj(20_000) {
        // Each attempt moves the main looper on by 500 ms, so delayed polling and read-mark
        // callbacks get a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        warunek()
    }

    /**
     * The most recent dialog the test runner recorded; the cast expects the appcompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the labels of a choice dialog's items as strings, so tests can compare them with plain
     * lists.
     */
    private fun AlertDialog.pozycje() = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }

    /**
     * A null view is enough here: performItemClick still calls the dialog's item listener for
     * position i.
     */
    private fun AlertDialog.wybierz(i: Int) = listView.performItemClick(null, i, i.toLong())

    /**
     * Depth-first, with the parent before its children, so the order follows the layout; this
     * finds switches and fields in dialogs whose views have no ids.
     */
    private fun wszystkie(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wszystkie(g.getChildAt(it)) } } ?: emptyList())

    /**
     * The reified type keeps T at run time so filterIsInstance can test it; order is kept from
     * wszystkie.
     */
    private inline fun <reified T : View> widoki(v: View): List<T> = wszystkie(v).filterIsInstance<T>()

    /**
     * Reads the room's messages as the current session user; a failed call fails the test at the
     * cast.
     */
    private fun wiadomosci() = (runBlocking { ApiKlient.pobierzChatWiadomosci(ctx, "ogolny") } as Wynik.Ok).dane.lista

    /**
     * single throws if the room is missing or listed twice; the count is for the user who is
     * logged in at the time.
     */
    private fun nieprzeczytane() = (runBlocking { ApiKlient.pobierzChatStart(ctx) } as Wynik.Ok).dane.pokoje.single { it.slug == "ogolny" }.nieprzeczytane

    @Test
    fun `ekran startowy pokazuje powitanie, nieprzeczytane i rozmowy, a pokoj otwiera sie z listy i z pokoj_slug`() {
        // A message from the second account leaves one unread message for the default user, hence
        // the "1" in both the summary and the room counter.
        napiszJakoTomek("Hej wszystkim")
        val chat = otworz()
        assertEquals("Cześć, Ania!", chat.binding.txtPowitanie.text.toString())
        assertEquals("Nieprzeczytane wiadomości: 1", chat.binding.txtPodsumowanieRozmow.text.toString())
        // The start list's first child exists only after layout.
        uloz(chat.window.decorView)
        val pokoj = ItemChatHomeRoomBinding.bind(chat.binding.listaRozmowStart.getChildAt(0))
        assertEquals("Ogólny" to "1", pokoj.nazwa.text.toString() to pokoj.licznik.text.toString())

        pokoj.kontenerStart.performClick()
        chat.czekajNa("Hej wszystkim")
        assertEquals("Ogólny", chat.binding.tytul.text.toString())
        // Opening a room hides the start screen.
        assertFalse(chat.binding.ekranStartowy.isShown)

        // A second activity, this time opened through the pokoj_slug path instead of the list.
        val zPowiadomienia = otworz("ogolny")
        zPowiadomienia.czekajNa("Hej wszystkim")
        assertEquals("Ogólny", zPowiadomienia.binding.tytul.text.toString())
    }

    @Test
    fun `pokoj pokazuje wiadomosci, dociaga nowe i oznacza przeczytane po odczytajSekundy`() {
        napiszJakoTomek("Pierwsza")
        val chat = otworz("ogolny")
        chat.czekajNa("Pierwsza")
        // Still unread at this point, because the read mark comes only after a delay.
        assertEquals(1, nieprzeczytane())

        // Lays out again on each call, so the counter reflects the current binding of the room
        // bar's first row.
        fun licznikWPasku() = uloz(chat.window.decorView).let { ItemChatRoomBinding.bind(chat.binding.listaPokoi.getChildAt(0)).licznik }
        assertTrue(licznikWPasku().isVisible)

        napiszJakoTomek("Druga")
        // A message sent after the room opened arrives only through polling, which needs the
        // looper clock to move on.
        czekajZCzasem { chat.wiersz("Druga") != null }
        // Moving the clock past the read delay lets the room be marked read on the server.
        czekajZCzasem { nieprzeczytane() == 0 }
        // Once the server shows no unread messages, the room bar's counter is expected to hide.
        czekaj { !licznikWPasku().isVisible }
    }

    @Test
    fun `watek otwiera sie z wiadomosci, pokazuje odpowiedzi i przyjmuje nowa`() {
        val root = napiszJakoTomek("Temat")
        // Passing the root's thread token makes this a reply that shows in the thread, not in the
        // room list.
        napiszJakoTomek("W wątku", root.watekToken)
        val chat = otworz("ogolny")
        val wiersz = chat.czekajNa("Temat")
        // The button label counts the one reply.
        assertEquals("Wątek (1)", wiersz.btnWatek.text.toString())

        wiersz.btnWatek.performClick()
        chat.czekajNa("W wątku")
        // The subtitle names the root's author and its text.
        assertEquals("Wątek: Tomek: Temat", chat.binding.podtytul.text.toString())
        chat.binding.eWiadomosc.setText("Moja odpowiedź")
        chat.binding.btnWyslij.performClick()
        chat.czekajNa("Moja odpowiedź")

        // The root has a thread token because a reply was posted to it.
        val watek = runBlocking { ApiKlient.pobierzChatWatek(ctx, "ogolny", root.watekToken!!) } as Wynik.Ok
        assertEquals(listOf("W wątku", "Moja odpowiedź"), watek.dane.lista.map { it.tresc })
        // The room list holds only the root; both replies live in the thread.
        assertEquals(listOf("Temat"), wiadomosci().map { it.tresc })
    }

    @Test
    fun `wiadomosc z odpowiedzia i zalacznikiem trafia na serwer`() {
        val pytanie = napiszJakoTomek("Pytanie")
        val plik = File(ctx.cacheDir, "notatka.txt").apply { writeText("treść pliku") }
        val chat = otworz("ogolny")
        // Clicking a bubble makes it the reply target, which shows the reply bar.
        chat.czekajNa("Pytanie").babel.performClick()
        assertTrue(chat.binding.pasekOdpowiedzi.isShown)

        chat.binding.btnZalacznik.performClick()
        // Answers the picker intent the activity started for a result with RESULT_OK and a file
        // Uri, as a document picker would.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(plik)))
        assertTrue(chat.binding.txtZalacznik.text.contains("notatka.txt"))
        chat.binding.eWiadomosc.setText("Odpowiedź")
        chat.binding.btnWyslij.performClick()
        val wiersz = chat.czekajNa("Odpowiedź")
        assertEquals("Tomek: Pytanie", wiersz.reply.text.toString())
        // Sending clears both the reply target and the attachment.
        assertFalse(chat.binding.pasekOdpowiedzi.isShown || chat.binding.pasekZalacznika.isShown)

        val wyslana = wiadomosci().last()
        // The stored message links to the question through replyToId.
        assertEquals(pytanie.id, wyslana.replyToId)
        assertEquals("notatka.txt", wyslana.zalaczniki.single().nazwaPliku)
        // Downloads the attachment and compares it with the text written to the file.
        val bajty = runBlocking { ApiKlient.pobierzChatZalacznikBytes(ctx, wyslana.zalaczniki.single().id) } as Wynik.Ok
        assertEquals("treść pliku", String(bajty.dane))
    }

    @Test
    fun `emoji z danych startowych wstawia sie do wiadomosci`() {
        val chat = otworz("ogolny")
        czekaj { chat.binding.pasekPisania.isShown }
        chat.binding.btnEmoji.performClick()
        // The eight emoji come from the start data; index 2 picks the third one.
        assertEquals(listOf("👍", "❤️", "😂", "😮", "😢", "🎉", "🙏", "✅"), dialog().pozycje())
        dialog().wybierz(2)
        assertEquals("😂", chat.binding.eWiadomosc.text.toString())
        // Inserted emoji count as text, so sending becomes possible.
        assertTrue(chat.binding.btnWyslij.isEnabled)
    }

    @Test
    fun `reakcja emoji na wiadomosc`() {
        napiszJakoTomek("Reaguj")
        val chat = otworz("ogolny")
        chat.czekajNa("Reaguj").btnReakcja.performClick()
        // Index 1 picks the second emoji, the heart.
        dialog().wybierz(1)
        // The row's reaction chips show the emoji with its count.
        czekaj { teksty(chat.wiersz("Reaguj")!!.reakcje) == listOf("❤️ 1") }
        val r = wiadomosci().single().reakcje.single()
        // moje is true because the default user added the reaction.
        assertEquals("❤️" to true, r.emoji to r.moje)
    }

    @Test
    fun `usuniecie wlasnej wiadomosci po potwierdzeniu`() {
        // The default user posts the message, so it is their own and can be deleted.
        zaloguj()
        runBlocking { ApiKlient.wyslijChatWiadomosc(ctx, "ogolny", "Do usunięcia") }
        val chat = otworz("ogolny")
        // A long click asks for confirmation; the positive button confirms it.
        chat.czekajNa("Do usunięcia").babel.performLongClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The row stays in place with a placeholder text.
        czekaj { chat.wiersz("Wiadomość usunięta") != null }
        // single() shows the message is still stored, only flagged as deleted.
        assertTrue(wiadomosci().single().usunieta)
    }

    @Test
    fun `przypomnienie o wiadomosci za wybrany czas`() {
        napiszJakoTomek("Pamiętaj")
        val chat = otworz("ogolny")
        chat.czekajNa("Pamiętaj").btnPrzypomnij.performClick()
        assertEquals(listOf("15 min", "1 godz.", "3 godz.", "1 dzień"), dialog().pozycje())
        // Index 1 is "1 godz.", which the toast repeats.
        dialog().wybierz(1)
        czekaj { ShadowToast.getTextOfLatestToast() == "Przypomnienie ustawione za 1 godz." }
    }

    @Test
    fun `podglad obrazka z zalacznika`() {
        // Bytes that are saved under a .png name and sent as image/png, so the preview has an
        // image attachment to load.
        val png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
        val plik = File(ctx.cacheDir, "obraz.png").apply { writeBytes(png) }
        napiszJakoTomek("Zdjęcie", pliki = listOf(ChatUpload(Uri.fromFile(plik), "obraz.png", "image/png")))
        val chat = otworz("ogolny")
        val wiersz = chat.czekajNa("Zdjęcie")
        assertTrue(wiersz.podgladZalacznika.isShown)
        wiersz.podgladZalacznika.performClick()
        // The preview ImageView is the one with adjustViewBounds; single fails if there is none or
        // more than one.
        val obraz = widoki<ImageView>(dialog().window!!.decorView).single { it.adjustViewBounds }
        // The image loads asynchronously, so the test waits for its drawable.
        czekaj { obraz.drawable != null }
        assertTrue(dialog().isShowing)
        // A failed download gives no picture.
        assertEquals(null, runBlocking { decodeAttachmentBitmap(Wynik.Blad("HTTP 404")) })
    }

    @Test
    fun `rozmowa prywatna z wybrana osoba`() {
        val chat = otworz()
        chat.binding.btnPrywatny.performClick()
        // The only other user is listed, with an emoji before the name.
        assertEquals(listOf("🚀 Tomek"), dialog().pozycje())
        dialog().wybierz(0)
        czekaj { chat.binding.tytul.text.toString() == "Tomek" }
        assertTrue(chat.binding.pasekPisania.isShown)
        val pokoje = (runBlocking { ApiKlient.pobierzChatStart(ctx) } as Wynik.Ok).dane.pokoje
        // A private room with partner id 2 now exists on the server.
        assertTrue(pokoje.any { it.typ == "prywatny" && it.partnerId == 2 })
    }

    @Test
    fun `ustawienia powiadomien zapisuja przelaczniki i sekundy na serwerze`() {
        val chat = otworz()
        chat.binding.btnUstawienia.performClick()
        val okno = dialog().window!!.decorView
        // The destructuring depends on layout order: the email switch comes before the push
        // switch.
        val (email, push) = widoki<SwitchCompat>(okno)
        val sekundy = widoki<EditText>(okno).single()
        // The seconds field becomes enabled only after the settings have loaded.
        czekaj { sekundy.isEnabled }
        assertTrue(email.isChecked && push.isChecked)
        assertEquals("3", sekundy.text.toString())

        email.isChecked = false
        sekundy.setText("7")
        // The save button has no id, so it is found by its text.
        widoki<TextView>(okno).single { it.text == "Zapisz" }.performClick()
        czekaj { ShadowToast.getTextOfLatestToast() == "Zapisano ustawienia" }
        assertFalse(dialog().isShowing)
        val profil = (runBlocking { ApiKlient.pobierzProfil(ctx) } as Wynik.Ok).dane
        // The profile stores the switches as "0"/"1" strings; only email was turned off.
        assertEquals("0" to "1", profil["chat_email_powiadomienia"] to profil["chat_push_powiadomienia"])
        val ust = (runBlocking { ApiKlient.pobierzUstawieniaUzytkownika(ctx) } as Wynik.Ok).dane
        // The seconds value is kept in user settings, apart from the profile.
        assertEquals("7", ust["chat_odczytaj_po_sekundach"])
    }

    @Test
    fun `wstecz z watku do pokoju, z pokoju do ekranu startowego, potem wyjscie`() {
        napiszJakoTomek("Temat")
        val chat = otworz("ogolny")
        chat.czekajNa("Temat").btnWatek.performClick()
        assertEquals("Wątek: Tomek: Temat", chat.binding.podtytul.text.toString())

        // btnPowrot leaves the thread and returns to the room, whose subtitle comes back.
        chat.binding.btnPowrot.performClick()
        assertEquals("Rozmowa całego zespołu", chat.binding.podtytul.text.toString())
        chat.czekajNa("Temat")
        // System back from a room returns to the start screen without finishing.
        chat.onBackPressedDispatcher.onBackPressed()
        assertTrue(chat.binding.ekranStartowy.isShown)
        assertEquals("Czat", chat.binding.tytul.text.toString())
        assertFalse(chat.isFinishing)
        // Back on the start screen finishes the activity.
        chat.onBackPressedDispatcher.onBackPressed()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun `przycisk profilu otwiera profil`() {
        val chat = otworz()
        chat.binding.btnProfil.performClick()
        // The profile button starts ProfilActivity.
        assertEquals(ProfilActivity::class.java.name, shadowOf(chat).nextStartedActivity.component?.className)
    }

    @Test
    fun `link wersji sprawdza wersje na serwerze`() {
        val chat = otworz()
        assertEquals("v0.1.110", chat.binding.btnWersja.text.toString())
        chat.binding.btnWersja.performClick()
        // The answer appears in a Snackbar, found through Material's snackbar_text id.
        czekaj { chat.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == "Masz najnowszą wersję" }
    }

    @Test
    fun `pusta wiadomosc i za duzy plik sa odrzucane`() {
        val duzy = File(ctx.cacheDir, "duzy.bin")
        // setLength makes an 11 MB file without writing its data, just above the 10 MB limit.
        RandomAccessFile(duzy, "rw").use { it.setLength(11L * 1024 * 1024) }
        Robolectric.setupContentProvider(PlikiTestowe::class.java, "pl.prirotia.test")
        val chat = otworz("ogolny")
        czekaj { chat.binding.pasekPisania.isShown }
        chat.binding.eWiadomosc.setText("   ")
        // Text made only of spaces counts as empty.
        assertFalse(chat.binding.btnWyslij.isEnabled)

        chat.binding.btnZalacznik.performClick()
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://pl.prirotia.test/duzy.bin")))
        assertEquals("Plik duzy.bin jest za duży (max 10 MB)", ShadowToast.getTextOfLatestToast())
        // A rejected file attaches nothing, and with blank text sending stays disabled.
        assertFalse(chat.binding.pasekZalacznika.isShown || chat.binding.btnWyslij.isEnabled)
    }

    @Test
    fun `odpowiedz serwera z bledem pokazuje komunikat`() {
        val m = napiszJakoTomek("Znika")
        val chat = otworz("ogolny")
        val wiersz = chat.czekajNa("Znika")
        // The author deletes the message after the screen has loaded it, so the screen still shows
        // it and the reaction gets an error from the server.
        jakoTomek { ApiKlient.usunChatWiadomosc(ctx, m.id) }
        wiersz.btnReakcja.performClick()
        dialog().wybierz(0)
        czekaj { ShadowToast.getTextOfLatestToast() == "Błąd: Wiadomość została usunięta" }
        // No reaction chip appears after the failed reaction.
        assertFalse(wiersz.reakcje.isShown)
    }
}

/** Reports the temp files under cacheDir with their real size, as a document picker's provider does. */
private class PlikiTestowe : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores projection and selection and returns one row: the Uri's last segment and the size of
     * the file with that name in cacheDir.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(uri.lastPathSegment!!, File(context!!.cacheDir, uri.lastPathSegment!!).length()))
        }
    override fun getType(uri: Uri) = "application/octet-stream"
    /**
     * Read-only: inserts, deletes and updates change nothing.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

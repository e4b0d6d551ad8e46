package pl.prirotia.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.prirotia.app.databinding.ActivityChatBinding
import pl.prirotia.app.databinding.ItemChatHomeRoomBinding
import pl.prirotia.app.databinding.ItemChatMessageBinding
import pl.prirotia.app.databinding.ItemChatRoomBinding

class ChatActivity : AppCompatActivity() {

    /** Plik wybrany do wysłania, jeszcze niewysłany. */
    internal class PendingChatAttachment(val uri: Uri, val nazwa: String, val mime: String)

    internal lateinit var binding: ActivityChatBinding
    internal val wiadomosci = mutableListOf<ChatMessage>()
    internal var lastId = 0
    internal var replyTo: ChatMessage? = null
    internal var aktywnyWatekRoot: ChatMessage? = null
    internal var odczytajSekundy = 3
    internal val wiadomosciAdapter: RecyclerView.Adapter<*> =
        Lista({ wiadomosci }, ItemChatMessageBinding::inflate, ::wiazWiadomosc)

    private var start: ChatStart? = null
    private var pokoj: ChatRoom? = null
    private var zalaczniki = listOf<PendingChatAttachment>()
    private var odpytywanie: Job? = null
    private var odczyt: Job? = null

    private val startAdapter = Lista({ start?.pokoje.orEmpty() }, ItemChatHomeRoomBinding::inflate) { b, r ->
        b.ikona.text = r.partnerIkona ?: r.ikona ?: "💬"
        b.nazwa.text = r.nazwa
        b.opis.text = r.opis.orEmpty()
        b.licznik.text = r.nieprzeczytane.toString()
        b.licznik.isVisible = r.nieprzeczytane > 0
        b.kontenerStart.setOnClickListener { otworzPokoj(r) }
    }

    private val pokojeAdapter = Lista({ start?.pokoje.orEmpty() }, ItemChatRoomBinding::inflate) { b, r ->
        b.nazwa.text = r.nazwa
        b.nazwa.setTypeface(null, if (r.slug == pokoj?.slug) Typeface.BOLD else Typeface.NORMAL)
        b.licznik.text = r.nieprzeczytane.toString()
        b.licznik.isVisible = r.nieprzeczytane > 0
        b.kontener.setOnClickListener { otworzPokoj(r) }
    }

    private val wybierzPliki = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val maxMb = resources.getInteger(R.integer.chat_ui_attachment_max_mb)
        val nowe = uris.mapNotNull { uri ->
            val (nazwa, rozmiar) = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?.use { c -> if (c.moveToFirst()) (c.getString(0) ?: "plik") to c.getLong(1) else null }
                ?: ((uri.lastPathSegment ?: "plik") to 0L)
            if (rozmiar > maxMb * 1024L * 1024L) {
                Toast.makeText(this, "Plik $nazwa jest za duży (max $maxMb MB)", Toast.LENGTH_LONG).show()
                null
            } else PendingChatAttachment(uri, nazwa, contentResolver.getType(uri).orEmpty())
        }
        ustawZalaczniki(zalaczniki + nowe)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.listaRozmowStart.layoutManager = LinearLayoutManager(this)
        binding.listaRozmowStart.adapter = startAdapter
        binding.listaPokoi.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.listaPokoi.adapter = pokojeAdapter
        binding.listaWiadomosci.layoutManager = LinearLayoutManager(this)
        binding.listaWiadomosci.adapter = wiadomosciAdapter

        binding.btnPowrot.setOnClickListener { wstecz() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = wstecz()
        })
        binding.btnProfil.setOnClickListener { startActivity(Intent(this, ProfilActivity::class.java)) }
        binding.btnUstawienia.setOnClickListener { pokazUstawieniaPowiadomien() }
        binding.btnPrywatny.setOnClickListener { pokazWyborOsoby() }
        AktualizacjaApp.skonfigurujLink(this, binding.btnWersja, binding.root)

        binding.eWiadomosc.doAfterTextChanged { aktualizujPrzyciskWyslij() }
        binding.btnAnulujOdpowiedz.setOnClickListener { ustawOdpowiedz(null) }
        binding.btnZalacznik.setOnClickListener { wybierzPliki.launch("*/*") }
        binding.btnUsunZalacznik.setOnClickListener { ustawZalaczniki(emptyList()) }
        binding.btnEmoji.setOnClickListener {
            wybierzEmoji { binding.eWiadomosc.text.insert(binding.eWiadomosc.selectionStart.coerceAtLeast(0), it) }
        }
        binding.btnWyslij.setOnClickListener {
            val p = pokoj ?: return@setOnClickListener
            val tresc = binding.eWiadomosc.text.toString().trim()
            if (tresc.isEmpty() && zalaczniki.isEmpty()) return@setOnClickListener
            binding.btnWyslij.isEnabled = false
            lifecycleScope.launch { ChatActivityWyslijCoroutine(zalaczniki, this@ChatActivity, p, tresc)() }
        }

        ustawOdpowiedz(null)
        ustawZalaczniki(emptyList())
        pokazWidok()
        lifecycleScope.launch {
            val u = try { ApiKlient.pobierzUstawieniaUzytkownika(this@ChatActivity) } catch (_: IOException) { null }
            if (u is Wynik.Ok) odczytajSekundy = normalizujSekundyOdczytu(u.dane["chat_odczytaj_po_sekundach"])
        }
        zaladujStart(intent.getStringExtra("pokoj_slug"))
    }

    override fun onStart() {
        super.onStart()
        if (pokoj != null) odpytuj()
    }

    override fun onStop() {
        super.onStop()
        odpytywanie?.cancel()
    }

    /** Pobiera dane startowe czatu i otwiera pokój `slug`, jeśli jest na liście. */
    internal fun zaladujStart(slug: String? = null) {
        lifecycleScope.launch {
            val wynik = try { ApiKlient.pobierzChatStart(this@ChatActivity) } catch (_: IOException) { Wynik.Blad("brak połączenia z serwerem") }
            when (wynik) {
                is Wynik.Ok -> {
                    val s = wynik.dane
                    start = s
                    binding.txtPowitanie.text = "Cześć" + (s.mojNazwa?.let { ", $it" } ?: "") + "!"
                    val suma = s.pokoje.sumOf { it.nieprzeczytane }
                    binding.txtPodsumowanieRozmow.text =
                        if (suma > 0) "Nieprzeczytane wiadomości: $suma" else "Brak nieprzeczytanych wiadomości"
                    startAdapter.notifyDataSetChanged()
                    pokojeAdapter.notifyDataSetChanged()
                    s.pokoje.firstOrNull { it.slug == slug }?.let { otworzPokoj(it) }
                }
                is Wynik.Blad -> Toast.makeText(this@ChatActivity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Otwiera pokój, a z `watek` jego wątek; wiadomości dociągane są co kilka sekund. */
    private fun otworzPokoj(p: ChatRoom, watek: ChatMessage? = null) {
        pokoj = p
        aktywnyWatekRoot = watek
        ustawOdpowiedz(null)
        wiadomosci.clear()
        wiadomosciAdapter.notifyDataSetChanged()
        pokazWidok()
        odpytuj()
    }

    private fun odpytuj() {
        odpytywanie?.cancel()
        val p = pokoj ?: return
        lastId = 0
        odpytywanie = lifecycleScope.launch {
            loadMessages(this@ChatActivity, aktywnyWatekRoot, p, 0, true)
            // Later polls pass no unread count, so only new unread messages reschedule the read mark.
            val bezLicznika = p.copy(nieprzeczytane = 0)
            while (true) {
                delay(4000)
                loadMessages(this@ChatActivity, aktywnyWatekRoot, bezLicznika, lastId, false)
            }
        }
    }

    private fun wstecz() {
        val p = pokoj ?: return finish()
        if (aktywnyWatekRoot != null) return otworzPokoj(p)
        odpytywanie?.cancel()
        odczyt?.cancel()
        pokoj = null
        ustawOdpowiedz(null)
        ustawZalaczniki(emptyList())
        wiadomosci.clear()
        wiadomosciAdapter.notifyDataSetChanged()
        pokazWidok()
        zaladujStart()
    }

    private fun pokazWidok() {
        val p = pokoj
        binding.ekranStartowy.isVisible = p == null
        for (v in listOf(binding.listaPokoi, binding.listaWiadomosci, binding.pasekPisania)) v.isVisible = p != null
        binding.tytul.text = p?.nazwa ?: "Czat"
        binding.podtytul.text = aktywnyWatekRoot?.let { "Wątek: ${it.autor}: ${it.tresc}" } ?: p?.opis.orEmpty()
        binding.ikonaRozmowy.text = p?.let { it.partnerIkona ?: it.ikona } ?: "💬"
        pokojeAdapter.notifyDataSetChanged()
        aktualizujPustyStan()
        aktualizujPrzyciskWyslij()
    }

    private fun wiazWiadomosc(b: ItemChatMessageBinding, m: ChatMessage) {
        b.rzad.gravity = if (m.moje) Gravity.END else Gravity.START
        b.tresc.text = if (m.usunieta) m.usunietoLabel ?: getString(R.string.chat_ui_text_deleted_message) else m.tresc
        b.meta.text = "${m.autor} · ${m.createdAt.orEmpty()}"
        b.reply.isVisible = m.replyToId != null
        b.reply.text = "${m.replyAuthor.orEmpty()}: ${m.replyPreview.orEmpty()}"
        b.zalaczniki.isVisible = m.zalaczniki.isNotEmpty()
        b.zalaczniki.text = m.zalaczniki.joinToString("\n") {
            "${getString(R.string.chat_ui_icon_attachment)} ${it.nazwaPliku} ${it.rozmiarLabel}"
        }
        val obraz = m.zalaczniki.firstOrNull { it.mime.startsWith("image/") }
        b.podgladZalacznika.isVisible = obraz != null
        b.podgladZalacznika.setImageResource(android.R.drawable.ic_menu_gallery)
        b.podgladZalacznika.setOnClickListener { obraz?.let { pokazPodglad(it) } }
        b.reakcje.isVisible = m.reakcje.isNotEmpty()
        b.reakcje.removeAllViews()
        m.reakcje.forEach { r ->
            b.reakcje.addView(TextView(this).apply {
                text = "${r.emoji} ${r.liczba}"
                if (r.moje) setTypeface(null, Typeface.BOLD)
                setPadding(dp(6), dp(2), dp(6), dp(2))
                setOnClickListener { lifecycleScope.launch { przelaczReakcje(m, r.emoji) } }
            })
        }
        b.akcje.isVisible = !m.usunieta
        b.btnReakcja.setOnClickListener {
            wybierzEmoji { e ->
                lifecycleScope.launch {
                    if (przelaczReakcje(m, e)) {
                        val u = ApiKlient.zarejestrujEmojiUzycie(this@ChatActivity, e)
                        if (u is Wynik.Ok) start = start?.copy(emotikony = u.dane)
                    }
                }
            }
        }
        b.btnWatek.isVisible = aktywnyWatekRoot == null
        b.btnWatek.text = if (m.watekIle > 0) "Wątek (${m.watekIle})" else "Wątek"
        b.btnWatek.setOnClickListener { pokoj?.let { otworzPokoj(it, m) } }
        b.btnPrzypomnij.setOnClickListener { pokazWyborPrzypomnienia(m) }
        b.babel.setOnClickListener { if (!m.usunieta) ustawOdpowiedz(m) }
        b.babel.setOnLongClickListener {
            if (m.moje && !m.usunieta) potwierdzUsuniecie(m)
            true
        }
    }

    private suspend fun przelaczReakcje(m: ChatMessage, emoji: String): Boolean =
        when (val wynik = ApiKlient.przelaczChatReakcje(this, m.id, emoji)) {
            is Wynik.Ok -> { zamienWiadomosc(wynik.dane); true }
            is Wynik.Blad -> { Toast.makeText(this, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show(); false }
        }

    private fun zamienWiadomosc(nowa: ChatMessage) {
        val i = wiadomosci.indexOfFirst { it.id == nowa.id }
        if (i >= 0) wiadomosci[i] = nowa
        wiadomosciAdapter.notifyDataSetChanged()
    }

    private fun potwierdzUsuniecie(m: ChatMessage) {
        AlertDialog.Builder(this)
            .setTitle(R.string.chat_ui_text_delete_message_title)
            .setMessage(R.string.chat_ui_text_delete_message_info)
            .setPositiveButton(R.string.chat_ui_text_delete) { _, _ ->
                lifecycleScope.launch {
                    when (val wynik = ApiKlient.usunChatWiadomosc(this@ChatActivity, m.id)) {
                        is Wynik.Ok -> zamienWiadomosc(wynik.dane ?: m.copy(usunieta = true))
                        is Wynik.Blad -> Toast.makeText(this@ChatActivity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    private fun pokazWyborPrzypomnienia(m: ChatMessage) {
        val minuty = listOf(15, 60, 180, 1440)
        AlertDialog.Builder(this)
            .setTitle("Przypomnij za")
            .setItems(minuty.map { formatujInterwal(it) }.toTypedArray()) { _, i ->
                lifecycleScope.launch { ChatActivityPokazWyborPrzypomnieniaCoroutine(this@ChatActivity, m, minuty[i])() }
            }
            .show()
    }

    private fun pokazPodglad(z: ChatAttachment) {
        val obraz = ImageView(this).apply { adjustViewBounds = true }
        val dialog = AlertDialog.Builder(this).setTitle(z.nazwaPliku).setView(obraz).setPositiveButton("Zamknij", null).show()
        lifecycleScope.launch { loadAttachmentImage(this@ChatActivity, z, dialog, obraz) }
    }

    private fun wybierzEmoji(wybrano: (String) -> Unit) {
        val emoji = start?.emotikony.orEmpty().toTypedArray()
        AlertDialog.Builder(this).setItems(emoji) { _, i -> wybrano(emoji[i]) }.show()
    }

    private fun pokazWyborOsoby() {
        val s = start ?: return
        val osoby = s.uzytkownicy.filter { it.id != s.mojId }
        AlertDialog.Builder(this)
            .setTitle("Rozmowa prywatna")
            .setItems(osoby.map { "${it.ikona.orEmpty()} ${it.nazwa}".trim() }.toTypedArray()) { _, i ->
                lifecycleScope.launch { ChatActivityPokazWyborOsobyCoroutine(this@ChatActivity, osoby[i])() }
            }
            .show()
    }

    private fun pokazUstawieniaPowiadomien() {
        val email = SwitchCompat(this).apply { text = "Powiadomienia e-mail"; isEnabled = false }
        val push = SwitchCompat(this).apply { text = "Powiadomienia push"; isEnabled = false }
        val sekundy = EditText(this).apply {
            hint = "Oznacz jako przeczytane po (sekundy)"
            inputType = InputType.TYPE_CLASS_NUMBER
            isEnabled = false
        }
        val zapisz = TextView(this).apply {
            text = "Zapisz"
            isEnabled = false
            setTextColor(ContextCompat.getColor(this@ChatActivity, R.color.chat_ui_accent))
            setPadding(0, dp(12), 0, dp(4))
        }
        val uklad = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(8), dp(20), dp(8))
            addView(email); addView(push); addView(sekundy); addView(zapisz)
        }
        val dialog = AlertDialog.Builder(this).setTitle("Powiadomienia czatu").setView(uklad).show()
        zapisz.setOnClickListener {
            zapisz.isEnabled = false
            val s = normalizujSekundyOdczytu(sekundy.text.toString())
            lifecycleScope.launch { saveNotificationSettings(this@ChatActivity, email, push, s, dialog, zapisz) }
        }
        lifecycleScope.launch { loadNotificationSettings(this@ChatActivity, email, push, sekundy, zapisz) }
    }

    internal fun przygotujUpload(z: PendingChatAttachment): ChatUpload {
        contentResolver.openInputStream(z.uri)?.close() ?: throw IOException(z.nazwa)
        return ChatUpload(z.uri, z.nazwa, z.mime)
    }

    internal fun ustawOdpowiedz(msg: ChatMessage?) {
        replyTo = msg
        binding.pasekOdpowiedzi.isVisible = msg != null
        binding.txtOdpowiedz.text = msg?.let { "${getString(R.string.chat_ui_text_reply)} ${it.autor}: ${it.tresc.take(80)}" }.orEmpty()
    }

    internal fun ustawZalaczniki(lista: List<PendingChatAttachment>) {
        zalaczniki = lista
        binding.pasekZalacznika.isVisible = lista.isNotEmpty()
        binding.txtZalacznik.text = "${getString(R.string.chat_ui_text_attachment_prefix)} ${lista.joinToString { it.nazwa }}"
        aktualizujPrzyciskWyslij()
    }

    internal fun odswiezRootWatku(root: ChatMessage) {
        if (aktywnyWatekRoot?.id == root.id) aktywnyWatekRoot = root
        zamienWiadomosc(root)
    }

    internal fun aktualizujPustyStan() {
        binding.txtPusto.isVisible = pokoj != null && wiadomosci.isEmpty()
    }

    internal fun przewinNaDol() {
        if (wiadomosci.isNotEmpty()) binding.listaWiadomosci.scrollToPosition(wiadomosci.size - 1)
    }

    internal fun ukryjKlawiature() {
        getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(binding.eWiadomosc.windowToken, 0)
    }

    internal fun aktualizujPrzyciskWyslij() {
        binding.btnWyslij.isEnabled = pokoj != null && (binding.eWiadomosc.text.isNotBlank() || zalaczniki.isNotEmpty())
    }

    internal fun formatujInterwal(minuty: Int): String = when {
        minuty < 60 -> "$minuty min"
        minuty < 1440 -> "${minuty / 60} godz."
        minuty < 2880 -> "1 dzień"
        else -> "${minuty / 1440} dni"
    }

    /** Po `odczytajSekundy` sekundach oznacza pokój jako przeczytany; nowe wywołanie zastępuje poprzednie. */
    internal fun zaplanujOdczytanie(slug: String, lastRoomId: Int) {
        odczyt?.cancel()
        odczyt = lifecycleScope.launch {
            delay(odczytajSekundy * 1000L)
            val w = try { ApiKlient.oznaczChatPokojPrzeczytany(this@ChatActivity, slug, lastRoomId) } catch (_: IOException) { null }
            // Pasek pokoi nie pokazuje już licznika przeczytanego pokoju.
            if (w is Wynik.Ok) {
                start = start?.let { s -> s.copy(pokoje = s.pokoje.map { if (it.slug == slug) it.copy(nieprzeczytane = 0) else it }) }
                pokojeAdapter.notifyDataSetChanged()
            }
        }
    }

    internal suspend fun pobierzBitmapZalacznika(z: ChatAttachment): Bitmap? {
        val wynik = ApiKlient.pobierzChatZalacznikBytes(this, z.id)
        return if (wynik is Wynik.Ok) decodeAttachmentBitmap(wynik) else null
    }

    /** Liczba sekund do odczytu: brak lub zły tekst daje 3, zakres 0–3600. */
    internal fun normalizujSekundyOdczytu(tekst: String?): Int = (tekst?.trim()?.toIntOrNull() ?: 3).coerceIn(0, 3600)

    internal fun poprosOZgodeNaPowiadomienia() {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
    }

    internal fun rejestrujFcmToken() {
        try {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { ZadaniaFirebaseService.rejestrujToken(this, it) }
        } catch (_: IllegalStateException) {
            // Bez konfiguracji Firebase nie ma tokenu do zarejestrowania.
        }
    }

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /** Adapter listy na widoku wiązanym: `dane` czytane przy każdym odświeżeniu. */
    private class Lista<B : ViewBinding, T>(
        private val dane: () -> List<T>,
        private val utworz: (LayoutInflater, ViewGroup, Boolean) -> B,
        private val wiaz: (B, T) -> Unit,
    ) : RecyclerView.Adapter<Lista.VH<B>>() {
        class VH<B : ViewBinding>(val b: B) : RecyclerView.ViewHolder(b.root)

        override fun getItemCount() = dane().size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(utworz(LayoutInflater.from(parent.context), parent, false))
        override fun onBindViewHolder(h: VH<B>, pos: Int) = wiaz(h.b, dane()[pos])
    }
}

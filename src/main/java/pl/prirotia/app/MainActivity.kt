/*
 * Shows the signed-in user's events in three modes: a paged list per tab, a planner of one to
 * three day columns grouped by hour, and a month grid with the chosen day's events below. Tabs,
 * filters, search and planner navigation all end in zaladuj, zaladujKalendarz or szukaj. These
 * share the ladowanie and szukanie jobs, so a newer load cancels the older one. aktualnyWidok,
 * widocznosc, plannerDni and strona together decide what is requested, and screens opened through
 * ekranZWynikiem reload the view when they return RESULT_OK.
 */
package pl.prirotia.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject
import pl.prirotia.app.databinding.ActivityMainBinding
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Ekran główny: lista wydarzeń wg zakładek, planer godzinowy i kalendarz miesięczny. */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    val adapter = AdapterWydarzen()
    /**
     * zaladuj resets it to false; odswiezPoPowrocie reads it to choose between repeating the
     * search and a plain reload.
     */
    var szukajAktywne = false
    /**
     * Sent as the view to pobierzWydarzenia; "kalendarz" makes odswiez reload the month grid
     * instead of the list.
     */
    var aktualnyWidok = "aktywne"

    private val adapterDnia = AdapterWydarzen()
    private val adapterKalendarz = AdapterKalendarz()
    private val plannerAdapter = PlannerAdapter()
    /**
     * Day key format; the planner and calendar compare it with the first ten characters of
     * dataStart.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val pl = Locale("pl", "PL")
    private var widocznosc = "wszystkie"
    /**
     * zaladuj resets it to 1, and pokazWiecej raises it only after a page arrives.
     */
    private var strona = 1
    /** 0 = zwykła lista, 1..3 = liczba kolumn planera. */
    private var plannerDni = 0
    /**
     * First planner day; prev and next move it by the column count.
     */
    private val plannerStart = Calendar.getInstance()
    /**
     * Last planner reply, kept so toggling a group can redraw without a request.
     */
    private var danePlanera: ListaWydarzen? = null
    /**
     * Missing entries count as collapsed; pokazPlaner seeds "noc" and "wieczor" from the config
     * only when absent.
     */
    private val zwiniete = mutableMapOf<String, Boolean>()
    /**
     * Kept on day 1, so adding months never overflows a short month and DAY_OF_WEEK gives the
     * weekday of the first.
     */
    private val miesiac = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    /**
     * Shared by list, planner and calendar loads; each new load cancels the previous one so a slow
     * older reply cannot overwrite a newer view.
     */
    private var ladowanie: Job? = null
    private var szukanie: Job? = null
    /**
     * Skips the first onResume, which follows onCreate, where everything is already being loaded.
     */
    private var wznowiona = false

    /**
     * Lazy because binding exists only after onCreate inflates it.
     */
    private val taby by lazy {
        mapOf(
            binding.tabAktywne to "aktywne", binding.tabDzis to "dzis", binding.tabTydzien to "tydzien",
            binding.tabWszystkie to "wszystkie", binding.tabWspolne to "wspolne",
            binding.tabUdostepnione to "udostepnione", binding.tabArchiwum to "archiwum",
            binding.tabKalendarz to "kalendarz",
        )
    }
    private val filtry by lazy {
        mapOf(binding.btnFiltrWszystkie to "wszystkie", binding.btnFiltrPrywatne to "prywatne", binding.btnFiltrWspolne to "wspolne")
    }

    // Szczegóły i dodawanie zwracają RESULT_OK, gdy coś się zmieniło.
    private val ekranZWynikiem = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) odswiezPoPowrocie()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inflating, so no binding or listener is set up on this path.
        if (!Sesja.czyZalogowany(this)) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tytulUsera.text = Sesja.imie(this) ?: Sesja.login(this)
        AktualizacjaApp.skonfigurujLink(this, binding.btnWersja, binding.root)
        SyncWorker.zaplanujCyklicznie(this)

        binding.lista.layoutManager = LinearLayoutManager(this)
        binding.lista.adapter = adapter
        binding.kalendarzListaDnia.layoutManager = LinearLayoutManager(this)
        binding.kalendarzListaDnia.adapter = adapterDnia
        // Seven columns, one per weekday, matching the Monday-first padding in zaladujKalendarz.
        binding.kalendarzGrid.layoutManager = GridLayoutManager(this, 7)
        binding.kalendarzGrid.adapter = adapterKalendarz

        adapter.onClick = { pokazAkcje(it) }
        adapterDnia.onClick = { pokazAkcje(it) }
        plannerAdapter.onClick = { pokazAkcje(it) }
        // The group flips and redraws locally first; the server call runs afterwards, and a
        // network failure there is swallowed.
        plannerAdapter.onToggleGroup = { grupa ->
            zwiniete[grupa] = !czyGrupaPlaneraZwinieta(grupa)
            danePlanera?.let { pokazPlaner(it) }
            lifecycleScope.launch { try { przelaczGrupePlanera(grupa) } catch (_: IOException) {} }
        }
        // The planner passes the hour, which becomes HH:00 before saving.
        plannerAdapter.onQuickAdd = { data, godz, tytul -> lifecycleScope.launch { dodajWPlanerze(data, "$godz:00", tytul) } }
        // The chosen day is kept in the adapter so zaladujKalendarz can show it again after
        // reloading the month.
        adapterKalendarz.onClick = { cell ->
            adapterKalendarz.wybranyDzien = cell.data
            adapterKalendarz.notifyDataSetChanged()
            pokazDzien(cell)
        }

        taby.forEach { (tab, widok) -> tab.setOnClickListener { ustawWidok(widok) } }
        binding.tabStatystyki.setOnClickListener { startActivity(Intent(this, StatystykiActivity::class.java)) }
        binding.btnFiltry.setOnClickListener {
            binding.kontenerFiltrWidocznosc.visibility =
                if (binding.kontenerFiltrWidocznosc.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // Changing the filter keeps the tab and reloads the current mode, list or calendar.
        filtry.forEach { (btn, w) -> btn.setOnClickListener { widocznosc = w; podswietl(filtry, w); odswiez() } }
        podswietl(filtry, widocznosc)
        binding.swipe.setOnRefreshListener { zaladuj() }
        binding.btnPokazWiecej.setOnClickListener { pokazWiecej() }

        binding.plannerMode1.setOnClickListener { ustawPlaner(1) }
        binding.plannerMode2.setOnClickListener { ustawPlaner(2) }
        binding.plannerMode3.setOnClickListener { ustawPlaner(3) }
        binding.plannerModeMonth.setOnClickListener { ustawWidok("kalendarz") }
        // The step equals the column count; coerceAtLeast(1) keeps it at one day when plannerDni
        // is 0.
        binding.plannerPrev.setOnClickListener { plannerStart.add(Calendar.DAY_OF_YEAR, -plannerDni.coerceAtLeast(1)); zaladuj() }
        binding.plannerNext.setOnClickListener { plannerStart.add(Calendar.DAY_OF_YEAR, plannerDni.coerceAtLeast(1)); zaladuj() }
        // Only the date part matters, since dniPlanera formats days and ignores the time.
        binding.plannerToday.setOnClickListener { plannerStart.timeInMillis = System.currentTimeMillis(); zaladuj() }

        binding.btnPrevMiesiac.setOnClickListener { miesiac.add(Calendar.MONTH, -1); zaladujKalendarz() }
        binding.btnNextMiesiac.setOnClickListener { miesiac.add(Calendar.MONTH, 1); zaladujKalendarz() }

        // Każda zmiana tekstu anuluje poprzednie wyszukiwanie; szukajZapytania samo odczekuje 400 ms.
        binding.szukajInput.doAfterTextChanged { t ->
            szukanie?.cancel()
            val q = t.toString().trim()
            // Pusty tekst (także po ✕) wraca do listy zakładki.
            if (q.isEmpty()) zaladuj() else szukaj(q)
        }
        binding.szukajClear.setOnClickListener { binding.szukajInput.setText("") }

        binding.btnDodaj.setOnClickListener { ekranZWynikiem.launch(Intent(this, DodajActivity::class.java)) }
        binding.btnChat.setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java))
        }
        binding.btnProfil.setOnClickListener { startActivity(Intent(this, ProfilActivity::class.java)) }
        binding.btnUstawienia.setOnClickListener { startActivity(Intent(this, UstawieniaActivity::class.java)) }
        binding.bannerBtn.setOnClickListener { startActivity(Intent(this, UstawieniaActivity::class.java)) }

        lifecycleScope.launch {
            // Pierwsza zakładka to domyślny widok użytkownika z serwera.
            val u = try { ApiKlient.pobierzUstawieniaUzytkownika(this@MainActivity) } catch (_: IOException) { null }
            // Falls back to "aktywne" on a network error, a server error or a missing key;
            // ustawWidok then triggers the first load.
            ustawWidok((u as? Wynik.Ok)?.dane?.get("domyslny_widok") ?: "aktywne")
            zaladujBaner()
        }
        // Handles the launching intent; onNewIntent does the same for later ones.
        otworzChat(intent)
    }

    /** Edycja, Ustawienia i Profil nie zwracają wyniku: po powrocie widok, baner i imię są wczytywane od nowa. */
    override fun onResume() {
        super.onResume()
        if (!wznowiona) { wznowiona = true; return }
        binding.tytulUsera.text = Sesja.imie(this) ?: Sesja.login(this)
        odswiezPoPowrocie()
        lifecycleScope.launch { zaladujBaner() }
    }

    private suspend fun zaladujBaner() {
        val r = try { ApiKlient.pobierzRelacje(this) } catch (_: IOException) { null }
        // Only the first pending invitation the user did not start is shown; any failure hides the
        // banner.
        val zaproszenie = (r as? Wynik.Ok)?.dane?.firstOrNull { it.status == "oczekuje" && !it.jaStemInicjatorem }
        binding.bannerZaproszenie.visibility = if (zaproszenie != null) View.VISIBLE else View.GONE
        zaproszenie?.let { binding.bannerTekst.text = "${it.inicjatorImie ?: it.inicjatorLogin} zaprasza Cię do współpracy" }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent.
        setIntent(intent)
        otworzChat(intent)
    }

    /** Powiadomienie z czatu przekazuje "pokoj_slug" — otwieramy od razu ten pokój. */
    private fun otworzChat(i: Intent) {
        i.getStringExtra("pokoj_slug")?.let { startActivity(Intent(this, ChatActivity::class.java).putExtra("pokoj_slug", it)) }
    }

    /**
     * Groups count as collapsed until seeded or toggled.
     */
    fun czyGrupaPlaneraZwinieta(grupa: String) = zwiniete[grupa] ?: true

    private fun odswiez() = if (aktualnyWidok == "kalendarz") zaladujKalendarz() else zaladuj()

    /** Po powrocie na ekran trwające wyszukiwanie jest ponawiane dla tekstu z pola. */
    private fun odswiezPoPowrocie() =
        if (szukajAktywne && aktualnyWidok != "kalendarz") szukaj(binding.szukajInput.text.toString().trim()) else odswiez()

    private fun szukaj(q: String) {
        // Both jobs are cancelled so a running list load cannot replace the results; search uses
        // the plain list, so planner mode is left first.
        ladowanie?.cancel()
        szukanie?.cancel()
        if (plannerDni > 0) { plannerDni = 0; binding.lista.adapter = adapter; pokazRzadPlanera() }
        // Search results have no paging.
        binding.btnPokazWiecej.visibility = View.GONE
        szukanie = lifecycleScope.launch {
            // Only IOException is reported; a cancellation by the next keystroke ends the job
            // without a message.
            try { szukajZapytania(q) } catch (_: IOException) { blad("brak połączenia z serwerem") }
        }
    }

    private fun ustawWidok(widok: String) {
        aktualnyWidok = widok
        // Every tab change leaves planner mode and restores the plain adapter.
        plannerDni = 0
        binding.lista.adapter = adapter
        val kalendarz = widok == "kalendarz"
        binding.kontenerKalendarza.visibility = if (kalendarz) View.VISIBLE else View.GONE
        binding.kontenerListy.visibility = if (kalendarz) View.GONE else View.VISIBLE
        binding.plannerBar.visibility = if (kalendarz) View.GONE else View.VISIBLE
        podswietl(taby, widok)
        odswiez()
    }

    private fun ustawPlaner(dni: Int) {
        plannerDni = dni
        // dni 0 restores the plain list; the mode buttons pass 1 to 3.
        binding.lista.adapter = if (dni > 0) plannerAdapter else adapter
        zaladuj()
    }

    private fun podswietl(mapa: Map<TextView, String>, wybrane: String) =
        mapa.forEach { (v, w) -> v.setTextColor(Color.parseColor(if (w == wybrane) "#e2e8f0" else "#94a3b8")) }

    private fun blad(wiadomosc: String) = Toast.makeText(this, "Błąd: $wiadomosc", Toast.LENGTH_SHORT).show()

    /** Lista bieżącej zakładki albo, w trybie planera, wydarzenia z dni planera. */
    fun zaladuj() {
        // Any list load ends search mode, and paging starts over.
        szukajAktywne = false
        strona = 1
        val dni = dniPlanera()
        pokazRzadPlanera()
        // One column shows its own label; more columns show first – last.
        if (dni.isNotEmpty()) binding.plannerDateLabel.text =
            if (dni.size == 1) dni[0].label else "${dni.first().label} – ${dni.last().label}"
        binding.swipe.isRefreshing = true
        ladowanie?.cancel()
        ladowanie = lifecycleScope.launch {
            // In planner mode the range runs from the first to the last planner day; in list mode
            // both bounds are null.
            val r = ApiKlient.pobierzWydarzenia(this@MainActivity, aktualnyWidok, dataOd = dni.firstOrNull()?.date,
                dataDo = dni.lastOrNull()?.date, strona = strona, widocznosc = widocznosc)
            binding.swipe.isRefreshing = false
            when (r) {
                is Wynik.Ok -> {
                    val lista = r.dane.lista
                    binding.pusto.text = "Brak wydarzeń"
                    // In planner mode the empty notice and the show-more button stay hidden,
                    // because the grid is drawn even with no events.
                    binding.pusto.visibility = if (lista.isEmpty() && dni.isEmpty()) View.VISIBLE else View.GONE
                    binding.btnPokazWiecej.visibility = if (r.dane.hasMore && dni.isEmpty()) View.VISIBLE else View.GONE
                    // Planner data is kept in danePlanera for redraws after a group toggle.
                    if (dni.isEmpty()) adapter.ustawDane(lista) else { danePlanera = r.dane; pokazPlaner(r.dane) }
                }
                is Wynik.Blad -> blad(r.wiadomosc)
            }
        }
    }

    private fun pokazWiecej() {
        lifecycleScope.launch {
            // Asks for the next page without a date range; strona rises only on success, so a
            // failed tap retries the same page.
            when (val r = ApiKlient.pobierzWydarzenia(this@MainActivity, aktualnyWidok, strona = strona + 1, widocznosc = widocznosc)) {
                is Wynik.Ok -> {
                    strona++
                    adapter.appendDane(r.dane.lista)
                    binding.btnPokazWiecej.visibility = if (r.dane.hasMore) View.VISIBLE else View.GONE
                }
                is Wynik.Blad -> blad(r.wiadomosc)
            }
        }
    }

    // ---------- Planer ----------

    /** Rząd ‹ Dziś › z etykietą daty tylko w trybie planera. */
    private fun pokazRzadPlanera() {
        (binding.plannerPrev.parent as View).visibility = if (plannerDni > 0) View.VISIBLE else View.GONE
    }

    /**
     * With plannerDni 2 this gives plannerStart's day and the next one; the clone keeps
     * plannerStart itself unmoved.
     */
    private fun dniPlanera() = List(plannerDni) { i ->
        val c = plannerStart.clone() as Calendar
        c.add(Calendar.DAY_OF_YEAR, i)
        PlannerAdapter.DayColumn(fmt.format(c.time), SimpleDateFormat("EEE d.MM", pl).format(c.time))
    }

    private fun pokazPlaner(dane: ListaWydarzen) {
        val dni = dniPlanera()
        // Bez konfiguracji z serwera obowiązują domyślne zakresy PlannerConfig.
        val cfg = dane.plannerConfig ?: PlannerConfig.zJson(JsonObject(emptyMap()))
        // getOrPut seeds only when absent, so a user's toggle survives reloads.
        zwiniete.getOrPut("noc") { cfg.zwinietaNoc }
        zwiniete.getOrPut("wieczor") { cfg.zwinietyWieczor }
        // Buckets events by day key, keeping only those that pass f.
        fun wDniach(f: (Wydarzenie) -> Boolean) =
            dni.associate { d -> d.date to dane.lista.filter { it.dataStart?.take(10) == d.date && f(it) } }
        // The header row comes first, then a row for events with no hour.
        val wiersze = mutableListOf<PlannerAdapter.Row>(
            PlannerAdapter.Row.Header(dni),
            PlannerAdapter.Row.Floating(dni, wDniach { it.godzinaStart.isNullOrBlank() }),
        )
        val grupy = mutableSetOf<String>()
        // For each group, its first hour adds a Group row holding all of that group's events, and
        // hours in a collapsed group add no Hour row. With night from 22:00 to 06:00, the night
        // row appears at hour 00, and while collapsed, hours 00–06 and 22–23 are hidden.
        for (h in 0..23) {
            val godz = "%02d".format(h)
            val g = grupa(cfg, godz)
            if (g != null && grupy.add(g)) wiersze += PlannerAdapter.Row.Group(dni, g, czyGrupaPlaneraZwinieta(g),
                wDniach { grupa(cfg, it.godzinaStart?.take(2)) == g })
            if (g == null || !czyGrupaPlaneraZwinieta(g)) wiersze += PlannerAdapter.Row.Hour(dni, godz,
                wDniach { it.godzinaStart?.take(2) == godz })
        }
        plannerAdapter.submit(wiersze)
    }

    /** "noc", "wieczor" albo null dla godziny "HH". */
    private fun grupa(cfg: PlannerConfig, godz: String?): String? {
        if (godz.isNullOrBlank()) return null
        val g = "$godz:00"
        // Compares "HH:00" strings, which sort like times; when od > doo the range wraps past
        // midnight, so 22:00 to 06:00 contains 23:00 and 03:00 but not 12:00.
        fun w(od: String, doo: String) = if (od <= doo) g in od..doo else g >= od || g <= doo
        // Night is checked first, so an hour in both ranges belongs to noc.
        return if (w(cfg.nocStart, cfg.nocKoniec)) "noc" else if (w(cfg.wieczorStart, cfg.wieczorKoniec)) "wieczor" else null
    }

    private suspend fun dodajWPlanerze(data: String, godzina: String, tytul: String) {
        // Quick add follows the filter only for "wspolne"; "wszystkie" and "prywatne" both save as
        // private.
        val w = if (widocznosc == "wspolne") "wspolne" else "prywatne"
        try {
            when (val r = ApiKlient.dodajStrukturalnie(this, tytul, data, godzina, w)) {
                is Wynik.Ok -> zaladuj()
                is Wynik.Blad -> blad(r.wiadomosc)
            }
        } catch (e: IOException) {
            // Queued with the same type and keys that DodajActivity uses for a dated add.
            val p = JSONObject().put("tytul", tytul).put("data_start", data).put("godzina_start", godzina).put("widocznosc", w)
            KolejkaOffline.dodaj(this, OperacjaOffline(typ = "dodajTermin", parametry = p.toString()))
            SyncWorker.zaplanuj(this)
            Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        }
    }

    // ---------- Kalendarz ----------

    fun zaladujKalendarz() {
        // Month length, e.g. 29 for a leap February, ends both the request range and the day
        // cells.
        val ile = miesiac.getActualMaximum(Calendar.DAY_OF_MONTH)
        val prefiks = SimpleDateFormat("yyyy-MM", Locale.US).format(miesiac.time)
        binding.tytulMiesiaca.text = SimpleDateFormat("LLLL yyyy", pl).format(miesiac.time)
        // Tydzień od poniedziałku: puste komórki przed pierwszym dniem miesiąca.
        val pustych = (miesiac.get(Calendar.DAY_OF_WEEK) + 5) % 7
        ladowanie?.cancel()
        ladowanie = lifecycleScope.launch {
            // Asks for the whole month, from day 01 to its last day.
            val r = ApiKlient.pobierzWydarzenia(this@MainActivity, "kalendarz", dataOd = "$prefiks-01",
                dataDo = "$prefiks-$ile", widocznosc = widocznosc)
            // A server error is shown, but the grid is still drawn without events.
            if (r is Wynik.Blad) blad(r.wiadomosc)
            val lista = (r as? Wynik.Ok)?.dane?.lista.orEmpty()
            val dzis = fmt.format(Date())
            val komorki = List(pustych) { KalendarzCell(0, null) } + (1..ile).map { d ->
                val data = "$prefiks-%02d".format(d)
                // A day's events are matched by the first ten characters of dataStart and sorted
                // before being stored in the cell.
                KalendarzCell(d, data, lista.filter { it.dataStart?.take(10) == data }
                    .sortedWith(TytulThenByComparator(GodzinaComparator())), data == dzis)
            }
            adapterKalendarz.ustawDane(komorki)
            // Shows the chosen day again if it lies in this month; otherwise an empty cell clears
            // the day panel.
            pokazDzien(komorki.firstOrNull { it.data == adapterKalendarz.wybranyDzien } ?: KalendarzCell(0, null))
        }
    }

    private fun pokazDzien(cell: KalendarzCell) {
        binding.kalendarzTytulDnia.text = cell.data.orEmpty()
        adapterDnia.ustawDane(cell.zdarzenia)
        binding.kalendarzPusto.visibility = if (cell.zdarzenia.isEmpty()) View.VISIBLE else View.GONE
    }

    // ---------- Akcje na wydarzeniu ----------

    private fun pokazAkcje(w: Wydarzenie) {
        val presets = SnoozeManager.pobierz(this)
        // Kolejność pozycji odpowiada indeksom wykonajAkcje; "Szczegóły" jest ostatnie i obsługiwane tutaj.
        val pozycje = listOf("Zrobione") + presets.map { it.nazwa } + listOf("Edytuj", "Usuń", "Szczegóły")
        AlertDialog.Builder(this)
            .setTitle(w.tytul)
            .setItems(pozycje.toTypedArray()) { _, i ->
                if (i == pozycje.size - 1) {
                    // Opened through ekranZWynikiem so a change made there reloads this screen;
                    // other indices go to wykonajAkcje with the same presets list shown here.
                    ekranZWynikiem.launch(Intent(this, SzczegolyActivity::class.java).putExtra("wydarzenie_id", w.id))
                } else lifecycleScope.launch { wykonajAkcje(i, w, presets) }
            }
            .show()
    }
}

/*
 * Shows and edits one event. onCreate rejects a missing id, wires every control and calls zaladuj,
 * which fills the details, comments, extra reminders and the share label from separate ApiKlient
 * requests. Each change runs in lifecycleScope; a success usually goes through poZmianie, which
 * sets RESULT_OK, refreshes widgets and reloads everything. Several dialog actions are handed to
 * helper objects built with this activity and run with execute(). Voice recording is a two-state
 * toggle kept in nagrywanie and plikNagrania, and marking an event done falls back to an offline
 * queue when the request throws IOException.
 */
package pl.prirotia.app

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import pl.prirotia.app.databinding.ActivitySzczegolyBinding
import pl.prirotia.app.databinding.ItemSnoozePresetBinding

/**
 * Szczegóły jednego wydarzenia (extra "wydarzenie_id"): termin, przypomnienia, odkładanie,
 * widoczność, udostępnianie i komentarze. RESULT_OK mówi ekranowi wywołującemu, że wydarzenie
 * się zmieniło.
 */
class SzczegolyActivity : AppCompatActivity() {

    /**
     * Public, and assigned only after the id check in onCreate, so it stays uninitialised on an
     * activity that finishes immediately.
     */
    lateinit var binding: ActivitySzczegolyBinding
    /**
     * Stays 0 until onCreate reads the extra; every request on this screen is keyed by it.
     */
    var wydarzenieId = 0

    /**
     * Non-null exactly while a recording is running; the voice-note button decides between start
     * and stop from this.
     */
    private var nagrywanie: MediaRecorder? = null
    private var plikNagrania: File? = null
    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts. A refusal does nothing, and a grant starts recording immediately.
     */
    private val zgodaMikrofon = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) zacznijNagrywanie()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields 0, so the check below also covers absent ids and finishes before
        // any layout is set.
        wydarzenieId = intent.getIntExtra("wydarzenie_id", 0)
        if (wydarzenieId <= 0) { finish(); return }
        binding = ActivitySzczegolyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.txtTytul.setOnClickListener { pokazEdycjeTytulu() }
        binding.btnDodajTermin.setOnClickListener { pokazWyborTerminu() }
        binding.btnPrzypomnijPrzed.setOnClickListener { dodajPrzypomnienie("przed") }
        binding.btnPrzypomnijZa.setOnClickListener { dodajPrzypomnienie("za") }
        binding.btnZrobione.setOnClickListener { oznaczZrobione() }
        binding.btnPrzywroc.setOnClickListener {
            lifecycleScope.launch {
                when (val w = ApiKlient.przywroc(this@SzczegolyActivity, wydarzenieId)) {
                    is Wynik.Ok -> { Toast.makeText(this@SzczegolyActivity, "Przywrócono ✓", Toast.LENGTH_SHORT).show(); poZmianie() }
                    is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        binding.btnSnooze.setOnClickListener { pokazSnooze() }
        binding.btnUsun.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Usunąć wydarzenie?")
                .setPositiveButton("Usuń") { _, _ -> lifecycleScope.launch { potwierdzUsun(this@SzczegolyActivity) } }
                .setNegativeButton("Anuluj", null)
                .show()
        }
        // Click fires only on a user tap, so setting isChecked in zaladuj() sends nothing.
        binding.switchSzczWidocznosc.setOnClickListener {
            // The switch has already toggled by the time the click arrives, so this is the
            // requested new state.
            val wspolne = binding.switchSzczWidocznosc.isChecked
            lifecycleScope.launch {
                when (val w = ApiKlient.zmienWidocznoscWydarzenia(this@SzczegolyActivity, wydarzenieId,
                    if (wspolne) "wspolne" else "prywatne")) {
                    is Wynik.Ok -> { setResult(RESULT_OK); odswiezWidgety() }
                    is Wynik.Blad -> {
                        Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                        // Puts the switch back to its state before the tap. A programmatic change
                        // fires no click, so this does not send a second request.
                        binding.switchSzczWidocznosc.isChecked = !wspolne
                    }
                }
            }
        }
        binding.btnWspolpraca.setOnClickListener { pokazWspolprace() }
        binding.btnWyslijKomentarz.setOnClickListener {
            val tresc = binding.etNowyKomentarz.text.toString().trim()
            // Input that is blank after trimming sends nothing.
            if (tresc.isEmpty()) return@setOnClickListener
            lifecycleScope.launch {
                when (val w = ApiKlient.dodajKomentarz(this@SzczegolyActivity, wydarzenieId, tresc)) {
                    is Wynik.Ok -> { binding.etNowyKomentarz.setText(""); zaladujKomentarze() }
                    is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        binding.btnNotatkaGlosowa.setOnClickListener {
            when {
                // A running recording is checked first, so the second tap always stops and sends,
                // whatever the permission state.
                nagrywanie != null -> zakonczNagrywanie()
                checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> zacznijNagrywanie()
                else -> zgodaMikrofon.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
        binding.btnOkPulpit.setOnClickListener { finish() }

        zaladuj()
    }

    override fun onDestroy() {
        // Frees the microphone if the screen closes mid-recording; that file is left in the cache
        // and not sent.
        nagrywanie?.release()
        super.onDestroy()
    }

    /**
     * Runs the steps in order in one coroutine. A failed details fetch shows a toast but does not
     * stop the rest. zaladujKomentarze starts its own coroutine, so comments load alongside the
     * remaining fetches.
     */
    fun zaladuj() {
        lifecycleScope.launch {
            when (val w = ApiKlient.pobierzSzczegoly(this@SzczegolyActivity, wydarzenieId)) {
                is Wynik.Ok -> pokazDetale(w.dane)
                is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
            zaladujKomentarze()
            // This fetch throws IOException offline; the rest of the screen still shows.
            val p = try { ApiKlient.pobierzPrzypomnieniaDodatkowe(this@SzczegolyActivity, wydarzenieId) }
                    catch (e: IOException) { null }
            if (p is Wynik.Ok) renderujPrzypomnienia(p.dane)
            val u = ApiKlient.pobierzUdostepnienia(this@SzczegolyActivity, wydarzenieId)
            // For example, two shares, one with imie "Ala" and one with only login "bob", give
            // "Udostępniono: Ala, bob". A failed fetch leaves the previous label.
            if (u is Wynik.Ok) binding.btnWspolpraca.text =
                if (u.dane.isEmpty()) "Udostępnij"
                else "Udostępniono: " + u.dane.joinToString(", ") { it.imie ?: it.login }
        }
    }

    private fun pokazDetale(d: WydarzenieDetale) {
        binding.txtTytul.text = d.tytul
        // The time is cut to five characters, so "14:30:00" shows as "14:30". A null time leaves a
        // trailing space that trim() removes.
        binding.txtTermin.text = if (d.bezTerminu || d.dataStart == null) "Bez terminu"
            else "Termin: ${d.dataStart} ${d.godzinaStart?.take(5) ?: ""}".trim()
        binding.txtAutor.text = "Autor: ${d.autorImie ?: d.autorLogin ?: "—"}"
        binding.txtUtworzono.text = "Utworzono: ${d.createdAt ?: "—"}"
        // Exactly one of the done and restore buttons is visible, chosen by this status string.
        val zrobione = d.status == "zrobione"
        binding.txtZrobionePrzez.visibility = if (zrobione) View.VISIBLE else View.GONE
        // The text is filled even while hidden, and becomes visible only for a done event.
        binding.txtZrobionePrzez.text =
            "Zrobione przez: ${d.zrobionePrzezImie ?: d.zrobionePrzezLogin ?: "—"} ${d.zrobioneO ?: ""}".trim()
        binding.btnZrobione.visibility = if (zrobione) View.GONE else View.VISIBLE
        binding.btnPrzywroc.visibility = if (zrobione) View.VISIBLE else View.GONE
        // Setting the state programmatically triggers no request; see the click listener above.
        binding.switchSzczWidocznosc.isChecked = d.widocznosc == "wspolne"
    }

    /**
     * RESULT_OK is set before the reload, so the caller learns of the change even if the reload
     * fails.
     */
    private fun poZmianie() {
        setResult(RESULT_OK)
        odswiezWidgety()
        zaladuj()
    }

    /**
     * An Ok result may carry a value; when it is present, it is appended to the toast after
     * "Następny:".
     */
    private fun oznaczZrobione() {
        lifecycleScope.launch {
            try {
                when (val w = ApiKlient.oznaczZrobione(this@SzczegolyActivity, wydarzenieId)) {
                    is Wynik.Ok -> {
                        Toast.makeText(this@SzczegolyActivity,
                            "Zrobione ✓" + (w.dane?.let { "  Następny: $it" } ?: ""), Toast.LENGTH_LONG).show()
                        poZmianie()
                    }
                    is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: IOException) {
                // Queues the operation with its parameters as JSON, for example {"id":42} for
                // event 42, and schedules the worker to send it later.
                KolejkaOffline.dodaj(this@SzczegolyActivity, OperacjaOffline(typ = "oznaczZrobione", parametry = "{\"id\":$wydarzenieId}"))
                SyncWorker.zaplanuj(this@SzczegolyActivity)
                Toast.makeText(this@SzczegolyActivity, MSG_OFFLINE, Toast.LENGTH_LONG).show()
                // The caller is told of a change that has only been queued. The screen is not
                // reloaded, so it still shows the old status.
                setResult(RESULT_OK)
            }
        }
    }

    // ----- Tytuł i termin -----

    private fun pokazEdycjeTytulu() {
        // The positive button gets a null listener and is overridden after show(), because
        // getButton returns the button only once the dialog is shown, and the override keeps the
        // dialog open after a click.
        val pole = EditText(this).apply { setText(binding.txtTytul.text) }
        val dialog = AlertDialog.Builder(this)
            .setTitle("Zmień tytuł")
            .setView(opakuj(pole))
            .setPositiveButton("Zapisz", null)
            .setNegativeButton("Anuluj", null)
            .show()
        // The helper closes the dialog itself, and only on success.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val nowy = pole.text.toString().trim()
            // A title that is blank after trimming is ignored, and the dialog stays open.
            if (nowy.isNotEmpty()) lifecycleScope.launch {
                SzczegolyActivityPokazDialogEdycjiTytulu(this@SzczegolyActivity, nowy, dialog).execute()
            }
        }
    }

    private fun pokazWyborTerminu() {
        AlertDialog.Builder(this)
            .setTitle("Termin")
            .setItems(arrayOf("Jednorazowy", "Regularny (cykl)", "Nieregularne daty")) { _, i ->
                when (i) {
                    // Item indices follow the array above: 0 is one-off, 1 is recurring, and
                    // anything else is irregular dates.
                    0 -> wybierzDateGodzine("Termin jednorazowy") { data, godz, _ ->
                        lifecycleScope.launch { SzczegolyActivityDialogTerminJednorazowy(this@SzczegolyActivity, data, godz).execute() }
                    }
                    1 -> pokazTerminRegularny()
                    else -> pokazTerminNieregularny()
                }
            }
            .show()
    }

    private fun pokazTerminRegularny() {
        lifecycleScope.launch {
            val w = ApiKlient.pobierzReguly(this@SzczegolyActivity)
            // A failed fetch is treated like an empty list, so both show the same "no rules"
            // toast.
            val reguly = if (w is Wynik.Ok) w.dane else emptyList()
            if (reguly.isEmpty()) {
                Toast.makeText(this@SzczegolyActivity, "Brak reguł — dodaj je w ustawieniach", Toast.LENGTH_SHORT).show()
                return@launch
            }
            AlertDialog.Builder(this@SzczegolyActivity)
                .setTitle("Powtarzaj")
                .setItems(reguly.map { formatujRegule(it) }.toTypedArray()) { _, i ->
                    wybierzDateGodzine("Pierwszy termin") { data, godz, _ ->
                        lifecycleScope.launch {
                            // i indexes reguly directly, because the items were built from the
                            // same list in the same order.
                            SzczegolyActivityDialogTerminRegularny(this@SzczegolyActivity, data, godz, reguly[i]).execute()
                        }
                    }
                }
                .show()
        }
    }

    private fun pokazTerminNieregularny() {
        // Holds the dates picked so far. Both the save button and the add button capture it, and
        // it is discarded when the dialog closes.
        val daty = mutableListOf<Pair<String, String>>()
        val lista = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        AlertDialog.Builder(this)
            .setTitle("Nieregularne daty")
            .setView(ScrollView(this).apply { addView(opakuj(lista)) })
            .setPositiveButton("Zapisz") { _, _ ->
                if (daty.isNotEmpty()) lifecycleScope.launch {
                    SzczegolyActivityDialogTerminNieregularny(this@SzczegolyActivity, daty).execute()
                }
            }
            .setNeutralButton("Dodaj datę", null)
            .setNegativeButton("Anuluj", null)
            .show()
            .getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                wybierzDateGodzine("Dodaj datę") { data, godz, _ -> daty.add(data to godz); pokazDaty(daty, lista) }
            }
    }

    /** Rebuilds every row, so each remove button holds its current index. */
    private fun pokazDaty(daty: MutableList<Pair<String, String>>, lista: LinearLayout) {
        lista.removeAllViews()
        daty.forEachIndexed { i, (data, godz) ->
            val rzad = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            rzad.addView(TextView(this).apply {
                text = "$data $godz"
                // Width 0 with weight 1, plus WRAP_CONTENT height (-2), makes the text fill the
                // row, leaving the remove button its natural width.
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
            })
            val btn = MaterialButton(this).apply { text = "✕" }
            // The listener gets this row's index; indices stay valid because every removal
            // rebuilds all rows.
            btn.setOnClickListener(SzczegolyActivityClickListener(daty, i, lista, this, btn))
            rzad.addView(btn)
            lista.addView(rzad)
        }
    }

    /** Dialog with plain "yyyy-MM-dd" and "HH:mm" fields; invalid input is rejected with a toast. */
    private fun wybierzDateGodzine(tytul: String, dalej: (String, String, Calendar) -> Unit) {
        val teraz = Date()
        // Both fields start at the current date and time.
        val eData = EditText(this).apply { hint = "RRRR-MM-DD"; setText(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(teraz)) }
        val eGodz = EditText(this).apply { hint = "GG:MM"; setText(SimpleDateFormat("HH:mm", Locale.US).format(teraz)) }
        AlertDialog.Builder(this)
            .setTitle(tytul)
            .setView(opakuj(eData, eGodz))
            .setPositiveButton("OK") { _, _ ->
                val data = eData.text.toString().trim()
                val godz = eGodz.text.toString().trim()
                // With leniency turned off, out-of-range input such as hour 25 or month 13 fails
                // to parse instead of rolling over.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }
                val kiedy = try { format.parse("$data $godz") } catch (e: java.text.ParseException) { null }
                if (kiedy == null) {
                    Toast.makeText(this, "Podaj datę RRRR-MM-DD i godzinę GG:MM", Toast.LENGTH_SHORT).show()
                } else {
                    // Callers receive both the raw strings and the parsed Calendar. The date
                    // dialogs use the strings, and the snooze dialog uses the Calendar.
                    dalej(data, godz, Calendar.getInstance().apply { time = kiedy })
                }
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    // ----- Przypomnienia dodatkowe -----

    private fun renderujPrzypomnienia(lista: List<PrzypomnienieDodatkowe>) {
        binding.kontenerPrzypomnienia.removeAllViews()
        lista.forEach { p ->
            val rzad = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            rzad.addView(TextView(this).apply {
                // An absolute alarm time wins. Otherwise the row shows the mode plus the offset,
                // with a null offset treated as 0.
                text = p.dataAlarmu ?: "${p.tryb} ${formatujMinuty(p.minutyPrzed ?: 0)}"
                setTextColor(getColor(R.color.zadania_text))
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                setPadding(0, dp(8), 0, dp(8))
            })
            rzad.addView(TextView(this).apply {
                text = "✕"; textSize = 16f
                setTextColor(getColor(R.color.zadania_text))
                setPadding(dp(12), dp(8), dp(12), dp(8))
                // Each remove button captures its own reminder p.
                setOnClickListener { lifecycleScope.launch { usunPrzypomnienie(this@SzczegolyActivity, p) } }
            })
            binding.kontenerPrzypomnienia.addView(rzad)
        }
    }

    private fun dodajPrzypomnienie(tryb: String) {
        lifecycleScope.launch {
            // The intervals are fetched each time the dialog opens; w.dane[i] matches the tapped
            // item because the items come from the same list.
            when (val w = ApiKlient.pobierzInterwaly(this@SzczegolyActivity)) {
                is Wynik.Ok -> AlertDialog.Builder(this@SzczegolyActivity)
                    .setTitle(if (tryb == "przed") "Przypomnij przed terminem" else "Przypomnij za")
                    .setItems(w.dane.map { formatujMinuty(it) }.toTypedArray()) { _, i ->
                        lifecycleScope.launch {
                            SzczegolyActivityPokazDialogInterwaly(this@SzczegolyActivity, tryb, w.dane[i]).execute()
                        }
                    }
                    .show()
                is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ----- Odkładanie -----

    private fun pokazSnooze() {
        // Edits work on this copy. Every change saves the whole list through SnoozeManager.zapisz
        // and then redraws the rows.
        val presety = SnoozeManager.pobierz(this).toMutableList()
        val kontener = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The row handlers need the dialog, but the rows are built before it exists. This works
        // because the handlers run only after the assignment below.
        lateinit var dialog: AlertDialog
        fun pokaz() {
            kontener.removeAllViews()
            presety.forEach { p ->
                val b = ItemSnoozePresetBinding.inflate(layoutInflater, kontener, true)
                b.nazwa.text = p.nazwa
                b.opis.text = opisPresetu(p)
                b.root.setOnClickListener {
                    dialog.dismiss()
                    lifecycleScope.launch { zapiszSnooze(this@SzczegolyActivity, celPresetu(p)) }
                }
                b.btnEdytuj.setOnClickListener {
                    // Replaces the preset at its current position; rows are rebuilt after every
                    // change, so p is always an element of presety.
                    edytujPreset(p) { presety[presety.indexOf(p)] = it; SnoozeManager.zapisz(this, presety); pokaz() }
                }
                b.btnUsun.setOnClickListener { presety.remove(p); SnoozeManager.zapisz(this, presety); pokaz() }
            }
        }
        pokaz()
        dialog = AlertDialog.Builder(this)
            .setTitle("Odłóż")
            .setView(ScrollView(this).apply { addView(opakuj(kontener)) })
            .setPositiveButton("Inny termin…") { _, _ ->
                wybierzDateGodzine("Odłóż do") { _, _, cal ->
                    lifecycleScope.launch { zapiszSnooze(this@SzczegolyActivity, cal) }
                }
            }
            .setNeutralButton("Dodaj", null)
            .setNegativeButton("Anuluj", null)
            .show()
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            // Overridden after show() so adding a preset keeps this dialog open and redraws its
            // rows.
            edytujPreset(null) { presety.add(it); SnoozeManager.zapisz(this, presety); pokaz() }
        }
    }

    /** A filled "minuty" field makes a "minuty" preset; otherwise days + hour ("dni_godzina"). */
    private fun edytujPreset(p: SnoozePreset?, gotowe: (SnoozePreset) -> Unit) {
        val eNazwa = EditText(this).apply { hint = "Nazwa"; setText(p?.nazwa ?: "") }
        val eMinuty = EditText(this).apply {
            hint = "Za ile minut"; inputType = android.text.InputType.TYPE_CLASS_NUMBER
            // Editing fills either the minutes field or the days field, depending on the preset
            // type; a new preset leaves both empty.
            if (p != null && p.typ == "minuty") setText(p.minuty.toString())
        }
        val eDni = EditText(this).apply {
            hint = "albo: za ile dni"; inputType = android.text.InputType.TYPE_CLASS_NUMBER
            if (p != null && p.typ != "minuty") setText(p.dni.toString())
        }
        // A new preset starts at 09:00.
        val eGodz = EditText(this).apply { hint = "o godzinie GG:MM"; setText(p?.godzina ?: "09:00") }
        AlertDialog.Builder(this)
            .setTitle(if (p == null) "Nowy preset" else "Edytuj preset")
            .setView(opakuj(eNazwa, eMinuty, eDni, eGodz))
            .setPositiveButton("Zapisz") { _, _ ->
                val nazwa = eNazwa.text.toString().trim()
                val minuty = eMinuty.text.toString().toIntOrNull()
                val dni = eDni.text.toString().toIntOrNull()
                val godz = eGodz.text.toString().trim()
                // Needs a name and either minutes, or days plus an H:MM or HH:MM hour. For
                // example, empty minutes, dni "2" and "9:00" pass and make a days preset; when
                // both minutes and days are filled, minutes win.
                if (nazwa.isEmpty() || (minuty == null && (dni == null || !Regex("\\d{1,2}:\\d{2}").matches(godz)))) {
                    Toast.makeText(this, "Podaj nazwę i minuty albo dni z godziną", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Editing keeps the preset's id, and only a new preset gets a fresh one.
                val id = p?.id ?: SnoozeManager.noweId()
                // dni!! holds here because validation passed with minuty null, which requires dni
                // to be non-null.
                gotowe(if (minuty != null) SnoozePreset(id = id, nazwa = nazwa, typ = "minuty", minuty = minuty)
                       else SnoozePreset(id = id, nazwa = nazwa, typ = "dni_godzina", dni = dni!!, godzina = godz))
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * The hour is appended to whatever the when picks, so dni 1 gives "jutro o 09:00" and dni 3
     * gives "za 3 dni o 09:00".
     */
    private fun opisPresetu(p: SnoozePreset): String =
        if (p.typ == "minuty") "za ${formatujMinuty(p.minuty)}"
        else when (p.dni) { 0 -> "dziś"; 1 -> "jutro"; else -> "za ${p.dni} dni" } + " o ${p.godzina}"

    /** Same rule as the list's action dialog: minutes from now, or days ahead at a fixed hour. */
    private fun celPresetu(p: SnoozePreset): Calendar {
        // Starts from the current moment. For example, minuty 30 gives now plus 30 minutes, while
        // dni 1 with "9:00" gives tomorrow at 09:00:00.
        val cel = Calendar.getInstance()
        if (p.typ == "minuty") {
            cel.add(Calendar.MINUTE, p.minuty)
        } else {
            cel.add(Calendar.DAY_OF_YEAR, p.dni)
            val czesci = p.godzina.split(":")
            cel.set(Calendar.HOUR_OF_DAY, czesci[0].toInt())
            // A hour string without a colon part sets minute 0; milliseconds are left as they
            // were.
            cel.set(Calendar.MINUTE, (czesci.getOrElse(1) { "0" }).toInt())
            cel.set(Calendar.SECOND, 0)
        }
        return cel
    }

    // ----- Współpraca -----

    private fun pokazWspolprace() {
        lifecycleScope.launch {
            // Without the relations list there is nothing to offer, so an error ends here.
            val relacje = when (val w = ApiKlient.pobierzRelacje(this@SzczegolyActivity)) {
                is Wynik.Ok -> w.dane
                is Wynik.Blad -> {
                    Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                    return@launch
                }
            }
            // The partner is the other side of each active relation.
            val partnerzy = relacje.filter { it.status == "aktywna" }.mapNotNull { r ->
                if (r.jaStemInicjatorem) r.partnerId?.let { Partner(it, r.partnerImie ?: r.partnerLogin) }
                else r.inicjatorId?.let { Partner(it, r.inicjatorImie ?: r.inicjatorLogin) }
            }
            // Relations that are inactive or lack the other side's id are dropped, and an empty
            // result ends here.
            if (partnerzy.isEmpty()) {
                Toast.makeText(this@SzczegolyActivity, "Brak aktywnych współprac", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val u = ApiKlient.pobierzUdostepnienia(this@SzczegolyActivity, wydarzenieId)
            // Users who already have a share start checked; if that fetch fails, every box starts
            // unchecked.
            val udostepnione = if (u is Wynik.Ok) u.dane.map { it.uzytkownikId } else emptyList()
            AlertDialog.Builder(this@SzczegolyActivity)
                .setTitle("Udostępnij")
                .setMultiChoiceItems(partnerzy.map { it.nazwa }.toTypedArray(),
                    partnerzy.map { it.id in udostepnione }.toBooleanArray()) { _, i, isChecked ->
                    lifecycleScope.launch {
                        // Each tick or untick sends its own request at once. "Gotowe" then reloads
                        // the screen so the share label matches.
                        SzczegolyActivityPokazDialogWspolpracy(isChecked, this@SzczegolyActivity, partnerzy[i]).execute()
                    }
                }
                .setPositiveButton("Gotowe") { _, _ -> zaladuj() }
                .show()
        }
    }

    // ----- Komentarze -----

    private fun zaladujKomentarze() {
        lifecycleScope.launch {
            val w = ApiKlient.pobierzKomentarze(this@SzczegolyActivity, wydarzenieId)
            // A failed fetch leaves the comments already shown.
            if (w is Wynik.Ok) renderujKomentarze(w.dane)
        }
    }

    fun renderujKomentarze(lista: List<Komentarz>) {
        binding.kontenerKomentarze.removeAllViews()
        // An empty list hides the header and shows the empty-state text instead.
        binding.tytulKomentarze.visibility = if (lista.isEmpty()) View.GONE else View.VISIBLE
        binding.txtBrakKomentarzy.visibility = if (lista.isEmpty()) View.VISIBLE else View.GONE
        val mojeId = Sesja.userId(this)
        lista.forEach { k ->
            val wiersz = TextView(this).apply {
                // Any type other than "tekst" is shown only as a voice-note label, without its
                // content.
                val tresc = if (k.typ == "tekst") k.tresc else "🎤 Notatka głosowa"
                text = "${k.autorImie ?: k.autorLogin ?: "?"} · ${k.createdAt ?: ""}\n$tresc"
                setTextColor(getColor(R.color.zadania_text))
                setPadding(0, dp(6), 0, dp(6))
            }
            // Only the author's own comments can be deleted, by a long press.
            if (k.autorId != null && k.autorId == mojeId) wiersz.setOnLongClickListener {
                AlertDialog.Builder(this)
                    .setTitle("Usunąć komentarz?")
                    .setPositiveButton("Usuń") { _, _ ->
                        lifecycleScope.launch {
                            when (val w = ApiKlient.usunKomentarz(this@SzczegolyActivity, k.id)) {
                                is Wynik.Ok -> zaladujKomentarze()
                                is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    .setNegativeButton("Anuluj", null)
                    .show()
                // Returning true consumes the long press.
                true
            }
            binding.kontenerKomentarze.addView(wiersz)
        }
    }

    private fun zacznijNagrywanie() {
        // Each recording gets a new file in the cache, named by the current time, with an .aac
        // extension matching the ADTS output.
        val plik = File(cacheDir, "notatka_${System.currentTimeMillis()}.aac")
        @Suppress("DEPRECATION")
        val r = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(plik.absolutePath)
            prepare()
            start()
        }
        // The state is recorded only after start() returns, so a recorder that failed to start
        // never makes the button switch to stop.
        nagrywanie = r
        plikNagrania = plik
        binding.btnNotatkaGlosowa.text = "Zatrzymaj i wyślij"
    }

    private fun zakonczNagrywanie() {
        val r = nagrywanie ?: return
        val plik = plikNagrania ?: return
        // stop() throws when almost nothing was recorded; that file is discarded.
        val ok = runCatching { r.stop() }.isSuccess
        // Released whether or not stop() succeeded, since the recorder is not reused; a new one is
        // created for each recording.
        r.release()
        nagrywanie = null
        binding.btnNotatkaGlosowa.text = "Nagraj notatkę głosową"
        // A good recording is sent as a comment, and a failed one is deleted from the cache.
        if (ok) lifecycleScope.launch { wyslijKomentarz(this@SzczegolyActivity, plik) } else plik.delete()
    }

    // ----- Pomocnicze -----

    /** Vertical wrapper with dialog padding. */
    private fun opakuj(vararg widoki: View) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(8), dp(20), 0)
        widoki.forEach { addView(it) }
    }

    /**
     * Converts dp to pixels and truncates, so with a density of 1.5, dp(4) gives 6 pixels.
     */
    private fun dp(px: Int): Int = (px * resources.displayMetrics.density).toInt()

    companion object {
        /**
         * Remove button of a row in the irregular-dates dialog: drops entry [index] from [list]
         * and rebuilds the rows in [layout].
         */
        fun handleClick(list: List<*>, index: Int, layout: LinearLayout, activity: SzczegolyActivity,
                        button: MaterialButton, view: View) {
            @Suppress("UNCHECKED_CAST")
            val daty = list as MutableList<Pair<String, String>>
            daty.removeAt(index)
            // Rebuilding all rows gives the remaining remove buttons their new indices.
            activity.pokazDaty(daty, layout)
        }
    }
}

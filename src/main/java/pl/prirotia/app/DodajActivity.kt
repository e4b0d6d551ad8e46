/*
 * Collects one event from a form and sends it to the server, either as a new entry or as an edit
 * of the id taken from the intent. onCreate wires every switch, spinner and date change to
 * odswiez, which only shows or hides controls. It then loads the default hour, reminder intervals
 * and recurrence rules, and calls wczytaj last when editing. zapisz reads the controls, picks one
 * of four operation types, and calls the matching ApiKlient method. On IOException it queues the
 * same operation with JSON parameters instead, and a new event's recurrence and reminder are sent
 * afterwards as separate calls that need the returned id.
 */
package pl.prirotia.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch
import org.json.JSONObject

import pl.prirotia.app.databinding.ActivityDodajBinding

/**
 * Dodawanie wydarzenia: z jednej linii tekstu, z datą i godziną, albo bez terminu z przypomnieniem
 * za podany czas. Z "edytuj_id" > 0 edycja istniejącego. Bez sieci zapis trafia do
 * [KolejkaOffline] jako operacja, którą odtwarza [SyncWorker].
 */
class DodajActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDodajBinding
    /**
     * 0 means adding; a positive value is the id being edited and decides the title, the operation
     * type and whether wczytaj runs.
     */
    private var edytujId = 0
    /**
     * Reminder offsets in minutes, in the same order as spinnerInterwaly, so the selected position
     * indexes this list directly.
     */
    private var interwaly = listOf<Int>()
    /**
     * Index-aligned with spinnerReguly; wczytaj matches the loaded rule against it with in and
     * indexOf.
     */
    private var reguly = listOf<ReguleRegularnosci>()
    /** Stan kontrolek cyklu po wczytaniu do edycji oraz wczytane typ i konfiguracja cyklu. */
    private var wczytanyCykl: Pair<List<Any>, Pair<Int, String?>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDodajBinding.inflate(layoutInflater)
        setContentView(binding.root)
        edytujId = intent.getIntExtra("edytuj_id", 0)

        if (edytujId > 0) {
            binding.tytulEkranu.text = "Edytuj zadanie"
            binding.layoutEdycji.visibility = View.VISIBLE
        }
        // Edycja nie wysyła widoczności, więc przełącznik jest tylko przy dodawaniu.
        binding.layoutWidocznosc.visibility = widoczne(edytujId == 0)
        // Z widżetu ekran jest sam w swoim zadaniu i nie ma dokąd wrócić.
        binding.btnPrzejdzDoAplikacji.visibility = widoczne(isTaskRoot)

        binding.btnPrywatne.text = IkonyWidocznosci.etykietaPrywatne(this)
        binding.btnWspolneWidocznosc.text = IkonyWidocznosci.etykietaWspolne(this)
        binding.btnPrywatne.setOnClickListener { binding.switchWidocznosc.isChecked = false }
        binding.btnWspolneWidocznosc.setOnClickListener { binding.switchWidocznosc.isChecked = true }
        binding.switchWidocznosc.setOnCheckedChangeListener { _, _ -> odswiez() }
        binding.switchAlertPrzed.setOnCheckedChangeListener { _, _ -> odswiez() }
        binding.switchCykliczne.setOnCheckedChangeListener { _, _ -> odswiez() }
        binding.eData.doAfterTextChanged { odswiez() }
        // Position 1 ("Co X dni") is the one odswiez, wczytaj and zapisz test for; any other
        // position means a rule from spinnerReguly.
        binding.spinnerCykl.adapter = adapter(listOf("Według reguły", "Co X dni"))
        binding.spinnerCykl.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, poz: Int, id: Long) = odswiez()
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        // Called once directly so the first visibility matches the switches before any listener
        // fires.
        odswiez()

        binding.btnZapisz.setOnClickListener { zapisz() }
        binding.btnAnuluj.setOnClickListener { finish() }
        binding.btnPrzejdzDoAplikacji.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // The loads run one after another; wczytaj comes last because it selects positions in
        // spinnerReguly, which need the adapter built from reguly.
        lifecycleScope.launch {
            val c = this@DodajActivity
            // The default hour is applied only when adding and only if the field is still blank,
            // so text typed while the request ran is kept.
            if (edytujId == 0) zSieci { ApiKlient.pobierzUstawieniaUzytkownika(c) }?.get("domyslna_godzina")
                ?.let { if (binding.eGodzina.text.isBlank()) binding.eGodzina.setText(it) }
            // Fallback when the call fails; with it, spinner position 3 means 60 minutes.
            interwaly = zSieci { ApiKlient.pobierzInterwaly(c) } ?: listOf(15, 30, 45, 60, 120, 360, 720, 1440)
            binding.spinnerInterwaly.adapter = adapter(interwaly.map(::formatujMinuty))
            reguly = zSieci { ApiKlient.pobierzReguly(c) } ?: emptyList()
            binding.spinnerReguly.adapter = adapter(reguly.map(::formatujRegule))
            if (edytujId > 0) wczytaj()
        }
    }

    private suspend fun wczytaj() {
        val w = zSieci { ApiKlient.pobierzWydarzenie(this, edytujId) } ?: run {
            Toast.makeText(this, "Nie udało się wczytać wydarzenia", Toast.LENGTH_SHORT).show()
            // Pusty formularz nie może nadpisać wydarzenia.
            finish()
            return
        }
        binding.eTekst.setText(w.tytul)
        binding.eData.setText(w.dataStart.orEmpty())
        binding.eGodzina.setText(w.godzinaStart.orEmpty())
        // A missing type counts as 1, the one-off type, so the switch stays off.
        binding.switchCykliczne.isChecked = (w.typPowtarzalnosciId ?: 1) != 1
        // A null or malformed config throws inside runCatching, and the spinners keep their
        // default positions.
        runCatching { JSONObject(w.powtarzalnoscKonfig!!) }.getOrNull()?.let { k ->
            val r = ReguleRegularnosci(k.optString("jednostka"), k.optInt("liczba"))
            // A rule found in the server list selects that entry; a day rule not in the list is
            // shown as "Co X dni". For example, {"jednostka":"dzien","liczba":3} gives position 1
            // and text 3, while any other unit leaves the controls alone.
            if (r in reguly) binding.spinnerReguly.setSelection(reguly.indexOf(r))
            else if (r.jednostka == "dzien") {
                binding.spinnerCykl.setSelection(1)
                binding.eCoXDni.setText(r.liczba.toString())
            }
        }
        // Taken after all setSelection and setText calls above, so zapisz sees a match only if the
        // user changed none of the cycle controls since.
        wczytanyCykl = stanCyklu() to ((w.typPowtarzalnosciId ?: 1) to w.powtarzalnoscKonfig)
    }

    /**
     * Compared as a whole list with ==, so a change in the switch, either spinner position or the
     * day count text counts as a change.
     */
    private fun stanCyklu() = listOf(binding.switchCykliczne.isChecked, binding.spinnerCykl.selectedItemPosition,
        binding.spinnerReguly.selectedItemPosition, binding.eCoXDni.text.toString())

    private fun zapisz() {
        val tekst = binding.eTekst.text.toString().trim()
        val data = binding.eData.text.toString().trim()
        // A blank hour becomes null, which passes null to ApiKlient and leaves the key out of the
        // queued JSON, since org.json drops a key put with null.
        val godzina = binding.eGodzina.text.toString().trim().ifEmpty { null }
        val widocznosc = if (binding.switchWidocznosc.isChecked) "wspolne" else "prywatne"
        // Null means no reminder, also when the spinner position lies outside the list.
        val minuty = if (binding.switchAlertPrzed.isChecked)
            interwaly.getOrNull(binding.spinnerInterwaly.selectedItemPosition) else null
        // Null when the switch is off, when the day count is not a whole number, or when no rule
        // is selected.
        val regula = when {
            !binding.switchCykliczne.isChecked -> null
            binding.spinnerCykl.selectedItemPosition == 1 ->
                binding.eCoXDni.text.toString().toIntOrNull()?.let { ReguleRegularnosci("dzien", it) }
            else -> reguly.getOrNull(binding.spinnerReguly.selectedItemPosition)
        }
        // Cykl, którego kontrolek użytkownik nie ruszył, wraca na serwer tak, jak go wczytano.
        val wczytany = wczytanyCykl?.takeIf { it.first == stanCyklu() }?.second
        if (tekst.isEmpty()) { Toast.makeText(this, "Wpisz treść", Toast.LENGTH_SHORT).show(); return }
        // Skipped for an untouched loaded cycle, so an edited recurring event keeps its cycle even
        // with an empty date field.
        if (wczytany == null && binding.switchCykliczne.isChecked && (regula == null || data.isEmpty())) {
            Toast.makeText(this, "Wydarzenie cykliczne wymaga daty i reguły", Toast.LENGTH_SHORT).show(); return
        }
        // Typ 1 to wydarzenie jednorazowe (domyślny w SyncWorker), 2 powtarza się według konfiguracji.
        val typ = wczytany?.first ?: if (regula != null) 2 else 1
        // The rule is written as JSON by hand: a 3-day rule becomes
        // {"jednostka":"dzien","liczba":3}, the same keys wczytaj reads.
        val konfig = if (wczytany != null) wczytany.second
            else regula?.let { """{"jednostka":"${it.jednostka}","liczba":${it.liczba}}""" }
        // Bez daty przypomnienie jest absolutne: wybrany czas od teraz.
        val alarm = Calendar.getInstance().apply { add(Calendar.MINUTE, minuty ?: 0) }.time
        // Locale.US keeps ASCII digits whatever the device locale is.
        val dataAlarmu = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(alarm)
        val godzinaAlarmu = SimpleDateFormat("HH:mm", Locale.US).format(alarm)
        // Order matters: an edit wins over everything, a date wins over a reminder, and text with
        // neither goes to dodajZTekstu as typed.
        val typOp = when {
            edytujId > 0 -> "edytuj"
            data.isNotEmpty() -> "dodajTermin"
            minuty != null -> "dodajBezTerminuPrzypomnienie"
            else -> "dodaj"
        }
        // The same values as the online call, shaped for the queued operation; the plain case uses
        // the key tekst instead of tytul, and the edit carries no widocznosc.
        val parametry = when (typOp) {
            "edytuj" -> JSONObject().put("id", edytujId).put("tytul", tekst).put("data_start", data)
                .put("godzina_start", godzina).put("typ_powtarzalnosci_id", typ).put("powtarzalnosc_konfig", konfig)
            "dodajTermin" -> JSONObject().put("tytul", tekst).put("data_start", data)
                .put("godzina_start", godzina).put("widocznosc", widocznosc)
            "dodajBezTerminuPrzypomnienie" -> JSONObject().put("tytul", tekst).put("widocznosc", widocznosc)
                .put("data_alarmu", dataAlarmu).put("godzina_alarmu", godzinaAlarmu)
            else -> JSONObject().put("tekst", tekst).put("widocznosc", widocznosc)
        }
        // Disabled before the request so a second tap cannot send it twice; only a server error
        // turns it back on.
        binding.btnZapisz.isEnabled = false
        lifecycleScope.launch {
            val c = this@DodajActivity
            val w = try {
                when (typOp) {
                    "edytuj" -> ApiKlient.edytuj(c, edytujId, tekst, data.ifEmpty { null }, godzina, typ, konfig)
                    "dodajTermin" -> ApiKlient.dodajStrukturalnie(c, tekst, data, godzina, widocznosc)
                    "dodajBezTerminuPrzypomnienie" -> ApiKlient.dodajBezTerminu(c, tekst, widocznosc)
                    else -> ApiKlient.dodajZTekstu(c, tekst, widocznosc)
                }
            } catch (e: IOException) {
                // Only IOException queues the operation; a server error reply is shown and nothing
                // is queued.
                KolejkaOffline.dodaj(c, OperacjaOffline(typ = typOp, parametry = parametry.toString()))
                SyncWorker.zaplanuj(c)
                binding.infoTrybOffline.text = MSG_OFFLINE
                binding.infoTrybOffline.visibility = View.VISIBLE
                // RESULT_OK although nothing reached the server, so the caller reloads; the screen
                // stays open showing the offline notice.
                setResult(RESULT_OK)
                // btnZapisz zostaje wyłączony, żeby ten sam wpis nie trafił do kolejki dwa razy.
                return@launch
            }
            // An edit reuses its own id; a new event's id is read from the reply as Int.
            val id = when (w) {
                is Wynik.Ok -> if (edytujId > 0) edytujId else w.dane as Int
                is Wynik.Blad -> {
                    Toast.makeText(c, "Błąd: ${w.wiadomosc}", Toast.LENGTH_SHORT).show()
                    binding.btnZapisz.isEnabled = true
                    return@launch
                }
            }
            // Cykl nowego wydarzenia i przypomnienie potrzebują jego id; ich błąd nie cofa zapisu.
            val bledy = try {
                // Runs in order; each Wynik.Blad becomes its message, null slots are skipped, and
                // an IOException in either call replaces all errors with "brak sieci". The second
                // edytuj sends the type and config that the add calls above do not take.
                listOfNotNull(
                    if (edytujId == 0 && regula != null && id > 0)
                        ApiKlient.edytuj(c, id, tekst, data, godzina, typ, konfig) else null,
                    when {
                        // A dated event gets a lead time before its start ("przed", minutes); an
                        // undated one gets the absolute time computed earlier.
                        minuty == null || id <= 0 -> null
                        data.isEmpty() -> ApiKlient.dodajPrzypomnienieAbsolutne(c, id, dataAlarmu, godzinaAlarmu)
                        else -> ApiKlient.dodajPrzypomnienieDodatkowe(c, id, "przed", minuty)
                    },
                ).filterIsInstance<Wynik.Blad<*>>().map { it.wiadomosc }
            } catch (e: IOException) { listOf("brak sieci") }
            Toast.makeText(c, if (bledy.isEmpty()) "Zapisano ✓" else "Zapisano, ale: ${bledy.joinToString()}",
                Toast.LENGTH_LONG).show()
            odswiezWidgety()
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Reads only the current control states and sets backgrounds, visibility and one heading, so
     * it can be called any number of times.
     */
    private fun odswiez() {
        val wspolne = binding.switchWidocznosc.isChecked
        binding.btnPrywatne.setBackgroundResource(
            if (wspolne) R.drawable.bg_visibility_segment_inactive else R.drawable.bg_visibility_left_active)
        binding.btnWspolneWidocznosc.setBackgroundResource(
            if (wspolne) R.drawable.bg_visibility_right_active else R.drawable.bg_visibility_segment_inactive)
        binding.kontenerAlertZa.visibility = widoczne(binding.switchAlertPrzed.isChecked)
        // The heading follows the date field because zapisz treats the minutes as an offset from
        // now without a date and as a lead time before the start with one.
        binding.tytulAlertZa.text = if (binding.eData.text.isBlank()) "Przypomnij za:" else "Przypomnij przed terminem:"
        val cykl = binding.switchCykliczne.isChecked
        val coXDni = binding.spinnerCykl.selectedItemPosition == 1
        binding.spinnerCykl.visibility = widoczne(cykl)
        binding.spinnerReguly.visibility = widoczne(cykl && !coXDni)
        binding.layoutCoXDni.visibility = widoczne(cykl && coXDni)
    }

    /** Dane z udanego wywołania; błąd serwera i brak sieci dają null. */
    private suspend fun <T> zSieci(blok: suspend () -> Wynik<T>): T? = try {
        // Only IOException is caught; any other exception from blok reaches the caller.
        when (val w = blok()) { is Wynik.Ok -> w.dane; is Wynik.Blad -> null }
    } catch (e: IOException) { null }

    /**
     * GONE rather than INVISIBLE, so hidden sections take no space.
     */
    private fun widoczne(b: Boolean) = if (b) View.VISIBLE else View.GONE

    private fun adapter(pozycje: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, pozycje)
            .also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
}


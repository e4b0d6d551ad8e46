/*
 * Shows one report thread and lets the user reply to it. onCreate reads the id and wires the
 * buttons, and onResume calls zaladuj. zaladuj fetches the report through ApiKlient and passes it
 * to renderuj, which rebuilds the header, the admin status section and the list of entries. Status
 * changes and new entries each run an API call in lifecycleScope and call zaladuj again on
 * success, so the screen is redrawn from fresh server data. Errors appear as toasts, and a failed
 * load also closes the screen.
 */
package pl.prirotia.app

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import pl.prirotia.app.databinding.ActivityZgloszenieSzczegolyBinding

/**
 * Pełny wątek zgłoszenia.
 * Admin widzi przyciski zmiany statusu.
 */
class ZgloszenieSzczegolyActivity : AppCompatActivity() {

    private lateinit var binding: ActivityZgloszenieSzczegolyBinding
    /**
     * A value of 0 means no id was passed, and onCreate then closes the screen.
     */
    private var idZgloszenia = 0
    /**
     * Replaced with the fetched report on every successful load.
     */
    private var aktualne: ZgloszenieSzczegoly? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZgloszenieSzczegolyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        idZgloszenia = intent.getIntExtra("id", 0)
        // Calling finish() in onCreate skips onResume, so zaladuj never runs with id 0. The return
        // also skips wiring the listeners.
        if (idZgloszenia == 0) { finish(); return }

        binding.btnPowrot.setOnClickListener { finish() }
        // These strings must match the keys in mapaPrzyciskowStatusu and the status values
        // renderuj compares against.
        binding.btnStatusNowe.setOnClickListener { zmienStatus("nowe") }
        binding.btnStatusRealizacja.setOnClickListener { zmienStatus("w_realizacji") }
        binding.btnStatusRozwiazane.setOnClickListener { zmienStatus("rozwiazane") }
        binding.btnStatusOdrzucone.setOnClickListener { zmienStatus("odrzucone") }
        binding.btnDodajWpis.setOnClickListener { dodajWpis() }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate means the thread is fetched again each time the
        // screen comes back to the foreground.
        zaladuj()
    }

    private fun zaladuj() {
        lifecycleScope.launch {
            // The coroutine is bound to the activity's lifecycle, so it is cancelled if the
            // activity is destroyed mid-request.
            when (val wynik = ApiKlient.pobierzZgloszenie(this@ZgloszenieSzczegolyActivity, idZgloszenia)) {
                is Wynik.Ok -> {
                    aktualne = wynik.dane
                    renderuj(wynik.dane)
                }
                is Wynik.Blad -> {
                    Toast.makeText(this@ZgloszenieSzczegolyActivity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
                    // Without the report the screen has nothing to show, so a failed load closes
                    // it.
                    finish()
                }
            }
        }
    }

    private fun renderuj(z: ZgloszenieSzczegoly) {
        // Nagłówek zgłoszenia
        binding.ikona.text = when (z.typ) {
            "blad" -> "🐞"
            "propozycja" -> "💡"
            else -> "💬"
        }
        binding.tytul.text = z.tytul
        // Uses the display name first, then the login, and falls back to "?" when both are null.
        val autor = z.autorImie ?: z.autorLogin ?: "?"
        // Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss into "yyyy-MM-dd HH:mm" by keeping the
        // first 16 characters. A null timestamp becomes an empty string.
        val data = z.createdAt?.replace("T", " ")?.take(16) ?: ""
        binding.meta.text = "${z.typEtykieta} · Od: $autor · Utworzono $data"
        // Each pair is a background colour and a text colour. An unrecognised status gets the same
        // grey pair as "odrzucone".
        val (bg, txt) = when (z.status) {
            "w_realizacji" -> "#451a03" to "#fbbf24"
            "rozwiazane" -> "#064e3b" to "#6ee7b7"
            "nowe" -> "#1e3a5f" to "#93c5fd"
            "odrzucone" -> "#334155" to "#94a3b8"
            else -> "#334155" to "#94a3b8"
        }
        binding.status.text = z.statusEtykieta
        binding.status.setBackgroundColor(Color.parseColor(bg))
        binding.status.setTextColor(Color.parseColor(txt))

        // Sekcja zmiany statusu — tylko dla admina
        binding.sekcjaStatus.visibility = if (z.czyAdmin) View.VISIBLE else View.GONE
        if (z.czyAdmin) {
            // Only the button whose key equals the current status gets the blue fill. If the
            // status matches no key, every button stays transparent.
            mapaPrzyciskowStatusu().forEach { (s, btn) ->
                val aktywny = s == z.status
                btn.setBackgroundColor(if (aktywny) Color.parseColor("#2563eb") else Color.TRANSPARENT)
                btn.setTextColor(if (aktywny) Color.WHITE else Color.parseColor("#94a3b8"))
            }
        }

        // Oznacz jako AI — checkbox widoczny tylko dla admina.
        binding.cbJakoAi.visibility = if (z.czyAdmin) View.VISIBLE else View.GONE
        // An admin answering someone else's report sees reply wording. Everyone else, including an
        // admin on their own report, sees the "add a note" wording.
        binding.etykietaWpis.text = if (z.czyAdmin && !z.moje) "Twoja odpowiedź:" else "Dopisz coś:"
        binding.eWpis.hint = if (z.czyAdmin && !z.moje) "Odpisz autorowi..." else "Dopisz uwagi, dodatkowe informacje..."

        // Lista wpisów (wątek). Wpisy AI: fioletowy box + stopka z kosztem.
        // Własne wpisy zalogowanego użytkownika → prawa strona (niebieski),
        // pozostałe → lewa strona. AI ma własny kolor (fioletowy).
        binding.kontenerWpisy.removeAllViews()
        // renderuj runs on every load and the container was just emptied, so entries are rebuilt
        // rather than appended twice. Own entries are detected by comparing each author login with
        // this session login.
        val mojLogin = Sesja.login(this)
        z.wpisy.forEach { w ->
            val jestAi = w.autorTyp == "ai"
            // AI entries never count as the user's own, even if their login matches.
            val czyMoj = !jestAi && w.autorLogin == mojLogin
            val wrapper = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = if (czyMoj) Gravity.END else Gravity.START
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(8) }
            }
            val box = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), dp(10), dp(12), dp(10))
                setBackgroundColor(Color.parseColor(when {
                    jestAi -> "#3b1d6b"   // fiolet
                    czyMoj -> "#1e3a5f"   // niebieski
                    else -> "#1e293b"     // szary
                }))
                // Maks szerokość ~85% ekranu
                val maxPx = (resources.displayMetrics.widthPixels * 0.85).toInt()
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    // Right alignment is set both on the wrapper's gravity and on the box's layout
                    // gravity.
                    if (czyMoj) it.gravity = Gravity.END else it.gravity = Gravity.START
                }
                minimumWidth = dp(120)
                // Maks szerokość pilnowana przez LayoutParams przy post():
                post {
                    val lp = layoutParams
                    // After layout, a box wider than 85% of the screen gets fixed-width params.
                    // For example, on a 1080 px screen maxPx is 918.
                    if (width > maxPx) {
                        layoutParams = LinearLayout.LayoutParams(maxPx, lp.height)
                    }
                }
            }
            val autorLabel = TextView(this).apply {
                text = if (jestAi) {
                    "AI · ${w.createdAt?.replace("T", " ")?.take(16) ?: ""}"
                } else {
                    // Uses the same name fallback as the header.
                    val a = w.autorImie ?: w.autorLogin ?: "?"
                    "$a · ${w.createdAt?.replace("T", " ")?.take(16) ?: ""}"
                }
                textSize = 11f
                setTextColor(Color.parseColor(if (jestAi) "#c4b5fd" else "#94a3b8"))
            }
            val tresc = TextView(this).apply {
                text = w.tresc
                textSize = 14f
                setTextColor(Color.parseColor("#e2e8f0"))
                setPadding(0, dp(4), 0, 0)
            }
            box.addView(autorLabel)
            box.addView(tresc)
            // Stopka dla AI — koszt w PLN i liczba tokenów
            if (jestAi && w.costUsd != null) {
                // costUsd is smart-cast to non-null by the check above. For example, 0.0123 USD at
                // a rate of 4.0 gives 0.0492 zł.
                val costPln = w.costUsd * z.usdPlnRate
                val tIn = w.tokenyInput ?: 0
                val tOut = w.tokenyOutput ?: 0
                // Produces ", model" only for a non-blank model name, and nothing otherwise.
                val model = w.model?.takeIf { it.isNotBlank() }?.let { ", $it" } ?: ""
                val stopka = TextView(this).apply {
                    // format uses the default locale, so the decimal separator follows the device
                    // settings.
                    text = "Koszt: %.4f zł (%d in / %d out%s)".format(costPln, tIn, tOut, model)
                    textSize = 11f
                    setTextColor(Color.parseColor("#a78bfa"))
                    setPadding(0, dp(6), 0, 0)
                }
                box.addView(stopka)
            }
            wrapper.addView(box)
            binding.kontenerWpisy.addView(wrapper)
        }
    }

    /**
     * Keys are the status values sent to and returned by the API.
     */
    private fun mapaPrzyciskowStatusu(): Map<String, MaterialButton> = mapOf(
        "nowe" to binding.btnStatusNowe,
        "w_realizacji" to binding.btnStatusRealizacja,
        "rozwiazane" to binding.btnStatusRozwiazane,
        "odrzucone" to binding.btnStatusOdrzucone,
    )

    private fun zmienStatus(nowy: String) {
        lifecycleScope.launch {
            when (val wynik = ApiKlient.zmienStatusZgloszenia(this@ZgloszenieSzczegolyActivity, idZgloszenia, nowy)) {
                is Wynik.Ok -> {
                    Toast.makeText(this@ZgloszenieSzczegolyActivity, "Status zmieniony.", Toast.LENGTH_SHORT).show()
                    // Reloads so the status badge and button highlight reflect the server's state.
                    zaladuj()
                }
                is Wynik.Blad -> Toast.makeText(this@ZgloszenieSzczegolyActivity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun dodajWpis() {
        val tresc = binding.eWpis.text.toString().trim()
        if (tresc.isEmpty()) {
            Toast.makeText(this, "Wpisz treść", Toast.LENGTH_SHORT).show()
            return
        }
        // The checkbox only counts while it is visible, which renderuj allows only for admins. A
        // checked but hidden box sends false.
        val jakoAi = binding.cbJakoAi.isChecked && binding.cbJakoAi.visibility == View.VISIBLE
        // Disabled for the duration of the request to block double submissions, and re-enabled
        // after either outcome.
        binding.btnDodajWpis.isEnabled = false
        lifecycleScope.launch {
            when (val wynik = ApiKlient.dodajWpisZgloszenia(this@ZgloszenieSzczegolyActivity, idZgloszenia, tresc, jakoAi)) {
                is Wynik.Ok -> {
                    // The input is cleared only on success, so text from a failed attempt stays
                    // for a retry.
                    binding.eWpis.setText("")
                    binding.cbJakoAi.isChecked = false
                    zaladuj()
                }
                is Wynik.Blad -> Toast.makeText(this@ZgloszenieSzczegolyActivity, "Błąd: ${wynik.wiadomosc}", Toast.LENGTH_LONG).show()
            }
            binding.btnDodajWpis.isEnabled = true
        }
    }

    /**
     * Converts dp to pixels and truncates the result. For example, at a density of 2.75, dp(12)
     * gives 33.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}

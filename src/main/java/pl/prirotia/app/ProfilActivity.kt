/*
 * Shows and edits the signed-in user's profile. On creation it sends the user to login when there
 * is no session; otherwise it loads name, email and icon data through ApiKlient in a lifecycle
 * coroutine and fills the form. Saving trims and checks both fields, then sends name and email
 * through ApiKlient, and the save button stays disabled while either request runs. The icon row is
 * rebuilt from ikonyProfilu and wybranaIkona whenever either changes, although its section is
 * hidden right after the layout is bound. Validation errors and results go to one message line,
 * red for errors and green for success.
 */
package pl.prirotia.app

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.prirotia.app.databinding.ActivityProfilBinding

class ProfilActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProfilBinding
    private var wybranaIkona = ""
    private var ikonyProfilu: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before inflation, so an unauthenticated launch never builds the view; binding
        // stays uninitialized on that path, so nothing after the return may touch it.
        if (!Sesja.czyZalogowany(this)) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }
        binding = ActivityProfilBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPowrot.setOnClickListener { finish() }
        binding.btnZapisz.setOnClickListener { zapiszProfil() }
        binding.txtWersja.text = "v${BuildConfig.VERSION_NAME}"
        ustawWidocznoscIkonyProfilu()

        zaladujProfil()
    }

    private fun ustawWidocznoscIkonyProfilu() {
        binding.labelIkona.visibility = View.GONE
        binding.podgladIkonki.visibility = View.GONE
        binding.scrollIkony.visibility = View.GONE
    }

    private fun zaladujProfil() {
        // The button stays disabled until loading ends, so a save cannot send the still-empty
        // fields.
        binding.btnZapisz.isEnabled = false
        lifecycleScope.launch {
            val wynik = ApiKlient.pobierzProfil(this@ProfilActivity)
            when (wynik) {
                is Wynik.Ok -> {
                    val dane = wynik.dane
                    binding.eImie.setText(dane["imie"] ?: "")
                    binding.eEmail.setText(dane["email"] ?: "")
                    wybranaIkona = dane["ikona"] ?: ""
                    // The server sends the icon choices as one newline-separated string; for
                    // example " a\n\n b " becomes [a, b], and a missing key gives an empty list.
                    ikonyProfilu = dane["ikony"].orEmpty()
                        .split("\n")
                        .map { it.trim() }
                        .filter { it.isNotEmpty() }
                    odswiezIkony()
                }
                is Wynik.Blad -> {
                    pokazKomunikat("Błąd: ${wynik.wiadomosc}", true)
                    // Only this exact message text leads back to login; any other error just stays
                    // on screen.
                    if (wynik.wiadomosc == "Niezalogowany") {
                        startActivity(Intent(this@ProfilActivity, LoginActivity::class.java)); finish()
                    }
                }
            }
            // This line is reached after either branch, including the login redirect.
            binding.btnZapisz.isEnabled = true
        }
    }

    private fun zapiszProfil() {
        val imie = binding.eImie.text.toString().trim()
        val email = binding.eEmail.text.toString().trim()
        // The checks run on trimmed text, so input made only of whitespace counts as empty and no
        // request starts.
        if (imie.isEmpty()) { pokazKomunikat("Wpisz nazwe", true); return }
        if (email.isEmpty()) { pokazKomunikat("Wpisz adres e-mail", true); return }
        binding.btnZapisz.isEnabled = false
        lifecycleScope.launch {
            when (val wynik = ApiKlient.zapiszProfil(this@ProfilActivity, imie, email)) {
                is Wynik.Ok -> { pokazKomunikat("Zapisano"); Toast.makeText(this@ProfilActivity, "Zapisano profil", Toast.LENGTH_SHORT).show() }
                is Wynik.Blad -> pokazKomunikat("Błąd: ${wynik.wiadomosc}", true)
            }
            binding.btnZapisz.isEnabled = true
        }
    }

    private fun pokazKomunikat(tekst: String, czerwony: Boolean = false) {
        binding.komunikat.text = tekst
        // Red marks errors and green marks success.
        binding.komunikat.setTextColor(Color.parseColor(if (czerwony) "#f87171" else "#4ade80"))
        binding.komunikat.visibility = View.VISIBLE
    }

    private fun odswiezIkony() {
        binding.listaIkon.removeAllViews()
        // The empty string is the no-icon choice; it matches wybranaIkona when the profile has no
        // icon, so this button then shows as active.
        dodajPrzyciskIkony("", "Brak")
        ikonyProfilu.forEach { ikona -> dodajPrzyciskIkony(ikona, ikona) }
        binding.txtIkona.text = wybranaIkona.ifBlank { "-" }
        binding.txtIkonaOpis.text = if (wybranaIkona.isBlank()) "Brak ikonki" else "Wybrana ikonka"
    }

    private fun dodajPrzyciskIkony(ikona: String, tekst: String) {
        // Plain string equality with wybranaIkona picks the highlighted look, so equal entries in
        // ikonyProfilu would all highlight together.
        val aktywna = ikona == wybranaIkona
        val przycisk = TextView(this).apply {
            text = tekst
            textSize = if (ikona.isBlank()) 12f else 22f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor(if (aktywna) "#ffffff" else "#cbd5e1"))
            background = tloIkony(aktywna)
            minWidth = dp(if (ikona.isBlank()) 56 else 44)
            minHeight = dp(44)
            setPadding(dp(10), 0, dp(10), 0)
            contentDescription = if (ikona.isBlank()) "Brak ikonki" else "Ikonka $ikona"
            setOnClickListener {
                // A tap only updates wybranaIkona and rebuilds every button, which moves the
                // highlight and refreshes the preview texts.
                wybranaIkona = ikona
                odswiezIkony()
            }
        }
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            dp(44)
        ).apply { marginEnd = dp(8) }
        binding.listaIkon.addView(przycisk, params)
    }

    private fun tloIkony(aktywna: Boolean) = GradientDrawable().apply {
        cornerRadius = dp(6).toFloat()
        setColor(Color.parseColor(if (aktywna) "#0369a1" else "#1e293b"))
        setStroke(dp(1), Color.parseColor(if (aktywna) "#38bdf8" else "#334155"))
    }

    /**
     * Converts dp to pixels and truncates the fraction; at density 2.75, dp(44) gives 121.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}

/*
 * Collects a report type, title and description, sends them through ApiKlient.utworzZgloszenie in
 * a lifecycle coroutine, and on Wynik.Ok opens ZgloszenieSzczegolyActivity for the returned id.
 * The chosen type lives in typ, which wybierzTyp writes and wyslij reads when sending. The send
 * button stays disabled while a request runs and is enabled again only after an error.
 */
package pl.prirotia.app

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import pl.prirotia.app.databinding.ActivityZgloszenieNoweBinding

/**
 * Formularz nowego zgłoszenia: wybór typu (błąd / propozycja / inne),
 * krótki tytuł, opis i wysłanie. Po sukcesie otwiera szczegóły zgłoszenia.
 */
class ZgloszenieNoweActivity : AppCompatActivity() {
    private lateinit var binding: ActivityZgloszenieNoweBinding
    /**
     * Holds one of the three keys that wybierzTyp compares against, and is sent as the type value.
     */
    private var typ = "blad"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZgloszenieNoweBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnPowrot.setOnClickListener { finish() }
        binding.btnTypBlad.setOnClickListener { wybierzTyp("blad") }
        binding.btnTypPropozycja.setOnClickListener { wybierzTyp("propozycja") }
        binding.btnTypInne.setOnClickListener { wybierzTyp("inne") }
        // Runs after binding is inflated, because wybierzTyp restyles the bound buttons, so the
        // screen opens with the first type highlighted.
        wybierzTyp("blad")
        binding.btnWyslij.setOnClickListener { wyslij() }
    }

    /**
     * Stores the key, then walks all three buttons, filling the matching one and outlining the
     * rest, so exactly one looks selected.
     */
    private fun wybierzTyp(nowy: String) {
        typ = nowy
        mapOf<String, MaterialButton>(
            "blad" to binding.btnTypBlad,
            "propozycja" to binding.btnTypPropozycja,
            "inne" to binding.btnTypInne
        ).forEach { (klucz, przycisk) ->
            if (klucz == typ) {
                przycisk.setBackgroundColor(Color.parseColor("#2563eb"))
                przycisk.setTextColor(Color.WHITE)
                przycisk.strokeColor = ColorStateList.valueOf(Color.parseColor("#2563eb"))
            } else {
                przycisk.setBackgroundColor(Color.TRANSPARENT)
                przycisk.setTextColor(Color.parseColor("#94a3b8"))
                przycisk.strokeColor = ColorStateList.valueOf(Color.parseColor("#334155"))
            }
        }
    }

    private fun wyslij() {
        // Trimming means input made only of spaces counts as empty and is rejected below.
        val tytul = binding.eTytul.text.toString().trim()
        val tresc = binding.eTresc.text.toString().trim()
        if (tytul.isEmpty()) { pokazBlad("Wpisz krótki tytuł"); return }
        if (tresc.isEmpty()) { pokazBlad("Opisz, czego dotyczy zgłoszenie"); return }
        // Stops a second tap from launching another request while this one is pending.
        binding.btnWyslij.isEnabled = false
        binding.komunikat.visibility = View.GONE
        // The coroutine is tied to this activity, so if it is destroyed mid-request, neither
        // branch below runs.
        lifecycleScope.launch {
            when (val w = ApiKlient.utworzZgloszenie(this@ZgloszenieNoweActivity, tytul, typ, tresc)) {
                is Wynik.Ok -> {
                    Toast.makeText(
                        this@ZgloszenieNoweActivity,
                        "Wysłano. Tomasz dostał powiadomienie.",
                        Toast.LENGTH_LONG
                    ).show()
                    val i = Intent(this@ZgloszenieNoweActivity, ZgloszenieSzczegolyActivity::class.java)
                    // Passes the value returned in Wynik.Ok under the key "id".
                    i.putExtra("id", w.dane)
                    // If a details screen is already in the task, the screens above it are
                    // cleared.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(i)
                    finish()
                }
                is Wynik.Blad -> {
                    pokazBlad("Błąd: ${w.wiadomosc}")
                    // Re-enables sending so the user can retry after reading the message.
                    binding.btnWyslij.isEnabled = true
                }
            }
        }
    }

    private fun pokazBlad(tekst: String) {
        binding.komunikat.text = tekst
        binding.komunikat.visibility = View.VISIBLE
    }
}

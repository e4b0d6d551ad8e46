/*
 * Shows the loading text with the content hidden, then fetches the statistics in a coroutine tied
 * to the activity's lifecycle. On success pokazStatystyki hides the loading text, reveals the
 * scroll view and fills every field. On an error the message replaces the loading text and the
 * content stays hidden. Nothing reloads the data after that.
 */
package pl.prirotia.app

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import pl.prirotia.app.databinding.ActivityStatystykiBinding

/**
 * Statistics screen: done counts for today, the week and the month, active and overdue counts,
 * the streak, and one row per category. Loaded once, when the screen opens.
 */
class StatystykiActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or coroutine can touch it.
     */
    private lateinit var binding: ActivityStatystykiBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatystykiBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPowrot.setOnClickListener { finish() }

        // The loading text and the content view are mutually exclusive: exactly one of them is
        // visible at a time.
        binding.txtLadowanie.text = "Ładowanie…"
        binding.txtLadowanie.visibility = View.VISIBLE
        binding.scrollTresc.visibility = View.GONE
        lifecycleScope.launch {
            when (val wynik = ApiKlient.pobierzStatystyki(this@StatystykiActivity)) {
                is Wynik.Ok -> pokazStatystyki(wynik.dane)
                is Wynik.Blad -> binding.txtLadowanie.text = "Błąd: ${wynik.wiadomosc}"
            }
        }
    }

    private fun pokazStatystyki(s: Statystyki) {
        binding.txtLadowanie.visibility = View.GONE
        binding.scrollTresc.visibility = View.VISIBLE
        binding.txtDzis.text = "Zrobione dziś: ${s.dzisZrobione}"
        binding.txtTydzien.text = "Zrobione w tym tygodniu: ${s.tydzienZrobione}"
        binding.txtMiesiac.text = "Zrobione w tym miesiącu: ${s.miesiacZrobione}"
        binding.txtAktywne.text = "Aktywne: ${s.aktywne}"
        binding.txtZalegle.text = "Zaległe: ${s.zalegle}"
        binding.txtStreakLiczba.text = "Seria (dni z rzędu): ${s.streak}"

        // Clearing first means a second call replaces the category rows instead of appending a
        // duplicate set.
        binding.kontenerKategorie.removeAllViews()
        s.kategorie.forEach { k ->
            binding.kontenerKategorie.addView(TextView(this).apply {
                text = "${k.nazwa}: ${k.liczba}"
                textSize = 14f
                setPadding(dp(4), dp(4), dp(4), dp(4))
                // A missing or unparsable colour keeps the theme's text colour.
                k.kolor?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let { setTextColor(it) }
            })
        }
    }

    /**
     * Converts dp to pixels and truncates, so with a density of 2.625, dp(4) gives 10.5, which
     * becomes 10.
     */
    private fun dp(px: Int): Int = (px * resources.displayMetrics.density).toInt()
}

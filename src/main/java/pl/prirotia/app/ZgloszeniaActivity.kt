/*
 * Shows the user's reports fetched through ApiKlient and reloads them on every resume, so the list
 * is current after returning from the new-report or detail screens. zaladuj writes the response
 * into the shared zgloszenia list and the czyAdmin flag, then tells the inner Adapter to redraw.
 * The adapter reads both directly when binding rows. Tapping a row opens the detail screen with
 * that report's id.
 */
package pl.prirotia.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import pl.prirotia.app.databinding.ActivityZgloszeniaBinding

class ZgloszeniaActivity : AppCompatActivity() {
    private lateinit var binding: ActivityZgloszeniaBinding
    /**
     * Backing list for the adapter, filled only in zaladuj.
     */
    private val zgloszenia = mutableListOf<Zgloszenie>()
    /**
     * Comes from the server response and controls the header text and whether rows show an author.
     */
    private var czyAdmin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZgloszeniaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPowrot.setOnClickListener { finish() }
        binding.btnNowe.setOnClickListener {
            startActivity(Intent(this, ZgloszenieNoweActivity::class.java))
        }

        binding.lista.layoutManager = LinearLayoutManager(this)
        binding.lista.adapter = Adapter()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate fetches again each time the activity returns to the
        // foreground, for example after a new report was filed.
        zaladuj()
    }

    private fun zaladuj() {
        // lifecycleScope cancels the request when the activity is destroyed, so the result never
        // reaches a dead view.
        lifecycleScope.launch {
            when (val w = ApiKlient.pobierzZgloszenia(this@ZgloszeniaActivity)) {
                is Wynik.Ok -> {
                    czyAdmin = w.dane.czyAdmin
                    // Refilling the same list object keeps the adapter's reference valid.
                    zgloszenia.clear(); zgloszenia.addAll(w.dane.lista)
                    // notifyDataSetChanged is needed because RecyclerView does not observe the
                    // list.
                    binding.lista.adapter?.notifyDataSetChanged()
                    binding.txtPusto.visibility = if (zgloszenia.isEmpty()) View.VISIBLE else View.GONE
                    binding.txtOpis.text = if (czyAdmin)
                        "Wszystkie zgłoszenia od użytkowników. Możesz zmieniać status i odpowiadać."
                    else
                        "Twoje zgłoszenia — błędy, propozycje i inne sprawy. Piotr czyta każde."
                }
                is Wynik.Blad -> Toast.makeText(this@ZgloszeniaActivity, "Błąd: ${w.wiadomosc}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val ikona: TextView = v.findViewById(R.id.ikona)
            val tytul: TextView = v.findViewById(R.id.tytul)
            val status: TextView = v.findViewById(R.id.status)
            val meta: TextView = v.findViewById(R.id.meta)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_zgloszenie, parent, false))
        override fun getItemCount() = zgloszenia.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val z = zgloszenia[pos]
            // Unknown types, including the parser's default "inne", get the speech-bubble icon.
            h.ikona.text = when (z.typ) { "blad" -> "🐞"; "propozycja" -> "💡"; else -> "💬" }
            h.tytul.text = z.tytul
            h.status.text = z.statusEtykieta
            // Each status code maps to a background and text colour pair, and "odrzucone" shares
            // its pair with any unrecognised status.
            val (bg, fg) = when (z.status) {
                "nowe" -> "#1e3a5f" to "#93c5fd"
                "w_realizacji" -> "#451a03" to "#fbbf24"
                "rozwiazane" -> "#064e3b" to "#6ee7b7"
                "odrzucone" -> "#334155" to "#94a3b8"
                else -> "#334155" to "#94a3b8"
            }
            h.status.setBackgroundColor(Color.parseColor(bg))
            h.status.setTextColor(Color.parseColor(fg))
            val sb = StringBuilder()
            // Admins see the author, taken from the display name, then the login, then "?" when
            // both are null.
            if (czyAdmin) sb.append("Od: ").append(z.autorImie ?: z.autorLogin ?: "?").append(" · ")
            sb.append(z.typEtykieta).append(" · ")
            // Entry count with a simplified Polish plural suffix
            sb.append(z.wpisow).append(
                when {
                    z.wpisow == 1 -> " wpis"
                    // For example, 1 gives "1 wpis", 3 gives "3 wpisy" and 12 gives "12 wpisów".
                    // Zero also takes this branch because it is below 5.
                    z.wpisow < 5 -> " wpisy"
                    else -> " wpisów"
                }
            )
            // Replacing T and keeping 16 characters turns an ISO-8601 timestamp into a date plus
            // hours and minutes; shorter strings are kept whole.
            z.updatedAt?.let { sb.append(" · ").append(it.replace("T", " ").take(16)) }
            h.meta.text = sb.toString()
            // The listener captures this row's item, so each rebind points it at the current id.
            h.itemView.setOnClickListener {
                startActivity(Intent(this@ZgloszeniaActivity, ZgloszenieSzczegolyActivity::class.java)
                    .putExtra("id", z.id))
            }
        }
    }
}

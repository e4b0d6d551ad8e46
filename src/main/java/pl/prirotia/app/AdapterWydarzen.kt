/*
 * Shows a list of Wydarzenie rows in one RecyclerView, optionally split by text header rows, using
 * two view types. The adapter keeps a single ListItem list: ustawDane wraps plain events,
 * ustawDaneZNaglowkami takes a ready mixed list, and appendDane adds events at the end, and each
 * of them redraws the whole list. getItemViewType maps headers to 1 and events to 0.
 * onCreateViewHolder builds a TextView for 1 and an inflated row for anything else, and
 * onBindViewHolder casts the holder to match, so these three must stay in step. VH.bind fills the
 * title, date and badges from the event and from the current session.
 */
package pl.prirotia.app

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.prirotia.app.databinding.ItemWydarzenieBinding

class AdapterWydarzen : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Pojedyncza pozycja w liście — albo nagłówek grupy, albo wydarzenie */
    sealed class ListItem {
        data class Naglowek(val label: String) : ListItem()
        data class Pozycja(val w: Wydarzenie) : ListItem()
    }

    /**
     * The list is replaced on every update rather than changed in place.
     */
    private var dane = listOf<ListItem>()
    var onClick: ((Wydarzenie) -> Unit)? = null
    /**
     * It is read only when a row is bound, so setting it does not refresh rows already on screen.
     */
    var maAktywneRelacje: Boolean = false

    fun ustawDane(nowe: List<Wydarzenie>) {
        dane = nowe.map { ListItem.Pozycja(it) }
        notifyDataSetChanged()
    }

    /** Ustawia listę gotową z nagłówkami */
    fun ustawDaneZNaglowkami(nowe: List<ListItem>) {
        dane = nowe
        notifyDataSetChanged()
    }

    fun appendDane(nowe: List<Wydarzenie>) {
        // The new events are added after whatever is already there, headers included, and get no
        // header of their own.
        dane = dane + nowe.map { ListItem.Pozycja(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = dane.size

    /**
     * These numbers must match the check in onCreateViewHolder and the casts in onBindViewHolder,
     * or a cast will throw.
     */
    override fun getItemViewType(position: Int): Int =
        when (dane[position]) {
            is ListItem.Naglowek -> 1
            is ListItem.Pozycja -> 0
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            // The dp values are converted to pixels. At density 2.0, 12 becomes 24px and 14
            // becomes 28px, and the bottom padding is pad / 2 = 12px.
            val pad = (12 * parent.context.resources.displayMetrics.density).toInt()
            val padV = (14 * parent.context.resources.displayMetrics.density).toInt()
            val tv = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(pad, padV, pad, pad / 2)
                setTextColor(Color.parseColor("#64748b"))
                textSize = 11f
                typeface = Typeface.DEFAULT_BOLD
                setBackgroundColor(Color.parseColor("#0f172a"))
            }
            NaglowekVH(tv)
        } else {
            VH(ItemWydarzenieBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The label is uppercased only on screen; the stored Naglowek keeps its original case.
        when (val item = dane[position]) {
            is ListItem.Naglowek -> (holder as NaglowekVH).tv.text = item.label.uppercase()
            is ListItem.Pozycja -> {
                val vh = holder as VH
                vh.bind(item.w, maAktywneRelacje)
                // The listener is set again on each bind so a recycled holder calls back with its
                // current event.
                holder.itemView.setOnClickListener { onClick?.invoke(item.w) }
            }
        }
    }

    class NaglowekVH(val tv: TextView) : RecyclerView.ViewHolder(tv)

    class VH(val b: ItemWydarzenieBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(w: Wydarzenie, maRelacje: Boolean = false) {
            val ikona = IkonyWidocznosci.dlaWidocznosci(b.root.context, w.widocznosc)
            // The title is prefixed with whatever IkonyWidocznosci returns for the event's
            // visibility, followed by a space.
            b.tytul.text = "$ikona ${w.tytul}"

            // Badge przypomnienia (tylko aktywne)
            val przypomnienie = w.przypomnieniaAktywneLabel
            // The bell badge needs both a positive count and a non-blank label; if either is
            // missing it is GONE and takes no space.
            if (w.przypomnieniaAktywne > 0 && !przypomnienie.isNullOrBlank()) {
                b.badgePrzypomnienia.text = "🔔 ${w.przypomnieniaAktywneLabel}"
                b.badgePrzypomnienia.visibility = View.VISIBLE
            } else {
                b.badgePrzypomnienia.visibility = View.GONE
            }

            // Opis/data
            b.opis.text = when {
                // bezTerminu beats any date. With a start date the time is cut to five characters,
                // so "09:30:00" gives "<data> o 09:30". With no time only the date is shown, and
                // with neither the text is empty.
                w.bezTerminu -> "bez terminu"
                w.dataStart != null -> {
                    val data = w.dataStart
                    val godzina = w.godzinaStart?.take(5)
                    if (godzina != null) "$data o $godzina" else data
                }
                else -> ""
            }

            // Priorytet
            val priorytetNazwa = w.priorytetNazwa
            if (!priorytetNazwa.isNullOrEmpty()) {
                b.priorytet.text = priorytetNazwa
                b.priorytet.visibility = View.VISIBLE
                val kolor = w.priorytetKolor
                if (kolor != null) {
                    // "#3b82f6" becomes "#403b82f6", about 25% opacity (0x40 = 64 of 255). A value
                    // that already carries alpha gives ten digits and throws, as does any invalid
                    // colour; the catch then puts back the layout's plain badge colours.
                    try {
                        // Tło półprzezroczyste: kanał alfa idzie na początek (#AARRGGBB)
                        b.priorytet.setBackgroundColor(Color.parseColor("#40" + kolor.removePrefix("#")))
                        b.priorytet.setTextColor(Color.parseColor(kolor))
                    } catch (_: Exception) {
                        b.priorytet.background = null
                        b.priorytet.setTextColor(b.root.context.getColor(R.color.zadania_text_muted))
                    }
                }
            } else {
                b.priorytet.visibility = View.GONE
            }

            // Kategoria
            val kategoriaNazwa = w.kategoriaNazwa
            // This follows the priority badge: the "#" is stripped and "40" is put in front of the
            // colour for the background, and the text uses the full colour.
            if (!kategoriaNazwa.isNullOrEmpty()) {
                b.kategoria.text = kategoriaNazwa
                b.kategoria.visibility = View.VISIBLE
                val kolor = w.kategoriaKolor
                if (kolor != null) {
                    try {
                        b.kategoria.setBackgroundColor(Color.parseColor("#40" + kolor.removePrefix("#")))
                        b.kategoria.setTextColor(Color.parseColor(kolor))
                    } catch (_: Exception) {
                        b.kategoria.background = null
                        b.kategoria.setTextColor(b.root.context.getColor(R.color.zadania_text_muted))
                    }
                }
            } else {
                b.kategoria.visibility = View.GONE
            }

            // Badge widoczności i wspólnych ukryte
            b.badgeWidocznosc.visibility = View.GONE
            b.badgeWspolne.visibility = View.GONE

            // Pokaż autora jeśli wydarzenie nie jest moje
            val myId = Sesja.userId(b.root.context)
            val myLogin = Sesja.login(b.root.context)
            val autorLogin = w.autorLogin

            // When the user id is known, ownership is decided by id alone. A matching login with a
            // different id still counts as someone else.
            if (myId != null && myId == w.autorId) {
                // Moje własne wydarzenie — bez badge autora
                b.badgeAutor.visibility = View.GONE
            } else {
                // Wydarzenie innej osoby lub userId=null
                val loginIsMe = myId == null && !myLogin.isNullOrBlank() && !autorLogin.isNullOrBlank() &&
                    autorLogin.equals(myLogin, ignoreCase = true)

                // The login check runs only when myId is null. It ignores case, so "abc" and "ABC"
                // match and the badge stays hidden.
                if (loginIsMe) {
                    // Brak userId, ale login autora jest mój — ukryj
                    b.badgeAutor.visibility = View.GONE
                } else if (!autorLogin.isNullOrEmpty()) {
                    // Obca osoba — pokaż autora
                    b.badgeAutor.text = "od ${w.autorLogin}"
                    b.badgeAutor.visibility = View.VISIBLE
                } else {
                    b.badgeAutor.visibility = View.GONE
                }
            }

            // The done badge shows only for the exact, case-sensitive status "zrobione".
            b.badgeZrobione.visibility = if (w.status == "zrobione") View.VISIBLE else View.GONE
        }
    }
}

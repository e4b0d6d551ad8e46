/*
 * Draws a month grid of KalendarzCell items in a RecyclerView. A cell with dzien 0 is a filler
 * slot: it is drawn blank and cannot be clicked. The adapter holds the cell list and the selected
 * date string. ustawDane swaps the list and redraws everything, but wybranyDzien is only read at
 * bind time, so changing it alone redraws nothing. VH.bind picks a background with today ahead of
 * the selection, and shows up to three coloured dots for the cell's events.
 */
package pl.prirotia.app

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.prirotia.app.databinding.ItemKalendarzDzienBinding

class AdapterKalendarz : RecyclerView.Adapter<AdapterKalendarz.VH>() {

    var komorki: List<KalendarzCell> = emptyList()
    var wybranyDzien: String? = null
    var onClick: ((KalendarzCell) -> Unit)? = null

    fun ustawDane(nowe: List<KalendarzCell>) { komorki = nowe; notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemKalendarzDzienBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val cell = komorki[position]
        holder.bind(cell, wybranyDzien)
        // The listener is set again on every bind because holders are recycled; a filler cell gets
        // null, so a view reused from a real day stops firing the old callback.
        holder.b.root.setOnClickListener(
            if (cell.dzien > 0) View.OnClickListener { onClick?.invoke(cell) } else null
        )
    }

    override fun getItemCount() = komorki.size

    class VH(val b: ItemKalendarzDzienBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(cell: KalendarzCell, wybrany: String?) {
            // Filler cells clear the text and hide all dots before returning, since a recycled
            // view may still show a previous day's number and dots.
            if (cell.dzien == 0) {
                b.numerDnia.text = ""
                b.root.setBackgroundColor(0xFF0f172a.toInt())
                listOf(b.dot1, b.dot2, b.dot3).forEach { it.visibility = View.INVISIBLE }
                return
            }
            b.numerDnia.text = cell.dzien.toString()
            val czyWybrany = cell.data == wybrany
            b.root.setBackgroundColor(
                when {
                    cell.dzisiaj -> 0xFF1d4ed8.toInt()  // dzisiaj — niebieski
                    czyWybrany   -> 0xFF334155.toInt()  // wybrany — szary
                    else         -> 0xFF0f172a.toInt()
                }
            )
            b.numerDnia.setTextColor(if (cell.dzisiaj) 0xFFffffff.toInt() else 0xFFe2e8f0.toInt())
            val dots = listOf(b.dot1, b.dot2, b.dot3)
            // Only the first three events get a dot: five events show dots 0–2, and one event
            // shows dot 0 and hides the other two. INVISIBLE keeps the space of the hidden dots in
            // the layout.
            dots.forEachIndexed { i, dot ->
                if (i < cell.zdarzenia.size) {
                    dot.visibility = View.VISIBLE
                    val safeColor = safeColor(cell.zdarzenia[i].priorytetKolor, 0xFF60a5fa.toInt())
                    val bg = dot.background as? GradientDrawable
                    // A GradientDrawable background keeps its shape and only its fill is
                    // recoloured; any other background is replaced by a flat colour.
                    bg?.setColor(safeColor) ?: dot.setBackgroundColor(safeColor)
                } else {
                    dot.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * After trimming, only "#RRGGBB" or "#AARRGGBB" is accepted; null, "fff" or any other
         * string gives the fallback, as does a parse failure.
         */
        private fun safeColor(value: String?, fallback: Int): Int {
            val raw = value?.trim()?.takeIf { it.matches(Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")) } ?: return fallback
            return try { Color.parseColor(raw) } catch (_: Exception) { fallback }
        }
    }
}

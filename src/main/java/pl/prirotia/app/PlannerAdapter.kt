/*
 * Renders a planner grid in a RecyclerView. Each row is one horizontal strip: a narrow gutter
 * label, then one cell per day column. Callers push a complete row list with submit. Each holder
 * is a bare vertical LinearLayout that bind clears and rebuilds for the row's kind. Clicks, group
 * toggles and quick-add entries are handed out through three nullable callbacks. Widths, text
 * sizes and hints adapt to the column count (1, 2, or more), and every colour goes through
 * safeColor.
 */
package pl.prirotia.app

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PlannerAdapter : RecyclerView.Adapter<PlannerAdapter.RowVH>() {

    /**
     * date is the key looked up in each row's events map; label is only displayed in the header
     * row.
     */
    data class DayColumn(val date: String, val label: String)

    /**
     * Every variant carries the same days list, so each row builds its cells in the header's
     * column order.
     */
    sealed class Row {
        data class Header(val days: List<DayColumn>) : Row()
        /**
         * events maps a day's date to its events; a date with no entry yields an empty cell.
         */
        data class Group(
            val days: List<DayColumn>,
            val group: String,
            val collapsed: Boolean,
            val events: Map<String, List<Wydarzenie>>
        ) : Row()
        data class Floating(val days: List<DayColumn>, val events: Map<String, List<Wydarzenie>>) : Row()
        data class Hour(val days: List<DayColumn>, val hour: String, val events: Map<String, List<Wydarzenie>>) : Row()
    }

    /**
     * Replaced whole by submit and never changed in place.
     */
    private var rows: List<Row> = emptyList()
    var onClick: ((Wydarzenie) -> Unit)? = null
    var onToggleGroup: ((String) -> Unit)? = null
    /**
     * Receives date, hour and the trimmed title, in that order, from quickInput.
     */
    var onQuickAdd: ((String, String, String) -> Unit)? = null

    /**
     * Rows are swapped whole with no per-item diff, so every visible row is rebound.
     */
    fun submit(newRows: List<Row>) {
        rows = newRows
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    /**
     * viewType is ignored, because bind rebuilds all content for whichever row the holder gets.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH {
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(6), dp(3), dp(6), dp(3))
            setBackgroundColor(safeColor("#020617"))
        }
        return RowVH(root)
    }

    override fun onBindViewHolder(holder: RowVH, position: Int) {
        holder.bind(rows[position])
    }

    inner class RowVH(private val root: LinearLayout) : RecyclerView.ViewHolder(root) {
        fun bind(row: Row) {
            // Holders are recycled, so old children must be removed first; otherwise a reused
            // holder would stack the previous row's views above the new ones.
            root.removeAllViews()
            when (row) {
                is Row.Header -> bindHeader(row)
                is Row.Group -> bindGroup(row)
                is Row.Floating -> bindFloating(row)
                is Row.Hour -> bindHour(row)
            }
        }

        private fun bindHeader(row: Row.Header) {
            val line = baseLine()
            // An empty gutter keeps the day labels aligned with the gutters of the rows below.
            line.addView(gutter("", row.days.size))
            row.days.forEach { line.addView(dayHeader(it.label, row.days.size)) }
            root.addView(line)
        }

        private fun bindGroup(row: Row.Group) {
            val line = baseLine()
            // Any group value other than "noc" is labelled "wieczor".
            line.addView(gutter(if (row.group == "noc") "noc" else "wieczor", row.days.size))
            row.days.forEach { day ->
                val items = row.events[day.date].orEmpty()
                val cell = dayCell(row.days.size)
                val toggle = TextView(root.context).apply {
                    // For example, a collapsed "noc" group with 2 events that day reads "Rozwin
                    // noc (2)", and an expanded one with none reads "Zwin noc".
                    text = (if (row.collapsed) "Rozwin " else "Zwin ") + (if (row.group == "noc") "noc" else "wieczor") + (if (items.isNotEmpty()) " (${items.size})" else "")
                    textSize = 12f
                    typeface = Typeface.DEFAULT_BOLD
                    gravity = Gravity.CENTER
                    setTextColor(safeColor("#dbeafe"))
                    setPadding(dp(8), 0, dp(8), 0)
                    background = bg("#0f172a", "#334155")
                    // Passes only the group name, not the day. collapsed is never changed here, so
                    // the caller must submit new rows for the toggle to show.
                    setOnClickListener { onToggleGroup?.invoke(row.group) }
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(34))
                }
                cell.addView(toggle)
                line.addView(cell)
            }
            root.addView(line)
        }

        private fun bindFloating(row: Row.Floating) {
            // all is also true for an empty map. In either case the holder is left with no
            // children, so the row takes no height.
            if (row.events.values.all { it.isEmpty() }) return
            val line = baseLine()
            line.addView(gutter("bez", row.days.size))
            row.days.forEach { day ->
                val cell = dayCell(row.days.size)
                row.events[day.date].orEmpty().forEach { cell.addView(eventView(it, row.days.size)) }
                line.addView(cell)
            }
            root.addView(line)
        }

        private fun bindHour(row: Row.Hour) {
            val line = baseLine()
            line.addView(gutter(row.hour, row.days.size))
            row.days.forEach { day ->
                val cell = dayCell(row.days.size)
                val inner = LinearLayout(root.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.TOP
                }
                // The fixed-width quick input comes first. The weighted events column then fills
                // the rest of the cell.
                inner.addView(quickInput(day.date, row.hour, row.days.size))
                val events = row.events[day.date].orEmpty()
                val eventsCol = LinearLayout(root.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                events.forEach { eventsCol.addView(eventView(it, row.days.size)) }
                inner.addView(eventsCol)
                cell.addView(inner)
                line.addView(cell)
            }
            root.addView(line)
        }

        private fun baseLine(): LinearLayout = LinearLayout(root.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.TOP
        }

        private fun gutter(text: String, columns: Int): TextView = TextView(root.context).apply {
            this.text = text
            textSize = 11f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setTextColor(safeColor("#cbd5e1"))
            background = bg("#0f172a", "#1e293b")
            // Single-day view widens the gutter from 36 to 42 dp; its height stays fixed at 36 dp.
            layoutParams = LinearLayout.LayoutParams(if (columns == 1) dp(42) else dp(36), dp(36)).apply { marginEnd = dp(5) }
        }

        private fun dayHeader(text: String, columns: Int): TextView = TextView(root.context).apply {
            this.text = text
            textSize = 12f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            maxLines = 2
            setTextColor(safeColor("#e2e8f0"))
            setPadding(dp(4), dp(6), dp(4), dp(6))
            background = bg("#0f172a", "#1e293b")
            layoutParams = LinearLayout.LayoutParams(dayWidth(columns), ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(4) }
        }

        private fun dayCell(columns: Int): LinearLayout = LinearLayout(root.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, 0)
            layoutParams = LinearLayout.LayoutParams(dayWidth(columns), ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(4) }
        }

        private fun quickInput(date: String, hour: String, columns: Int): EditText = EditText(root.context).apply {
            // In single-day view the hint is the hour string plus ":00", so hour "09" shows
            // "09:00". Wider views show only "+".
            hint = if (columns == 1) "$hour:00" else "+"
            setSingleLine(true)
            textSize = if (columns == 3) 11f else 12f
            minHeight = dp(36)
            setTextColor(safeColor("#e2e8f0"))
            setHintTextColor(safeColor("#64748b"))
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(7), 0, dp(7), 0)
            background = bg("#0f172a", "#334155")
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val title = v.text.toString().trim()
                    if (title.isNotEmpty()) {
                        onQuickAdd?.invoke(date, hour, title)
                        (v as EditText).text.clear()
                    }
                    true
                } else false
            }
            layoutParams = LinearLayout.LayoutParams(if (columns == 1) dp(76) else dp(52), dp(36)).apply {
                rightMargin = dp(5)
                bottomMargin = dp(4)
            }
        }

        private fun eventView(w: Wydarzenie, columns: Int = 1): TextView = TextView(root.context).apply {
            // take(5) keeps "14:30" from a value such as "14:30:00". A null or blank start means
            // no time prefix.
            val time = w.godzinaStart?.take(5)?.takeIf { it.isNotBlank() }
            // Events whose zrodlo is "menu" get no visibility icon in front of the title.
            val locked = if (w.zrodlo == "menu") "" else "${IkonyWidocznosci.dlaWidocznosci(root.context, w.widocznosc)} "
            // The time prefix appears only in single-day view, where the cells are wide enough for
            // it.
            val prefix = if (columns == 1 && time != null) "$time  " else ""
            text = prefix + locked + w.tytul
            textSize = if (columns == 3) 11f else 12f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(safeColor(if (w.status == "zrobione") "#64748b" else "#f8fafc"))
            alpha = if (w.status == "zrobione") 0.75f else 1f
            maxLines = 3
            setPadding(dp(7), dp(6), dp(7), dp(6))
            // The border prefers the category colour, then the priority colour, then the default.
            // Malformed strings still end up as safeColor's fallback.
            background = bg("#111827", w.kategoriaKolor ?: w.priorytetKolor ?: "#334155")
            // Events with id 0 or below are made unclickable and never reach onClick.
            if (w.id > 0) setOnClickListener { onClick?.invoke(w) } else isClickable = false
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(4) }
        }

        /**
         * One column fills the screen less 76 dp, but is never below 260 dp. With a 1080 px screen
         * at density 2, that gives 1080 - 152 = 928 px, which is above the 520 px floor. Two
         * columns get 230 dp each, and three or more get 205 dp.
         */
        private fun dayWidth(columns: Int): Int {
            val screen = root.resources.displayMetrics.widthPixels
            return when (columns) {
                1 -> (screen - dp(76)).coerceAtLeast(dp(260))
                2 -> dp(230)
                else -> dp(205)
            }
        }
    }

    /**
     * Builds a fresh drawable on each call: a rounded 6 dp rectangle with a 1 dp border. Both
     * colours pass through safeColor.
     */
    private fun bg(fill: String, stroke: String): GradientDrawable = GradientDrawable().apply {
        setColor(safeColor(fill))
        setStroke(dp(1), safeColor(stroke))
        cornerRadius = dp(6).toFloat()
    }

    // Uses the fallback unless the value is a #RRGGBB or #AARRGGBB colour.
    private fun safeColor(value: String?, fallback: String = "#334155"): Int = try {
        val v = value?.trim()
        // Null, "#RGB" and named colours such as "red" fail the pattern, so they get the fallback
        // rather than reaching parseColor.
        val safe = if (v?.matches(Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")) == true) v else fallback
        Color.parseColor(safe)
    } catch (_: Exception) { Color.parseColor(fallback) }

    /**
     * Uses the system display density rather than the view's context. The result is truncated
     * toward zero, so 6 dp at density 2.625 gives 15 px.
     */
    private fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).toInt()
}

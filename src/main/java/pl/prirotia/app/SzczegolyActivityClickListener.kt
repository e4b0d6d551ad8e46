/*
 * Forwards a view click, together with the list, index, layout, activity and button captured at
 * construction, to the shared static handler on SzczegolyActivity.
 */
package pl.prirotia.app

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

class SzczegolyActivityClickListener(
    private val list: List<*>,
    private val index: Int,
    private val layout: LinearLayout,
    private val activity: SzczegolyActivity,
    private val button: MaterialButton
) : View.OnClickListener {
    override fun onClick(view: View) {
        SzczegolyActivity.handleClick(list, index, layout, activity, button, view)
    }
}

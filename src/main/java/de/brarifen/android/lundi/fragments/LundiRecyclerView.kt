/*
 * RecyclerView that sets its height to 180dp once its adapter holds more than three items,
 * checking again after every global layout pass.
 */
package de.brarifen.android.lundi.fragments

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class LundiRecyclerView (context: Context, attrs: AttributeSet) : RecyclerView (context, attrs) {

    init {
        viewTreeObserver.addOnGlobalLayoutListener {
            adjustHeight()
        }
    }

    private fun adjustHeight() {
        // Without an adapter there is nothing to measure, so the height is left alone.
        val adapter = this.adapter ?: return
        // With three or fewer items the height is not changed or reset.
        if (adapter.itemCount > 3) {
            val params = this.layoutParams
            val scale = context.resources.displayMetrics.density
            // Converts dp to pixels with rounding, e.g. density 2.0 gives 360.5, truncated to 360.
            val height = (180 * scale + 0.5f).toInt()
            // Set only when it changes: each new layout params lays out again and calls this listener again
            if (params.height != height) {
                params.height = height
                this.layoutParams = params
            }
        }
    }

    /**
     * Lets callers apply the height right after the data changes instead of waiting for the next
     * layout pass.
     */
    fun updateHeightOnDataChange() {
        adjustHeight()
    }
}

package app.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // base is a cell's width once the gaps are taken out. Example: width 1000, spacing 30,
        // span 3 gives base 313 and diff 333 - 313 = 20, so each item gives up 20px in total.
        val base = ((parent.width.toFloat() - spacing * (spanCount - 1)) / spanCount).toInt()
        val diff = parent.width / spanCount - base
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        // The first row has no top gap.
        outRect.top = if (position < spanCount) {
            0
        } else {
            spacing
        }

        when {
            position % spanCount == 0 -> {
                outRect.left = 0
                outRect.right = diff
            }
            (position + 1) % spanCount == 0 -> {
                outRect.right = 0
                outRect.left = diff
            }
            // The second column completes the gap that the first column's item opened.
            position % spanCount == 1 -> {
                outRect.left = spacing - diff
                outRect.right = if ((position + 2) % spanCount == 0) spacing - diff else spacing / 2
            }
            else -> {
                outRect.left = spacing / 2
                outRect.right = if ((position + 2) % spanCount == 0) spacing - diff else spacing / 2
            }
        }
        outRect.bottom = 0
    }
}

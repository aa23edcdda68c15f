/*
 * Spaces server list rows apart by giving each item a bottom offset; the top, left and right
 * offsets are left unset.
 */
package com.pridetro.iewlnggriw.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves spacing pixels below every row of the server list.
 */
class ServerListItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacing
    }
}

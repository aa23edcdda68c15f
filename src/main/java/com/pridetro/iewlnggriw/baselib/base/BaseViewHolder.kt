/*
 * Wraps a RecyclerView holder whose item view is the binding's root, keeping the binding for
 * access.
 */
package com.pridetro.iewlnggriw.baselib.base

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * 持有ViewBinding的ViewHolder
 */
class BaseViewHolder<T : ViewBinding>(dataBinding: T) : RecyclerView.ViewHolder(dataBinding.root) {

    var dataBinding: T = dataBinding
}

/*
 * Wraps a row's root view and resolves child views through ViewHelper.findCachedView. BaseAdapter
 * uses this to reach each row's checkbox.
 */
package com.example.jinhaigang.common

import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.view.View
import com.example.jinhaigang.util.ui.ViewHelper

open class BaseViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun <T : View> findView(@IdRes id: Int): T {
        return ViewHelper.findCachedView<T>(rootView, id)
    }

    fun getRootView(): View {
        return rootView
    }
}

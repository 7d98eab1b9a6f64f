/*
 * Detects the bottom in onScrollChanged from the first child's measured height and calls the
 * stored listener. The listener is a no-op until setOnLoadMoreListener is called.
 */
package com.example.jinhaigang.util.ui

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet

/**
 * A scroll view that asks for the next page when it is scrolled to the bottom. updateListData
 * sets isNoMore true on a first page and false once a page comes back empty; only while it is
 * true does reaching the bottom call the listener.
 */
class LoadMoreScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        NestedScrollView(context, attrs, defStyleAttr) {
    var isNoMore = true
    private var onLoadMore: () -> Unit = {}

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val child = getChildAt(0) ?: return
        // Only downward moves count. With a 3000px child in a 1000px view, it fires once t reaches
        // 2000.
        if (t > oldt && isNoMore && t + height >= child.measuredHeight) {
            onLoadMore()
        }
    }
}

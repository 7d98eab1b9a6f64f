/*
 * Inflates layouts into a parent without attaching them, and caches child view lookups per view in
 * that view's tag.
 */
package com.example.jinhaigang.util.ui

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object ViewHelper {
    fun inflate(viewGroup: ViewGroup, layoutRes: Int): View =
            LayoutInflater.from(viewGroup.context)
                    .inflate(layoutRes, viewGroup, false)

    // 用 tag 中的 SparseArray 缓存查找过的子 View
    fun <T : View> findCachedView(source: View, id: Int): T {
        // Any tag that is not a SparseArray is replaced by a new cache. A miss is stored even when
        // findViewById returns null, so that id is looked up again next time.
        var cacheViews = source.tag as? SparseArray<View>
        if (cacheViews == null) {
            cacheViews = SparseArray()
        }
        source.tag = cacheViews
        var childView = cacheViews.get(id)
        if (childView == null) {
            childView = source .findViewById(id)
            cacheViews.put(id, childView)
        }

        @Suppress("UNCHECKED_CAST")
        return childView as T
    }
}

/*
 * The builder collects a content view and a size, and create makes a new PopupWindow from them
 * each time. CustomPopWindow only exposes showing under an anchor and dismissing.
 */
package com.example.jinhaigang.util.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 对 PopupWindow 的简单封装，通过 PopupWindowBuilder 设置内容 View 和宽高后创建。
 * 点击弹窗外部或返回键会关闭弹窗。
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    // 显示在 anchor 下方
    fun showAsDropDown(anchor: View) {
        popupWindow.showAsDropDown(anchor)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var contentView: View? = null
        /**
         * Both sides default to WRAP_CONTENT, which sizes the window to its content.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setView(view: View): PopupWindowBuilder = apply {
            contentView = view
        }

        // 宽高可传具体像素值或 MATCH_PARENT(-1) / WRAP_CONTENT(-2)
        fun setSize(width: Int, height: Int): PopupWindowBuilder = apply {
            this.width = width
            this.height = height
        }

        fun create(): CustomPopWindow {
            // Without setView, an empty View is shown. The last argument makes the window
            // focusable, which lets the back key reach it and close it.
            val popupWindow = PopupWindow(contentView ?: View(context), width, height, true)
            // A background is needed for taps outside the window to dismiss it on older versions.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.isOutsideTouchable = true
            return CustomPopWindow(popupWindow)
        }
    }
}

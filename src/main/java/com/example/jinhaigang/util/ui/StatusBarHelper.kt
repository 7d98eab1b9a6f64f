/*
 * On Lollipop and later it sets the colour through the window; on Marshmallow and later it also
 * sets the light-bar flag. Older devices are left as they are.
 */
package com.example.jinhaigang.util.ui

import android.app.Activity
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View

/** Colours the status bar; darkText asks for dark icons and text on a light bar. */
object StatusBarHelper {
    fun setStatusBar(activity: Activity, darkText: Boolean, @ColorRes color: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.statusBarColor = ContextCompat.getColor(activity, color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            // Only the light-status-bar bit changes; the other system UI flags are kept.
            window.decorView.systemUiVisibility = if (darkText) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}

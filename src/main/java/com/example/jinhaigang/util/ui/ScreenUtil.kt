/*
 * Gives the current display width in pixels, read from the context's resources.
 */
package com.example.jinhaigang.util.ui

import android.content.Context

object ScreenUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}

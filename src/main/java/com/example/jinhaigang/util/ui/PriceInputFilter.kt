/*
 * Judges each edit by the whole text it would produce, not just by the typed characters.
 */
package com.example.jinhaigang.util.ui

import android.text.InputFilter
import android.text.Spanned

/**
 * 金额输入过滤：只允许数字和一个小数点，小数最多两位；在开头输入 "." 时自动补成 "0."。
 */
class PriceInputFilter : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val input = source.subSequence(start, end).toString()
        // For example, dest "12.3" plus "4" gives "12.34", which is accepted; a further "5" gives
        // "12.345", which is rejected.
        val result = dest.subSequence(0, dstart).toString() + input +
                dest.subSequence(dend, dest.length).toString()
        if (dstart == 0 && input == ".") {
            // Dest "5" becomes "0.5", so "0." is inserted. Dest "1.2" would become "0.1.2", so the
            // "." is refused.
            return if (PRICE.matches("0$result")) "0." else ""
        }
        if (PRICE.matches(result)) {
            // null keeps the input unchanged
            return null
        }
        // "" rejects the input
        return ""
    }

    private companion object {
        val PRICE = Regex("^\\d*(\\.\\d{0,2})?$")
    }
}

/*
 * Dismisses the AlertDialog it was built with when the clicked view is tapped.
 */
package com.example.jinhaigang.personal.activity

import android.support.v7.app.AlertDialog
import android.view.View

internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}

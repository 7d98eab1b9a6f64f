/*
 * Each call to build makes a new AlertDialog from dialog_progress. Its text comes from setContent
 * and is empty by default.
 */
package com.example.jinhaigang.util.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import com.example.jinhaigang.R

/** The loading dialog: a spinner and a line of text; LoadingTransformer shows it while a request runs. */
class ProgressDlg {
    class Builder(private val context: Context) {
        private var content = ""

        fun setContent(content: String) {
            this.content = content
        }

        fun build(): AlertDialog {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false)
            view.findViewById<TextView>(R.id.tv_dialog_progress).text = content
            // Not cancelable, so the back key and outside taps leave it open; only dismiss closes
            // it.
            return AlertDialog.Builder(context).setView(view).setCancelable(false).create()
        }
    }
}

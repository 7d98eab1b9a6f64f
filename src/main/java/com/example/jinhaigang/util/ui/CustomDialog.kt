/*
 * Builds an AlertDialog around a custom layout with an optional title and two buttons. The setters
 * chain through apply, and build creates the dialog and stores it so the button listeners receive
 * it.
 */
package com.example.jinhaigang.util.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.example.jinhaigang.R

class CustomDialog {
    class Builder(context: Context) {
        private lateinit var dialog: AlertDialog
        /**
         * Although inflated lazily, the builder field below reads it during construction, so it is
         * created together with the Builder.
         */
        private val dialogView: View by lazy {
            LayoutInflater.from(context).inflate(R.layout.dialog_sign_out, null, false)
        }

        private var builder = AlertDialog.Builder(context).setView(dialogView)

        // 设置 Dialog 标题 可不填
        fun setTitle(title: String) = apply {
            with(dialogView.findViewById<TextView>(R.id.tv_dialog_title)) {
                visibility = View.VISIBLE
                text = title
            }
        }

        // 设置 Dialog 确定按钮的文字和点击事件
        fun setPositiveButton(listener: (AlertDialog) -> Unit, text: String) = apply {
            with(dialogView.findViewById<Button>(R.id.btn_dialog_positive)) {
                setText(text)

            }
            // 设置点击事件
            dialogView.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener { listener(dialog) }
        }

        // 设置 Dialog 取消按钮的文字和点击事件
        fun setNegativeButton(listener: (AlertDialog) -> Unit,text: String) = apply {
            with(dialogView.findViewById<Button>(R.id.btn_dialog_negative)) {
                setText(text)

            }
            // 设置点击事件
            dialogView.findViewById<Button>(R.id.btn_dialog_negative).setOnClickListener { listener(dialog) }
        }

        /**
         * Each call creates a new dialog, and the stored field points to the latest one.
         */
        fun build() = builder.create().apply{
            dialog = this
        }
    }
}

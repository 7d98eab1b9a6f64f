/*
 * An empty click listener, so cancelling only closes the set-default confirmation dialog.
 */
package com.example.jinhaigang.classif.activity

import android.content.DialogInterface

object SetDefaultCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}

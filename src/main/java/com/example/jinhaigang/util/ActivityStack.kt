/*
 * Calls finish on each activity held in a companion-level list shared across the app, leaving the
 * list as it was.
 */
package com.example.jinhaigang.util

import android.support.v7.app.AppCompatActivity

import java.util.ArrayList

class ActivityStack {
    companion object {
        private var activities = ArrayList<AppCompatActivity>()
        fun finishAll() {
            for (activity in activities) {
                activity.finish()
            }
        }
    }
}

package com.example.jinhaigang.util.ui

import android.support.v7.app.AppCompatActivity

import java.util.ArrayList

class ActivityRegistry {
    companion object {
        private var activities = ArrayList<AppCompatActivity>()

        fun register(activity: AppCompatActivity) {
            activities.add(activity)
        }

        /**
         * Only the first matching entry is removed, since register allows duplicates. Removing an
         * absent activity does nothing.
         */
        fun unregister(activity: AppCompatActivity) {
            activities.remove(activity)
        }
    }

}

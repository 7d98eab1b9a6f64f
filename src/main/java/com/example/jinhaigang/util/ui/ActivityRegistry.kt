package com.example.jinhaigang.util.ui

import android.support.v7.app.AppCompatActivity

import java.util.ArrayList

class ActivityRegistry {
    companion object {
        private var activities = ArrayList<AppCompatActivity>()

        fun add3(activity: AppCompatActivity) {
            activities.add(activity)
        }

        /**
         * Only the first matching entry is removed, since add3 allows duplicates. Removing an
         * absent activity does nothing.
         */
        fun remove2(activity: AppCompatActivity) {
            activities.remove(activity)
        }
    }

}

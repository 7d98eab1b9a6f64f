package com.example.jinhaigang.util

import android.support.v7.app.AppCompatActivity

import java.util.ArrayList

class ActivityCollector {
    companion object {
        private var activities = ArrayList<AppCompatActivity>()  // 存放Activity的列表
        fun addActivity(activity: AppCompatActivity) {
            // Screens destroyed since they registered are dropped, so only live ones are held.
            activities.removeAll { it.isDestroyed }
            activities.add(activity)  // 将Activity添加到列表中，这样当我们要结束程序退出的时候，可以把列表中的每个对象都finish()掉
        }

        /**
         * Finishes each collected activity, then empties the list.
         */
        fun finishAll() {
            for (activity in activities) {
                activity.finish()
            }
            activities.clear()
        }
    }
}

/*
 * Installs MultiDex before the base context attaches, then in onCreate starts the map SDK through
 * SDKInitializer, stores the application context for getAppContext, applies QbSdk loader settings
 * and starts Bugly. getAppContext returns null until onCreate has run.
 */
package com.example.jinhaigang

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.baidu.mapapi.SDKInitializer
import com.example.jinhaigang.util.Marker
import com.tencent.bugly.Bugly
import com.tencent.smtt.sdk.QbSdk
import org.apache.commons.lang3.concurrent.BasicThreadFactory
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * 自定义Application
 */
class MyApplication : MultiDexApplication(), Marker {

    companion object {

        /**
         * 全局Context
         */
        private var appContext: Context? = null

        fun getAppContext(): Context? {
            return appContext
        }
    }

    init {
        val builder = BasicThreadFactory.Builder()
        builder.namingPattern("example-schedule-pool-%d")
        builder.daemon(true)
        ScheduledThreadPoolExecutor(5, builder.build())
    }

    private fun initTbsSettings() {
        val map = HashMap<String, Any>()
        map.put("use_speedy_classloader", true)
        map.put("use_dexloader_service", true)
        QbSdk.initTbsSettings(map)
    }

    /**
     * MultiDex.install runs before super.attachBaseContext, so classes in the secondary dex files
     * can load during the rest of startup.
     */
    override fun attachBaseContext(base: Context?) {
        MultiDex.install(base)
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()

        // 在使用 SDK 各组间之前初始化 context 信息
        this.applicationContext
        SDKInitializer.initialize(this)

        appContext = this.applicationContext
        initTbsSettings()
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

}

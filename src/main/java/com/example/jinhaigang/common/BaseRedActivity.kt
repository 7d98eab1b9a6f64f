/*
 * Base activity that locks the screen to portrait, sets the status bar with R.color.black,
 * registers itself in ActivityRegistry, then runs initView, initData and loadData. On restart it
 * reloads the token and reattaches ApiClient before loading again. On destroy it unregisters and
 * disposes of its subscriptions.
 */
package com.example.jinhaigang.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.support.v7.app.AppCompatActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.ui.ActivityRegistry
import com.example.jinhaigang.util.ui.StatusBarHelper
import io.reactivex.disposables.Disposable

/**
 * 使用黑色状态栏的基础类
 */
abstract class BaseRedActivity : AppCompatActivity() {
    /** 自动提交进来的订阅去 onDestroy 里面取消掉 (走rxjava也就是Disposable的方式) */
    protected val disposables = ArrayList<Disposable>()

    /**
     * Subscriptions that subclasses add to disposables are disposed here, then the list is
     * emptied.
     */
    override fun onDestroy() {
        super.onDestroy()
        /* 把Activity从队列中移除 */
        ActivityRegistry.unregister(this)

        /* 取消还未结束的订阅 */
        if (disposables.isNotEmpty()) {
            for (disposable in disposables) {
                disposable.dispose()
            }
            disposables.clear()
        }
    }

    /**
     * The saved token is copied back into AppConfig before loadData, so requests made on return
     * use it. An absent token becomes "".
     */
    override fun onRestart() {
        super.onRestart()
        /* 重新把token写入一次AppConfig */
        val token = getSharedPreferences("application", Context.MODE_PRIVATE).getString("token", "")
        AppConfig.setToken(token)
        /* 每个activity重新进入时，把自己加上去 */
        ApiClient.getInstance().attach(this)
        loadData()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Setup only happens when a subclass calls this overload, and initData runs after initView, so
     * the views exist.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        /* 固定竖屏，设置全局的导航状态栏 */
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarHelper.setStatusBar(this, false, R.color.black)
        /* 把自己加到List栈中 */
        ActivityRegistry.register(this)
        /* 初始化视图 */
        initView()
        /* 初始化数据 */
        initData()
        /* 统一调用加载方法 */
        loadData()
    }

    open fun initView() {}

    /**
     * Abstract, so every subclass must provide its data setup.
     */
    abstract fun initData()

    open fun loadData() {}

}

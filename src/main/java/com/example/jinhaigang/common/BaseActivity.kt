package com.example.jinhaigang.common

import android.content.Context
import android.content.pm.ActivityInfo
import android.support.v7.app.AppCompatActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.ui.ActivityRegistry
import com.example.jinhaigang.util.ui.StatusBarHelper
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {
    protected val disposables = ArrayList<Disposable>()

    /** 自动提交进来的订阅去 onDestroy 里面取消掉 (走rxjava也就是Disposable的方式) */
    open fun initViews() {}
    open fun initView() {}
    /**
     * Subscriptions added to disposables are disposed here and the list is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Remove activity from the activity list
        ActivityRegistry.unregister(this)
        // Cancel any disposables
        if (disposables.isNotEmpty()) {
            for (disposable in disposables) {
                disposable.dispose()
            }
            disposables.clear()
        }


    }

    /**
     * On return from stopped, the token is reread from "application" prefs ("" if absent), the
     * activity is reattached to ApiClient and loadData runs again.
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
     * Each subclass's setup runs from here: portrait lock, status bar, registration, then
     * initViews, initView, initData and loadData in that order, so initData can use the views.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        /* 固定竖屏，设置全局的导航状态栏 */
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarHelper.setStatusBar(this, true, R.color.yellowF1)
        /* 把自己加到List栈中 */
        ActivityRegistry.register(this)
        /* 初始化视图 */
        initViews()
        initView()
        /* 初始化数据 */
        initData()
        /* 统一调用加载方法 */
        loadData()
    }




    open fun initData() {}

    open fun loadData() {}

}

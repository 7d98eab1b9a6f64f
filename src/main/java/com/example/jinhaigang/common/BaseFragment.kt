package com.example.jinhaigang.common

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.example.jinhaigang.util.http.ApiClient
import io.reactivex.disposables.Disposable

/**
 * 当前Fragment多层继承的顶层
 */
abstract class BaseFragment : Fragment() {
    private var isViewCreated = false
    //需要恢复刷新的标志
    private var isPaused = false

    /** 自动提交进来的订阅去 onDestroy 里面取消掉 (走rxjava也就是Disposable的方式) */
    protected val disposables = ArrayList<Disposable>()

    /** 懒加载的工作 */
    open fun lazyLoad() {
        /* 每次显示需要重新初始化一次AppConfig的token */
        val token = activity!!.getSharedPreferences("application", Context.MODE_PRIVATE).getString("token", "")
        AppConfig.setToken(token)
        /* 每个Fragment需要重新设置一次Activity */
        ApiClient.getInstance().attach(activity)
    }

    /** 关闭页面时取消订阅 */
    override fun onDestroy() {
        super.onDestroy()
        // Disposes everything added to disposables, then empties the list.
        if (disposables.isNotEmpty()) {
            for (disposable in disposables) {
                disposable.dispose()
            }
            disposables.clear()
        }
    }

    /**
     * Called only on hide and show transitions, so onShown runs only when the fragment becomes
     * visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onShown()
        }
    }

    /**
     * 当Fragment显示后触发的方法
     */
    open fun onShown() {

    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }


    override fun onResume() {
        super.onResume()
        // refreshOnResume runs only after a pause, never on the first resume.
        if (isPaused) {
            isPaused = false
            refreshOnResume()
        }
    }

    /**
     * 暂停后恢复时的加载方法，子类重写使用
     */
    open fun refreshOnResume() {
    }

    /**
     * 当View创建后，处理一些事件
     *
     * @param view               view
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        // 防证事件穿透
        view.isClickable = true
        initViews()
        initListeners()
        // A page already visible when its view is made (the pager's first page) gets no later
        // setUserVisibleHint(true), so it loads here.
        if (userVisibleHint) {
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * 可见状态变化时，View已创建且用户可见则懒加载
     *
     * @param isVisibleToUser 是否显示
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //这个方法在onViewCreated之前执行，所以不能在这里初始化Views，否则空指针
        if (userVisibleHint && isViewCreated) {
            lazyLoad()
        }
    }

    /**
     * 初始化view
     */
    abstract fun initViews()

    /**
     * 初始化监听器
     */
    open fun initListeners() {}

}

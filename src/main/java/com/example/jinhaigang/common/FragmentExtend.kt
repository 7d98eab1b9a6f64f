/*
 * Fragment versions of the Context extensions, each forwarding to the host activity or context. A
 * fragment therefore reads and writes the same preference files and shows the same toasts, dialogs
 * and list paging. Most wrappers reach the activity through activity!!, so calling them while the
 * fragment is detached throws instead of returning a default.
 */
package com.example.jinhaigang.common

import android.content.Intent
import android.content.SharedPreferences
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.ui.LoadMoreScrollView

/**
 * This checks the token stored in preferences, while the top-level isLogin reads
 * AppConfig.token.
 */
fun Fragment.isLogin() = this.getToken().isNotEmpty();

fun Fragment.showLongToast(msg: String?) {
    activity!!.showLongToast(msg)
}

fun Fragment.getPreferences():SharedPreferences{
    return  activity!!.getPreferences()
}
fun Fragment.setNikeName(nickName:String){
    activity!!.setNikeName(nickName)
}

fun Fragment.getShopId():String{
    return activity!!.getShopId()
}

fun Fragment.setUserLogo(data:String){
    activity!!.setUserLogo(data)
}

fun Fragment.getNikeName(): String {
    return activity!!.getNikeName()
}

fun Fragment.getUserLogo(): String {
    return activity!!.getUserLogo()
}

fun Fragment.getShopName(): String {
    return this.activity!!.getShopName()
}

fun Fragment.getToken(): String {
    return activity!!.getToken()
}

fun Fragment.showShortToast(msg: String?) {
    activity!!.showShortToast(msg)
}

/**
 * Unlike the other wrappers, this passes activity without !! and starts the activity through the
 * fragment's own startActivity.
 */
public fun Fragment.startActivityWithIntent(clazz: Class<*>, intent: Intent = Intent()) {
    intent.setClass(this.activity, clazz)
    startActivity(intent)
}
fun Fragment.showProgressDialog(content: String = "加载中"): AlertDialog {
    return this.activity!!.showProgressDialog(content)
}

/**
 * Inline wrapper that uses context!! and passes every argument, including the defaults, straight
 * to Context.updateListData.
 */
inline fun <T> Fragment.updateListData(pageNum: Int, refreshLayout: SwipeRefreshLayout,
                                      llEmpty:View, list :List<T>, listDatas:ArrayList<T>,
                                      baseAdapter: BaseAdapter<T>,
                                      hasStickyViews: Boolean = false, loadMoreView: LoadMoreScrollView? = null, listener: RefreshLoadListener? = null){
    context!!.updateListData(pageNum, refreshLayout, llEmpty, list, listDatas, baseAdapter, hasStickyViews, loadMoreView,listener)
}

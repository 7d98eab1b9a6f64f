/*
 * Kotlin extensions that keep user and shop state in two private SharedPreferences files, show
 * toasts and a progress dialog, build and read activity intents, and page data into a list
 * adapter. Shop values live in the "Account" file: the shop name, SHOPID and the JSON shop list.
 * Token, user id, logo, phone and nickname live in the "application" file, so a reader must use
 * the same file and key as its writer. The Fragment wrappers reach these functions through the
 * host activity.
 */
package com.example.jinhaigang.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.GsonUtils
import com.example.jinhaigang.model.UserShopBean
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.ui.LoadMoreScrollView
import com.example.jinhaigang.util.ui.ProgressDlg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Only the shop values (ShopName, SHOPID, ShopNameByUser) use this file; the user values go
 * through getPreferences instead.
 */
fun Context.getAccountPrefer(): SharedPreferences {
        return this.getSharedPreferences("Account", Context.MODE_PRIVATE)
}

fun Context.getNikeName(): String {
    return getPreferences().getString("NIKE_NAME", "")
}
fun Context.getPreferences():SharedPreferences{
    return this.getSharedPreferences("application", Context.MODE_PRIVATE)
}
fun Context.setUserLogo(url:String) {
    getPreferences().edit().putString("USER_LOGO", url).apply()
}

fun Context.getShopName(): String {
    return this.getAccountPrefer().getString("ShopName", "")
}

/**
 * setUserShops stores the list as a Gson JSON array. An unset or empty value returns a new empty
 * list; otherwise the TypeToken keeps UserShopBean as the element type while parsing.
 */
fun Context.getUserShops(): ArrayList<UserShopBean> {
    val type = object : TypeToken<java.util.ArrayList<UserShopBean>>() {}.type
    if (this.getAccountPrefer().getString("ShopNameByUser", "") == "") {
        return arrayListOf()
    } else {
        val data = this.getAccountPrefer().getString("ShopNameByUser", "")
        return GsonUtils.fromJson(data, type)
    }

}

fun Context.getToken(): String {
    return getPreferences().getString("token", "")
}

fun Context.getUserId(): String {
    return getPreferences().getString("USER_ID", "")
}

fun Context.getUserLogo(): String {
    return getPreferences().getString("USER_LOGO", "")
}

fun Context.getUserPhone(): String {
    return getPreferences().getString("USER_PHONE", "")
}

/**
 * This reads AppConfig.token, not the stored "token" preference that Fragment.isLogin checks.
 */
fun isLogin() = AppConfig.token.isNotEmpty();

fun Context.showLongToast(msg: String?) {
    showToast(msg, Toast.LENGTH_LONG)
}

fun Context.setNikeName(data:String){
    getPreferences().edit().putString("NIKE_NAME", data).apply()
}
fun Context.getShopId():String{
    return this.getAccountPrefer().getString("SHOPID","")
}
fun Context.showShortToast(msg: String?) {
    this.showToast(msg, Toast.LENGTH_SHORT)
}

fun Context.setUserShops(shops: ArrayList<UserShopBean>) {
    this.getAccountPrefer().edit().putString("ShopNameByUser", Gson().toJson(shops)).apply()
}


/**
 * A null msg is shown as an empty toast.
 */
fun Context.showToast(msg: String?, duration: Int) {
    Toast.makeText(this, msg.orEmpty(), duration).show()
}

/**
 * Puts data in a Bundle under parcelableKey and sets clazz as the target, so the receiving
 * activity reads it back with getParcelableExtra and the same key.
 */
fun <T: Parcelable> Context.createParcelIntent(parcelableKey:String, data: T, clazz: Class<*>):Intent {
    val bundle = Bundle().apply {
        putParcelable(parcelableKey, data)
    }
    val intent = Intent()
    intent.putExtras(bundle)
    intent.setClass(this, clazz)
    return intent
}

/**
 * T comes from the call site and is not checked against the type of the stored object.
 */
fun <T: Parcelable> AppCompatActivity.getParcelableExtra(key: String): T {
    return intent.extras.getParcelable<T>(key)
}

/**
 * A caller can pass an intent that already holds extras; setClass replaces any component it had
 * before the activity starts.
 */
fun Context.startActivityWithIntent(clazz: Class<*>, intent: Intent = Intent()) {
    intent.setClass(this, clazz)
    startActivity(intent)
}

/**
 * Serializes the whole list as one JSON array with a new Gson instance.
 */
fun <E> List<E>.toJson(): String {
    return Gson().toJson(this@toJson)
}

fun Context.showProgressDialog(content: String = "加载中"): AlertDialog {
    val progressDlg = ProgressDlg.Builder(this).apply {
        setContent(content)
    }
    return progressDlg.build()
}

/**
 * The first page is 0 when hasStickyViews is true, otherwise 1. On the first page the collected
 * list is cleared and the refresh spinner stopped before new items are added. An empty later page
 * shows a toast, sets isNoMore and hasMore to false, and returns without updating the adapter. An
 * empty first page shows llEmpty and gives the adapter the cleared list. Example: page 2 with 10
 * items appends them to listDatas and hides llEmpty.
 */
fun <T> Context.updateListData(pageNum: Int, refreshLayout: SwipeRefreshLayout,
                                      llEmpty:View, list :List<T>, listDatas:ArrayList<T>,
                                      baseAdapter: BaseAdapter<T>,
                                      hasStickyViews: Boolean = false, loadMoreView:LoadMoreScrollView? = null,listener: RefreshLoadListener? = null){
    if(pageNum == if(hasStickyViews) 0 else 1){
        loadMoreView?.isNoMore = true
        listener?.hasMore = true
        listDatas.clear()
        refreshLayout.isRefreshing = false
    }

    if(list.isEmpty()){
        if(pageNum > if(hasStickyViews) 0 else 1) {
            showShortToast("没有更多数据")
            loadMoreView?.isNoMore = false
            listener?.hasMore = false
            return
        }else{
            llEmpty.visibility = View.VISIBLE
        }
    }else{
        listDatas.addAll(list)
        llEmpty.visibility = View.GONE
    }
    baseAdapter.setItems(listDatas)
}

/**
 * startText and endText override the positions, and the span ends where endText begins. For "Total
 * 12 items" with startText "12" and endText " items", the span is 6 to 8, covering "12". color
 * is a color resource id, and textSize is in dp.
 */
fun TextView.highlightText(start: Int = 0, startText: String = "", endText: String = "", endPosition: Int = text.length, @ColorRes color: Int = 0, textSize: Int = 0) {
    val ssb = SpannableString(text)
    var textStartPosition = start
    var textEndPosition = endPosition

    if(startText.isNotEmpty()){
        // indexOf returns -1 when the text is not found. setSpan needs both positions inside the
        // text, with the start not after the end.
        textStartPosition = text.indexOf(startText)
    }

    if(endText.isNotEmpty()){
        textEndPosition = text.indexOf(endText)
    }

    // A zero color or textSize skips that span, so with both defaults the text is set back
    // unstyled.
    if(color != 0){
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, color))
        ssb.setSpan(colorSpan, textStartPosition, textEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    if(textSize != 0){
        ssb.setSpan(AbsoluteSizeSpan(textSize, true), textStartPosition, textEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    text = ssb
}

/**
 * Keeps characters 0–2 and 7–10 with four asterisks between them and drops anything after index
 * 10, so "13812345678" becomes "138****5678". Input shorter than 11 characters makes slice throw.
 */
fun String.maskPhoneNumber(): String {
    val startIndex = 0
    val endIndexAfterMask = 3
    val startIndexAfterMask = 7
    return this.slice(startIndex until endIndexAfterMask) + "****" + this.slice(startIndexAfterMask until endIndexAfterMask + 8)
}

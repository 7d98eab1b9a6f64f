/*
 * Each function passes its first argument as the receiver of the matching extension call and
 * returns that call's result. Only getUserId reads storage itself.
 */
package com.example.jinhaigang.common

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

/* The same helpers as ContextExtend.kt, in the form that takes the context first. */

fun getShopId(context: Context) = context.getShopId()

fun getShopName(context: Context) = context.getShopName()

fun getUserShops(context: Context) = context.getUserShops()

/**
 * Reads the "USER_ID" entry of getPreferences() directly, with an empty string when nothing is
 * stored.
 */
fun getUserId(context: Context): String = context.getPreferences().getString("USER_ID", "")

fun showShortToast(context: Context, msg: String?) = context.showShortToast(msg)

fun showProgressDialog(context: Context) = context.showProgressDialog()

fun startActivityWithIntent(context: Context, clazz: Class<*>, intent: Intent = Intent()) =
        context.startActivityWithIntent(clazz, intent)

fun <T : Parcelable> createParcelIntent(context: Context, parcelableKey: String, data: T, clazz: Class<*>) =
        context.createParcelIntent(parcelableKey, data, clazz)

fun <T : Parcelable> getParcelableExtra(activity: AppCompatActivity, key: String): T =
        activity.getParcelableExtra(key)

/**
 * The parameter names differ from the extension's: startChar and endChar become startText and
 * endText, and colorRes becomes color.
 */
fun highlightText(textView: TextView, startChar: String = "", endChar: String = "", @ColorRes colorRes: Int = 0) =
        textView.highlightText(startText = startChar, endText = endChar, color = colorRes)

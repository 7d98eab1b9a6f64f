package com.example.jinhaigang.common

import android.support.v4.app.Fragment

/* Property forms of the FragmentExtend.kt getters. */

val Fragment.shopId: String
    @JvmName("shopIdOf") get() = getShopId()

val Fragment.shopName: String
    @JvmName("shopNameOf") get() = getShopName()

val Fragment.token: String
    @JvmName("tokenOf") get() = getToken()

/** Fragment.requireView() of later fragment libraries: the view from onCreateView, which must exist. */
fun Fragment.requireView(): android.view.View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

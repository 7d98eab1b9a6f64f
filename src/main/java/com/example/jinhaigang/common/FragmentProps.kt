package com.example.jinhaigang.common

import android.support.v4.app.Fragment

/** Fragment.requireView() of later fragment libraries: the view from onCreateView, which must exist. */
fun Fragment.requireView(): android.view.View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

/*
 * A screen that loads a page given by intent extras in a JavaScript-enabled web view; the head
 * bar's left image closes it.
 */
package com.example.jinhaigang.login

import android.os.Bundle
import android.webkit.WebViewClient
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows a web page: the "title" extra in the head bar and the "url" extra in the page.
 */
class WebViewActivity : BaseActivity() {

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = intent.getStringExtra("title")
        web_view.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this web view instead of handing them
        // to another app.
        web_view.webViewClient = WebViewClient()
        web_view.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
    }
}

/*
 * Shows a static about page: the back arrow closes the screen, and each of the two rows opens
 * WebViewActivity with its own "title" and "url" extras.
 */
package com.example.jinhaigang.personal.activity

import android.content.Intent
import android.os.Bundle

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.login.WebViewActivity

import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
    }

    // All click handlers are set here rather than in onCreate. Each row builds a fresh Intent, so
    // the two rows differ only in the extras they pass.
    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "关于我们"
        lin_about_us_rjjs.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "软件介绍")
            intent.putExtra("url", "http://shop.example/api/Lxwm/rjjs")
            startActivity(intent)
        }
        lin_about_us_yszc.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", "http://shop.example/api/Lxwm/yszc")
            startActivity(intent)
        }

    }
}

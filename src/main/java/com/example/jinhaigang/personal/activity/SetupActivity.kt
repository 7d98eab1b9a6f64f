/*
 * Settings screen that routes each row to another activity, shows and clears the app cache, and
 * logs out. The cache size is read when initData runs and again right after clearing, so the label
 * stays current. Logging out clears every key in the preferences returned by getPreferences() and
 * opens the login screen.
 */
package com.example.jinhaigang.personal.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.example.jinhaigang.R
import com.example.jinhaigang.classif.activity.AddressListActivity
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getPreferences
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.login.WebViewActivity
import com.example.jinhaigang.util.CacheUtil
import kotlinx.android.synthetic.main.activity_setup.*

class SetupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.setText("设置")
        lin_setup_shdz.setOnClickListener {
            // The address list receives type "personal" as an extra.
            startActivityWithIntent(
                AddressListActivity::class.java
                , Intent().apply { putExtra("type", "personal") }
            )
        }
        lin_setup_yjfk.setOnClickListener {
            startActivityWithIntent(FunctionalFeedbackActivity::class.java)
        }
        lin_setup_cjwt.setOnClickListener {
            // WebViewActivity reads its page title and address from the "title" and "url" extras.
            startActivityWithIntent(
                WebViewActivity::class.java,
                Intent().apply {
                    putExtra("title", "常见问题")
                    putExtra("url", "http://shop.example/api/Lxwm/cjwt")
                }
            )
        }
        tv_setup_qchc.setText("现占空间${CacheUtil.getCacheSize(this)}")
        lin_setup_qchc.setOnClickListener {
            AlertDialog.Builder(this@SetupActivity).setTitle("清除缓存")
                .setMessage("是否确认清除缓存?")
                .setNegativeButton("清空") { _, _ ->
                    // Clear cache.
                    CacheUtil.clearCache(this@SetupActivity)
                    // Inside this lambda, this is still the activity. Recomputing the size after
                    // clearCache shows the new value.
                    tv_setup_qchc.setText("现占空间${CacheUtil.getCacheSize(this)}")
                }
                .setNeutralButton("取消") { _, _ -> }
                .show()
        }
        lin_setup_gywm.setOnClickListener {
            startActivityWithIntent(AboutUsActivity::class.java)
        }
        tv_setup_tcdl.setOnClickListener {
            // finish() only schedules the close, so the preferences are still cleared and
            // LoginActivity still starts after it.
            AlertDialog.Builder(this@SetupActivity).setTitle("退出登录")
                    .setMessage("是否确认退出登录?")
                    .setNegativeButton("确定") { _, _ ->
                        finish()
                        getPreferences().edit().clear().apply()
                        startActivityWithIntent(LoginActivity::class.java)
                    }
                    .setNeutralButton("取消") { _, _ -> }
                    .show()
        }
    }
}

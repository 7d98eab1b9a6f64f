/*
 * Shows the member's level card, filled from the "vip" endpoint, with a WebView below it that
 * shows membership remarks. initData starts the member request, applies the WebView settings and
 * only then loads the page, so the settings are in place for that load. The response is bound only
 * when code is 200, and only if vip_level is present.
 */
package com.example.jinhaigang.personal.activity

import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.PersonalBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.loadImage
import com.example.jinhaigang.util.ui.TextProgressBar
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.Disposable

/**
 * 我的会员
 */
class MyMemberActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_member)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }                 //返回
        findViewById<TextView>(R.id.tv_head_title).text = "我的会员"

        loadMember()
        setupWebView()
        // Called after setupWebView, so cache mode, zoom and storage settings already apply to
        // this first load.
        findViewById<WebView>(R.id.webV_my_member).loadUrl("http://shop.example/api/Lxwm/vipremark")


    }

    private fun setupWebView() {
        val sets: WebSettings = findViewById<WebView>(R.id.webV_my_member).settings
        // mixedContentMode exists only from API 21, hence the version check. Compatibility mode
        // lets a secure page load some insecure subresources instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sets.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //关键点
        }
        sets.setSupportZoom(true)//是否可以缩放，默认true
        sets.builtInZoomControls = true//是否显示缩放按钮，默认false
        // Together with builtInZoomControls set to true, this keeps pinch zoom but hides the
        // on-screen zoom buttons.
        sets.displayZoomControls = false//是否显示缩放按钮
        /*
        * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据
        * LOAD_CACHE_NORMAL: API level 17中已经废弃, 从API level 11开始作用同LOAD_DEFAULT模式
        * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据（断网也可以用）
        * */
        sets.cacheMode = WebSettings.LOAD_NO_CACHE     //不加载缓存
        sets.allowFileAccess = false//设置不可以访问文件
        sets.javaScriptCanOpenWindowsAutomatically = true//设置js可以直接打开窗口，如window.open()，默认false
        sets.loadsImagesAutomatically = true//是否加载图片，默认true（它判断如果图片资源之前没下载过，则自动联网下载图片 ）
        sets.defaultTextEncodingName = "utf-8"//设置编码格式
        // DOM storage and the database API are turned on for scripts in the loaded page that use
        // localStorage or Web SQL.
        sets.domStorageEnabled = true
        sets.databaseEnabled = true
        sets.setAppCacheEnabled(true)
    }

    private fun loadMember() {
        val dialog = this.showProgressDialog()
        val params = HashMap<String, String>().apply {
            // The token is the only parameter, because the endpoint returns the member data for
            // that token.
            put("token", this@MyMemberActivity.getToken())
        }

        ApiClient.getInstance()
            .request("vip", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<PersonalBean>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@MyMemberActivity.showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<PersonalBean>) {
                    AppLog.debug("$bean")
                    if (bean.code == 200) {
                        bindMember(bean.data)
                    } else {
                        this@MyMemberActivity.showShortToast(bean.msg)
                    }
                }

            })
    }

    private fun bindMember(personalBean: PersonalBean) {
        // If vip_level is null, nothing is bound and the views keep their layout defaults. Inside
        // run, bare names such as img and title are read from vip_level.
        personalBean.vip_level?.run {
            findViewById<CircleImageView>(R.id.civ_my_member_logo).loadImage(img)
            // The name comes from personalBean.vip rather than vip_level, so the outer bean is
            // named explicitly.
            findViewById<TextView>(R.id.tv_my_member_name).text = personalBean.vip.gsname
            findViewById<TextView>(R.id.tv_my_member_gradeName).text = title
            // The first two labels both show the current level and the third shows the next one,
            // e.g. dengji 2 and next_level 3 give "LV2", "LV2", "LV3".
            findViewById<TextView>(R.id.tv_my_member_grade1).text = "LV$dengji"
            findViewById<TextView>(R.id.tv_my_member_grade2).text = "LV$dengji"
            findViewById<TextView>(R.id.tv_my_member_grade3).text = "LV$next_level"
            // Displays spending for the year against the threshold for the next level, e.g.
            // "500/1000".
            findViewById<TextView>(R.id.tv_my_member_xiaofeie).text = "消费额：$year_paymoney/$next_paymoney"
            // Progress is the ratio of the two strings parsed as doubles, e.g. "500" and "1000"
            // give 0.5.
            findViewById<TextProgressBar>(R.id.tpb_my_member_grade).setProgress(year_paymoney.orEmpty().toDouble() / next_paymoney.orEmpty().toDouble())
        }
    }

}

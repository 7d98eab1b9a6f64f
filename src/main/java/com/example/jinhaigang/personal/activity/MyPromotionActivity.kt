/*
 * Shows the member's wallet: balance, team size and commission figures from the "vip" request,
 * with links to the withdraw, balance-details and team screens. loadBalance fetches the data on
 * first setup and on every restart. showBalance fills the views and wires the invite row to the
 * share address from that response. The invite row opens a bottom dialog where the user shares
 * that address to WeChat or Moments through OnekeyShare, opens the QR code screen, or cancels.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.model.PersonalBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable

class MyPromotionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_promotion)
    }

    /**
     * Refetches after the activity returns from being stopped, so figures changed while away are
     * shown.
     */
    override fun onRestart() {
        super.onRestart()
        loadBalance() //加载数据
    }

    override fun initData() {
        //标题栏
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "我的钱包"

        loadBalance()

        findViewById<TextView>(R.id.tv_my_promotion_tixian).setOnClickListener {
            startActivityWithIntent(WithdrawActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.lin_my_promotion_yemx).setOnClickListener {
            startActivityWithIntent(BalanceDetailsActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.lin_my_promotion_wdtd).setOnClickListener {
            startActivityWithIntent(MyTeamActivity::class.java)
        }


    }

    // 加载余额
    private fun loadBalance() {

        val progressDialog = this@MyPromotionActivity.showProgressDialog()
        val params = HashMap<String, String>()
        // Only the token is sent, unlike the profile screen, which also sends thisDianpu.
        params["token"] = this@MyPromotionActivity.getToken()

        ApiClient.getInstance().request("vip", params)
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<PersonalBean>>(this, progressDialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<PersonalBean>) {
                    AppLog.debug(result.toString())
                    // Only code 200 fills the views. Other codes show the server's msg, and failed
                    // requests toast in onFailure.
                    if (result.code == 200) {
                        showBalance(result.data)
                    } else {
                        this@MyPromotionActivity.showShortToast(result.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@MyPromotionActivity.showShortToast(msg)
                }

            })
    }

    /// 展示金额
    private fun showBalance(data: PersonalBean) {

        //余额
        findViewById<TextView>(R.id.tv_my_promotion_price).text = data.vip.vip_money
        //团队人数
        findViewById<TextView>(R.id.tv_my_promotion_wdtd).text = "${data.team}人"
        // vip_money above is shown as received, while this field and the two below go through
        // toString, so they appear in whatever format toString gives.
        findViewById<TextView>(R.id.tv_my_promotion_zrsr).text = data.money.yesterday.toString()
        //累计佣金
        findViewById<TextView>(R.id.tv_my_promotion_ljyj).text = data.money.yongjin.toString()
        //已提佣金
        findViewById<TextView>(R.id.tv_my_promotion_ytyj).text = data.money.tixian.toString()

        //邀请好友
        val layYqhy = findViewById<LinearLayout>(R.id.lin_my_promotion_yqhy)
        // The listener is replaced on each load, so it shares the latest url. A null url becomes
        // "" and is passed on as an empty string.
        layYqhy.setOnClickListener {
            showShareDialog(data.money.url.orEmpty())
        }
    }

    //分享内容
    private fun showShareDialog(url: String) {
        val mDialog = AlertDialog.Builder(this, R.style.AppTheme).create()
        val shareView = View.inflate(this, R.layout.dialog_share, null)
        val window = mDialog.window
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimationPicker)
        mDialog.setCanceledOnTouchOutside(true)
        // show() must come before window.setContentView, because AlertDialog builds its own
        // content when first shown, and that content would replace a view set earlier.
        mDialog.show()
        window.setContentView(shareView)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning flags replaces any flags already in the attributes, leaving only dim-behind,
        // at a dim amount of 0.5.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.5f
        window.attributes = params

        // Each share button starts the share and then dismisses the dialog.
        shareView.findViewById<LinearLayout>(R.id.lin_dialog_share_weixin).setOnClickListener {
            shareContent(Wechat.NAME,url)
            mDialog.dismiss()
        }
        shareView.findViewById<LinearLayout>(R.id.lin_dialog_share_pyq).setOnClickListener {
            shareContent(WechatMoments.NAME, url)
            mDialog.dismiss()
        }
        shareView.findViewById<LinearLayout>(R.id.lin_dialog_share_ewm).setOnClickListener {
            this@MyPromotionActivity.startActivityWithIntent(QrcodeActivity::class.java)
            mDialog.dismiss()
        }
        // Cancel only dismisses the dialog.
        shareView.findViewById<TextView>(R.id.tv_dialog_share_cancle).setOnClickListener(
            DismissClickListener(
                mDialog
            )
        )

    }

    /// 分享微信
    private fun shareContent(name: String, url: String) {
        AppLog.debug(url)
        val oks = OnekeyShare()
        // A platform is set only for a non-empty name; otherwise OnekeyShare is left without a
        // fixed platform.
        if (name.isNotEmpty()) {
            oks.setPlatform(name)
        }
        oks.disableSSOWhenAuthorize() // 关闭sso授权
        // title标题
        oks.setTitle("@你，快来领远景广告器材商城优惠券.....")

        // titleUrl是标题的网络链接
        oks.setTitleUrl(url)
        // text是分享文本
        oks.setText("远景是专业的广告器材配套采购服务平台，速领优惠券全场通用！")

        // 分享链接
        oks.setUrl(url)
        // comment是对这条分享的评论
        oks.setComment("远景分享")
        // site是分享此内容的网站名称
        oks.setSite("美好的东西只想与你一起分享")
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url)

        // The preview image is a fixed address, independent of the url being shared.
        oks.setImageUrl("http://mall.example//upload//20210430//f3ae0d5c4e4b7785d4e2ff753753ffc5.jpeg")
        // 启动分享GUI
        oks.show(this)
    }

}

/*
 * Shows the current shop's limited-time offer products, with pull-to-refresh and load-more paging,
 * and counts down to the offer's end time. loadProducts fetches one page; on a 200 result,
 * applyCountdown splits the time left into days, hours, minutes and seconds and starts a Timer.
 * Each second the timer's task posts message 1 to tickHandler, which lowers those fields and
 * writes hours, minutes and seconds to three labels. Tapping an item's go button opens a bottom
 * dialog to pick a spec and quantity, and buying sends one PlaceOrderBean to
 * OrderSettlementActivity.
 */
package com.example.jinhaigang.home.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.example.jinhaigang.R
import com.example.jinhaigang.classif.activity.OrderSettlementActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.home.adapter.LimitedTimeAdapter
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.LimitedTimeBean
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.DateUtil
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.loadImage
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_limited_time.*
import kotlinx.android.synthetic.main.dialog_product_details.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

// 限时特惠
class LimitedTimeActivity : BaseActivity() {

    /**
     * The 1-based page sent to the server and to updateListData; refresh sets it back to 1 and
     * load-more adds 1.
     */
    var page = 1  // 页码
    /**
     * The list behind limitedAdapter, handed to updateListData together with the adapter.
     */
    private val productList = ArrayList<ProductBean>()
    //限时特惠
    private val limitedAdapter by lazy { LimitedTimeAdapter(R.layout.item_limited_time) }
    /**
     * One adapter instance is reused by every dialog, so each dialog replaces its items and clears
     * its selected spec before use.
     */
    private val gwcAdapter by lazy { ProductDetailsDailogAdapter(R.layout.item_product_details_dailog) }


    /**
     * Countdown state set by applyCountdown and lowered by tickHandler; days is never shown, it
     * only feeds the borrow chain and the stop check.
     */
    private var days: Long = 0
    private var hours: Long = 0
    private var minutes: Long = 0
    private var seconds: Long = 0

    /**
     * Null until the first load with time left; each such load replaces it with a new Timer.
     */
    private var timer: Timer? = null
    /**
     * Created with no looper argument while the activity is built, so it runs on the main thread
     * and can update views for ticks posted from the Timer thread.
     */
    private val tickHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Borrows down the units: from 0d 1h 0m 0s, seconds becomes -1, so seconds becomes
                // 59 and minutes -1, then minutes becomes 59 and hours 0, which shows 00:59:59; if
                // days drops below 0, every field is set to 0.
                seconds--

                if (seconds < 0) {
                    minutes--
                    seconds = 59
                    if (minutes < 0) {
                        minutes = 59
                        hours--
                        if (hours < 0) {
                            hours = 23
                            days--
                            if (days < 0) {
                                days = 0
                                hours = 0
                                minutes = 0
                                seconds = 0
                            }
                        }
                    }
                }
                tv_limited_time_shi.text = formatTwoDigits(hours)
                tv_limited_time_fen.text = formatTwoDigits(minutes)
                tv_limited_time_miao.text = formatTwoDigits(seconds)

                // At zero the timer is stopped and the labels are pinned to "00"; timer!! depends
                // on applyCountdown having created a timer before any tick arrives.
                if (seconds == 0L && days == 0L && hours == 0L && minutes == 0L){
                    timer!!.cancel()

                    tv_limited_time_shi.text = "00"
                    tv_limited_time_fen.text = "00"
                    tv_limited_time_miao.text = "00"
                }
            }
        }
    }




    //限时特惠数据请求
    private fun loadProducts() {
        // The same progress dialog is passed to LoadingTransformer and to the callback.
        val progressBar = this.showProgressDialog()
        val params: MutableMap<String, String> = HashMap()
        // 门店ID
        params["thisDianpu"] = this.getShopId()
        params["page"] = page.toString()
        ApiClient.getInstance().request("product", "tehui", params)
            .compose(LoadingTransformer.create(progressBar))
            .subscribe(
                object : ApiCallback<BaseResultBean<LimitedTimeBean>>(this, progressBar) {
                    override fun onSubscribed(disposable: Disposable) {
                        // Adds the subscription to the inherited disposables collection.
                        disposables.add(disposable)
                    }

                    override fun onFailure(e: String) {
                        this@LimitedTimeActivity.showShortToast(e)
                    }

                    override fun onSuccess(bean: BaseResultBean<LimitedTimeBean>) {
                        AppLog.debug(bean.toString())
                        // Only code 200 counts as success; any other code shows the server's msg.
                        // The countdown is reapplied on every page load, load-more included.
                        if (bean.code == 200) {
                            //开始倒计时
                            applyCountdown(bean.data)

                            //更新列表
                            this@LimitedTimeActivity.updateListData(
                                    page,
                                    refresh_limited_time,
                                    rel_limited_time_noData,
                                    bean.data.prolist.orEmpty(),
                                    productList,
                                    limitedAdapter,
                                    loadMoreView = loadM_limited_time
                            )
                        } else {
                            this@LimitedTimeActivity.showShortToast(bean.msg)
                        }
                    }
                })
    }

    /**
     * First tick runs at once (delay 0) and then every 1000 ms; it expects timer to be set
     * already, which applyCountdown does just before calling this.
     */
    private fun startTimer() {
        val timerTask = object : TimerTask() {
            override fun run() {
                val msg = Message.obtain()
                msg.what = 1
                tickHandler.sendMessage(msg)
            }
        }

        timer!!.schedule(timerTask, 0, 1000)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_limited_time)
    }

    /** The countdown stops with the screen. */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer and drops queued tick messages so no tick reaches the labels after
        // destruction.
        timer?.cancel()
        tickHandler.removeMessages(1)
    }

    /**
     * Pads one digit with a leading zero: 7 becomes "07", 12 stays "12".
     */
    private fun formatTwoDigits(value: Long): String {
        if (value >= 10) {
            return "$value"
        }
        return "0$value"
    }

    override fun initData() {
        //返回
        img_head_left.setOnClickListener {
            finish()
        }
        //标题
        tv_head_title.text = "限时特惠"

        // Nested scrolling is turned off on the list, and the first page is requested straight
        // after setup.
        rv_limited_time.layoutManager = LinearLayoutManager(this)
        rv_limited_time.adapter = limitedAdapter
        rv_limited_time.isNestedScrollingEnabled = false

        loadProducts()
        //下拉刷新
        refresh_limited_time.setOnRefreshListener {
            // Refresh starts over from page 1.
            page = 1
            loadProducts()
        }

        //加载
        loadM_limited_time.setOnLoadMoreListener {
            // The page number is raised before the request, so the next page is fetched.
            page += 1
            loadProducts()
        }

        // The tapped product is passed straight to the spec dialog.
        limitedAdapter.onGoClick = {
            dialogProductClick(it)
        }


    }

    /*dialog*/
    @SuppressLint("SetTextI18n")
    private fun dialogProductClick(productBean: ProductBean){
        // The dialog is shown first and its content view and window attributes are applied
        // afterwards.
        val dialog = AlertDialog.Builder(this, R.style.AppTheme).create()
        val view = View.inflate(this, R.layout.dialog_product_details, null)
        //获取对话框的窗体
        val window = dialog.window
        //设置Dialog从窗体底部弹出
        window.setGravity(Gravity.BOTTOM)
        //设置窗口的动画效果
        window.setWindowAnimations(R.style.AnimationPicker)
        //使外面可取消
        dialog.setCanceledOnTouchOutside(true)
        //显示对话框
        dialog.show()
        window.setContentView(view)
        //获得窗体的属性
        val lp = window.attributes
        // Together with bottom gravity, this gives a full-width panel at the bottom over a
        // half-dimmed background.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT   //宽度填满全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT  //高度自适应
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND   //背景变暗
        lp.dimAmount = 0.5f  //背景变暗的情况下，设置背景黑暗度,取值范围 0~1.0f ,值越大越暗
        //将属性设置给窗体
        window.attributes = lp
        //规格列表使用Flex布局
        view.rv_dialog_product_details.layoutManager = FlexboxLayoutManager(this)
        view.rv_dialog_product_details.adapter = gwcAdapter
        gwcAdapter.setRecyclerView(view.rv_dialog_product_details)
        // Items are the product's specs, or none if guige is null; the selection is cleared here
        // and then restored by the loop below.
        gwcAdapter.setItems(productBean.guige.orEmpty())
        gwcAdapter.setSelectedSpec(null)

        //商品详情数据
        view.img_dialog_product_details_img.loadImage(productBean.pro_pic)
        view.tv_dialog_product_details_price.text = "￥"+productBean.pro_price
        view.tv_dialog_product_details_kucun.text = "库存："+productBean.pro_kucun+"件"

        // If more than one spec is flagged isSelected, the last one wins. Price and stock fall
        // back to the product's values when the spec's are null or empty.
        val lists = productBean.guige.orEmpty()
        for (i in lists.indices){
            if (lists[i].isSelected){
                gwcAdapter.setSelectedSpec(lists[i])
                if (!lists[i].skumsprice.isNullOrEmpty()){
                    view.tv_dialog_product_details_price.text ="￥"+ lists[i].skumsprice
                }else{
                    view.tv_dialog_product_details_price.text ="￥"+ productBean.pro_price
                }
                //库存
                if (!lists[i].skukucun.isNullOrEmpty()){
                    view.tv_dialog_product_details_kucun.text = "库存："+lists[i].skukucun+"件"
                }else{
                    view.tv_dialog_product_details_kucun.text ="库存："+productBean.pro_kucun+"件"
                }
                view.tv_dialog_product_details_guige.text="已选："+lists[i].skuname

            }

        }
        // Quantity starts at 1 and the minus button never takes it below 1.
        var num = 1
        //减
        view.tv_dialog_product_details_jian.setOnClickListener {
            if ( num>1){
                num -= 1
            }else{
                num = 1
            }
            view.tv_dialog_product_details_num.text = "$num"
        }

        //加
        view.tv_dialog_product_details_jia.setOnClickListener {
            num += 1
            view.tv_dialog_product_details_num.text = "$num"
        }

        // A tapped spec refreshes price, stock and the "已选" label with the same fallbacks as the
        // preselection loop.
        gwcAdapter.setOnItemClickListener {
            if (!it.skumsprice.isNullOrEmpty()){
                view.tv_dialog_product_details_price.text ="￥"+ it.skumsprice
            }else{
                view.tv_dialog_product_details_price.text ="￥"+ productBean.pro_price
            }
            //库存
            if (!it.skukucun.isNullOrEmpty()){
                view.tv_dialog_product_details_kucun.text = "库存："+it.skukucun+"件"
            }else{
                view.tv_dialog_product_details_kucun.text ="库存："+productBean.pro_kucun+"件"
            }
            view.tv_dialog_product_details_guige.text="已选："+it.skuname

        }

        //关闭
        view.img_dialog_product_details_x.setOnClickListener {
            dialog.dismiss()
        }

        //隐藏购物车
        view.tv_dialog_product_details_gwc.visibility = View.GONE
        //提交订单
        view.tv_dialog_product_details_buy.setOnClickListener {
            // A spec must be selected. If the user is logged in, one order line is built from the
            // product, the chosen quantity, and the spec's name, price and id (empty when null),
            // with special_order "2". Otherwise the login screen opens. The dialog closes in both
            // cases but stays open when no spec is chosen.
            if (gwcAdapter.getSelectedSpec() != null) {
                //登录判断
                if (isLogin()) {

                    val skuBean = gwcAdapter.getSelectedSpec()!!
                    val lists = ArrayList<PlaceOrderBean>()
                    lists.add(PlaceOrderBean(productBean.id.toString(),num,productBean.pro_title.orEmpty(),productBean.pro_pic.orEmpty(),skuBean.skuname,skuBean.skumsprice.orEmpty(),skuBean.skulistid.orEmpty(),this.getShopId()))
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("list", lists)
                    intent.putExtra("special_order", "2")
                    startActivityWithIntent(OrderSettlementActivity::class.java,intent)

                } else {
                    showShortToast("该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
                dialog.dismiss()

            } else {
                showShortToast("还未选择规格哦！")
            }
        }
    }

    //准备倒计时
    private fun applyCountdown(bean: LimitedTimeBean) {
        //获取当前时间
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // The current time is formatted as yyyy-MM-dd HH:mm:ss and handed as a string to DateUtil
        // along with the end time; mstime must be non-null.
        val date = Date()
        val time = sdf.format(date)

        //获取结束时间
        val endTime = bean.mstime!!.mstime_ends

        // Each DateUtil helper returns one unit of the gap between now and the end time, and these
        // four values seed the countdown.
        days = DateUtil.getDaysBetween(time, endTime).toLong()
        hours = DateUtil.getHoursPart(time, endTime).toLong()
        minutes = DateUtil.getMinutesPart(time, endTime).toLong()
        seconds = DateUtil.getSecondsPart(time, endTime).toLong()

        // With no time left, zeros are shown and no timer starts.
        if (days<=0&&hours<=0&&minutes<=0&&seconds<=0){
            tv_limited_time_shi.text = "00"
            tv_limited_time_fen.text = "00"
            tv_limited_time_miao.text = "00"
        }else{
            // The old timer is cancelled first; otherwise two timers would both post ticks and the
            // countdown would drop two seconds each second.
            timer?.apply {
                cancel()
                timer = null
            }
            timer = Timer()
            startTimer()
        }



    }

}

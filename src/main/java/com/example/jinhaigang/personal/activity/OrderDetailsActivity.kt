/*
 * Shows one order fetched from the server and lets the user act on it according to its status.
 * initView reads the order id from the launching intent, wires the item list and calls
 * loadOrderDetails, which posts the token and id and, on code 200, hands the order to bindOrder.
 * bindOrder sets texts, visibility and click listeners from the status fields, and those listeners
 * lead to cancelOrder, confirmReceipt, dialing, or other screens. Successful cancel or confirm
 * calls reload the order, as does onRestart. Every request's subscription is added to the
 * inherited disposables.
 */
package com.example.jinhaigang.personal.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.example.jinhaigang.R
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.highlightText
import com.example.jinhaigang.common.maskPhoneNumber
import com.example.jinhaigang.common.showLongToast
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.model.OrderBean
import com.example.jinhaigang.model.OrderDetailsBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.OrderDetailsAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_order_details.*
import java.io.File

/**
 * Keeps no order data between loads except orderId; each successful load rebuilds the views from
 * the latest response.
 */
class OrderDetailsActivity : BaseActivity() {

    /**
     * Set once in initView from the "order_id" extra and read by loadOrderDetails and the
     * after-sales launches; the private setter lets other code read it but not change it.
     */
    var orderId = ""
        private set
    /**
     * Created on first access in initView; bindOrder calls setItems on this single instance, so
     * each reload replaces the list contents rather than adding a new adapter.
     */
    private val adapter by lazy {
        OrderDetailsAdapter(R.layout.item_order_details)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used in initView and bindOrder resolve against this
        // layout, so it has to be set before they are read.
        setContentView(R.layout.activity_order_details)
    }

    override fun initView() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text="订单详情"
        // Read before loadOrderDetails below because that request sends orderId.
        orderId = intent.getStringExtra("order_id")

        rv_order_details.layoutManager = LinearLayoutManager(this)
        rv_order_details.adapter = adapter
        rv_order_details.isNestedScrollingEnabled = false
        loadOrderDetails()
        // A tapped item opens the product screen, with the item's list_proid converted to a string
        // under the "ProductId" key.
        adapter.setOnItemClickListener { order ->
            val intent = Intent()
            intent.putExtra("ProductId", order.list_proid.toString())
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }
    }

    /**
     * Runs when the activity returns after being stopped, for example after the pay, review or
     * after-sales screens it starts, so a status changed elsewhere is fetched and shown again.
     */
    override fun onRestart() {
        super.onRestart()
        loadOrderDetails()
    }
    /**
     * 取消订单
     */
    private fun cancelOrder(order_id: String) {
        // The same dialog goes to the loading transformer and to the callback; the request uses
        // the "order_false" action with the token and the given id.
        val progressDialog = showProgressDialog()
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["order_id"] = order_id
        ApiClient.getInstance()
            .request("order", "order_false", map)
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, progressDialog) {
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(s: String) {
                    showShortToast(s)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    // Any code other than 200 only shows the server message; on 200 the order is
                    // reloaded so the new status rebuilds the buttons.
                    if (bean.code == 200) {
                        showShortToast(bean.msg)
                        loadOrderDetails()
                    } else {
                        showShortToast(bean.msg)
                    }
                }


            })
    }
    /**
     * 确认收货
     */
    private fun confirmReceipt(order_id: String) {
        // Same request pattern as cancelOrder, but with the "order_shou" action; it is reached
        // only from the confirm-receipt dialog.
        val progressDialog = showProgressDialog()
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["order_id"] = order_id
        ApiClient.getInstance()
            .request("order", "order_shou", map)
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, progressDialog) {
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(s: String) {
                    showShortToast(s)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    // On 200 the order is reloaded so the view moves past the awaiting-receipt
                    // state; other codes only show the message.
                    if (bean.code == 200) {
                        showShortToast(bean.msg)
                        loadOrderDetails()
                    } else {
                        showShortToast(bean.msg)
                    }
                }


            })
    }
    /**
     * 拨打电话
     */
    @SuppressLint("CheckResult")
    private fun callPhone(phone: String){
        // From API 23 on, CALL_PHONE is a runtime permission, so it is requested through
        // RxPermissions first; older versions dial straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rxPermissions = RxPermissions(this)
            // 申请权限
            rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        // A denial shows a long toast and does not dial.
                        if (granted) {
                            dialNumber(phone);
                        } else {
                            // 未授权
                            showLongToast("请授予拨打电话权限")
                        }
                    }

                })
        } else {
            dialNumber(phone);
        }
    }
    /**
     *  BGA上传图片预览
     */

    private fun previewPhotos(photoLayout: BGASortableNinePhotoLayout?, position: Int,context: Context) {
        // A null layout means there is nothing to preview, so no activity is started.
        if (photoLayout == null) {
            return
        }
        var photoCount = photoLayout.itemCount
        val photoPreviewActivityBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
        photoPreviewActivityBuilder.saveImgDir(null as File?)
        // With one photo, only that photo is previewed. With more, the whole list is passed and
        // the preview starts at the tapped index: with three photos and position 2, it opens on
        // the third.
        if (photoCount == 1) {
            photoPreviewActivityBuilder.previewPhoto(photoLayout.data.get(0))
        } else if (photoCount > 1) {
            photoPreviewActivityBuilder.previewPhotos(photoLayout.data)

            photoPreviewActivityBuilder.currentPosition(position)
        }
        context.startActivity(photoPreviewActivityBuilder.build())
    }
    /**
     * Called from initView, onRestart and after a successful cancel or confirm; every call shows
     * its own progress dialog and sends the current orderId.
     */
    private fun loadOrderDetails() {
        val progressDialog = showProgressDialog()
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["order_id"] = orderId
        ApiClient.getInstance()
            .request("order", "orderdata", map)
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<OrderDetailsBean>>(this, progressDialog) {
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(s: String) {
                    showShortToast(s)
                }

                override fun onSuccess(bean: BaseResultBean<OrderDetailsBean>) {
                    AppLog.debug(bean.toString())
                    if (bean.code == 200) {
                        // On code 200 the response's order is asserted non-null and drives the
                        // whole screen through bindOrder.
                        val order = bean.data.order!!
                        bindOrder(order)
                    } else {
                        showShortToast(bean.msg)
                    }
                }
            })


    }
    /**
     * ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the user still
     * places the call.
     */
    @SuppressLint("MissingPermission")
    private fun dialNumber(phone: String) {
        val call_intent = Intent(
            Intent.ACTION_DIAL, Uri
                .parse("tel:$phone")
        )
        startActivity(call_intent)
    }

    /**
     * Rebuilds the view from one order. The status switch runs first, the delivery and after-sales
     * sections after it, and the click listeners last, so later steps can override visibility set
     * earlier.
     */
    @SuppressLint("SetTextI18n")
    private fun bindOrder(order: OrderBean) {
        // Filled by the status branches below and shown at the "订单状态" line; it stays empty when
        // order_status is not 1 to 4.
        var order_zt_string = ""
        // Statuses 1, 2 and 3 choose which of the two buttons, tv_order_details_ckwl and
        // tv_order_details_qrsh, are visible and what they say; the click handlers at the end
        // switch on the same status values.
        when (order.order_status) {
            1 -> {
                //待付款
                lin_order_details_type.visibility = View.VISIBLE
                tv_order_details_ckwl.visibility = View.VISIBLE
                tv_order_details_qrsh.visibility = View.VISIBLE
                tv_order_details_ckwl.text = "取消订单"
                tv_order_details_qrsh.text = "立即付款"
                order_zt_string = "待付款"
            }
            2 -> {
                //待发货，待收货
                if (order.order_fh_status==1){
                    //待发货
                    lin_order_details_type.visibility = View.GONE
                    tv_order_details_ckwl.visibility = View.GONE
                    tv_order_details_qrsh.visibility = View.GONE
                    order_zt_string = "待发货"
                }else{
                    //待收货
                    lin_order_details_type.visibility = View.VISIBLE
                    tv_order_details_ckwl.visibility = View.GONE
                    tv_order_details_qrsh.visibility = View.VISIBLE
                    tv_order_details_qrsh.text = "确认收货"
                    order_zt_string = "待收货"
                }

            }
            3 -> {
                //已消费   立即评价   申请售后
                //售后，售后已处理，已完成
                lin_order_details_type.visibility = View.VISIBLE
                // The review button appears only when order_ispj is 1.
                if (order.order_ispj==1){
                    tv_order_details_ckwl.visibility = View.VISIBLE
                    tv_order_details_ckwl.text = "立即评价"
                }else{
                    tv_order_details_ckwl.visibility = View.GONE

                }
                when {
                    order.order_istk==1 -> {
                        tv_order_details_qrsh.visibility = View.VISIBLE
                        tv_order_details_qrsh.text = "申请售后"
                        order_zt_string = "已完成"
                    }
                    order.order_istk==2 -> {
                        tv_order_details_qrsh.visibility = View.GONE
                        lin_order_details_shouhou.visibility = View.VISIBLE
                        order_zt_string="售后申请中"
                    }
                    order.order_istk==3 -> {
                        tv_order_details_qrsh.visibility = View.GONE
                        lin_order_details_shouhou.visibility = View.VISIBLE
                        order_zt_string = "售后已处理"
                    }
                    else -> {
                        order_zt_string = "已完成"
                    }
                }
            }
            4 -> {
                //订单已取消
                lin_order_details_type.visibility = View.GONE
                tv_order_details_ckwl.visibility = View.GONE
                tv_order_details_qrsh.visibility = View.VISIBLE
                tv_order_details_qrsh.text = "立即评价"
                order_zt_string = "已取消"
            }
        }

        // Each label here is four characters plus a colon, five characters in all, and every
        // highlightText call in this method passes 5.
        tv_order_details_ddh.text = "订单编号:  ${order.order_number}"
        tv_order_details_ddh.highlightText(5, color = R.color.black33)
        tv_order_details_time.text = "下单时间:  ${order.order_addtime}"
        tv_order_details_time.highlightText(5, color = R.color.black33)
        tv_order_details_type.text = "订单状态:  $order_zt_string"
        tv_order_details_type.highlightText(5, color = R.color.black33)
        // In Kotlin, toString on a null value gives the text "null", so a missing name or city is
        // shown that way.
        tv_order_details_order_shouname.text = order.order_shouname.toString()
        // orEmpty hands maskPhoneNumber an empty string when the phone is null.
        tv_order_details_order_shouPhone.text = order.order_shoutel.orEmpty().maskPhoneNumber()
        tv_order_details_order_shouCity.text = order.order_cityxx.toString()
        // A null item list becomes an empty list, which clears the adapter.
        adapter.setItems(order.order_xx.orEmpty())

        tv_order_details_order_price.text = "￥${order.order_price}"
        tv_order_details_youhuiquan.text = "￥${order.coupon_money}"
        // This text is fixed and does not come from the order.
        tv_order_details_yunfei.text = "同城货到付款"
        tv_order_details_order_paymoney.text = "￥${order.order_paymoney}"
        // Type 0 hides both delivery panels. Type 1 shows the self-delivery panel only when a
        // courier name exists. Type 2 shows the express panel only when a tracking number exists.
        when (order.order_fhwl_type) {
            0 -> {
                lin_order_details_peisong.visibility = View.GONE
                lin_order_details_wuliu.visibility = View.GONE
            }
            1 -> { //自营配送
                if(order.order_peisonguser_name.isNullOrEmpty()){
                    lin_order_details_peisong.visibility =View.GONE
                }else{
                    lin_order_details_peisong.visibility =View.VISIBLE
                    tv_order_details_psfs.text = "配送方式:  自营配送"
                    tv_order_details_psfs.highlightText(5, color = R.color.black33)
                    tv_order_details_pery.text = "配送人员:  ${order.order_peisonguser_name}"
                    tv_order_details_pery.highlightText(5, color = R.color.black33)
                    tv_order_details_lxfs.text = "联系方式:  ${order.order_peisonguser_tel}"
                    tv_order_details_lxfs.highlightText(5, color = R.color.black33)

                }
            }
            2 -> { //快递配送
                if(order.order_fhwl_number.isNullOrEmpty()){
                    lin_order_details_wuliu.visibility =View.GONE
                }else{
                    lin_order_details_wuliu.visibility =View.VISIBLE
                    tv_order_details_psfss.text = "配送方式:  快递配送"
                    tv_order_details_psfss.highlightText(5, color = R.color.black33)
                    tv_order_details_wlgs.text = "物流公司:  ${order.order_fhwl_name}"
                    tv_order_details_wlgs.highlightText(5, color = R.color.black33)
                    tv_order_details_wldh.text = "物流单号:  ${order.order_fhwl_number}"
                    tv_order_details_wldh.highlightText(5, color = R.color.black33)
                }
            }
        }
        // Listeners are set again on every bind, which replaces the previous ones. Each listener
        // captures the order from this bind, so after a reload the clicks act on the fresh data.
        tv_order_details_lxfsCell.setOnClickListener {
            // With no courier phone, the tap does nothing.
            if (!order.order_peisonguser_tel.isNullOrEmpty()){
                callPhone(order.order_peisonguser_tel!!)
            }

        }
        // With a tracking number, this opens LogisticsActivity and passes the carrier name and
        // number as extras.
        tv_order_details_wldhCell.setOnClickListener {
             if (!order.order_fhwl_number.isNullOrEmpty()){
                 val intent = Intent()
                 intent.putExtra("wl_name",order.order_fhwl_name.toString())
                 intent.putExtra("wl_number",order.order_fhwl_number.toString())
                 startActivityWithIntent(LogisticsActivity::class.java,intent)
            }
        }


        /**
         * 售后
         */
        val shouhou = order.order_shouhou
        // This runs after the status switch, so its else branch hides the panel even where status
        // 3 showed it; for example, order_istk 2 with a null order_shouhou ends hidden.
        if (order.order_istk>1&&shouhou!=null){
            lin_order_details_shouhou.visibility =View.VISIBLE
            tv_order_details_sqyy.text="申请原因:  ${shouhou.type}"
            tv_order_details_sqyy.highlightText(5,color = R.color.black33)
            tv_order_details_sqsj.text= "申请时间:  ${shouhou.addtime}"
            tv_order_details_sqsj.highlightText(5,color = R.color.black33)
            lin_order_details_kefu.setOnClickListener {
                // Dials the order's kefu number through callPhone only if it is present.
                if (!order.kefu.isNullOrEmpty()){
                    callPhone(order.kefu!!)
                }
            }
            // A value of 2 reads as in progress; any other value above 1 reads as processed.
            val ischulizt = if (order.order_istk==2)"售后申请中" else "售后已处理"
            tv_order_details_clzt.text= "处理状态:  $ischulizt"
            tv_order_details_clzt.highlightText(5,color = R.color.black33)
            tv_order_details_cljg.text= "处理结果:  ${order.order_istk_remark}"
            tv_order_details_cljg.highlightText(5,color = R.color.black33)
            tv_order_details_msg.text= shouhou.remark
            val photos= shouhou.img
            if (!photos.isNullOrEmpty()){
                // Splits the comma-separated image list and drops trailing empty entries, so
                // "a.jpg,b.jpg," yields two photos. The result is wrapped in an ArrayList for
                // setData.
                bga_order_details.setData(ArrayList(photos.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toList()))
                bga_order_details.visibility =View.VISIBLE
            }else{
                bga_order_details.visibility =View.GONE
            }
            // Turns the photo grid into a read-only viewer: at most three items, with no editing,
            // add button or reordering.
            bga_order_details.maxItemCount =3
            bga_order_details.isEditable=false
            bga_order_details.isPlusEnable =false
            bga_order_details.isSortable =false
            // Only item taps do anything, opening the preview; the exchange, add and delete
            // callbacks are left empty because editing is turned off above.
            bga_order_details.setDelegate(object: BGASortableNinePhotoLayout.Delegate{
                override fun onClickNinePhotoItem(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    view: View?,
                    position: Int,
                    model: String?,
                    models: java.util.ArrayList<String>?
                ) {
                    previewPhotos(sortableNinePhotoLayout, position,this@OrderDetailsActivity)
                }

                override fun onNinePhotoItemExchanged(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    fromPosition: Int,
                    toPosition: Int,
                    models: java.util.ArrayList<String>?
                ) {

                }

                override fun onClickAddNinePhotoItem(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    view: View?,
                    position: Int,
                    models: java.util.ArrayList<String>?
                ) {
                }

                override fun onClickDeleteNinePhotoItem(
                    sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
                    view: View?,
                    position: Int,
                    model: String?,
                    models: java.util.ArrayList<String>?
                ) {
                }


            })




        }else{
            lin_order_details_shouhou.visibility=View.GONE
        }
        // Status 1 asks before cancelling. Status 2 opens after-sales only when order_istk is 1.
        // Status 3 opens the review screen.
        tv_order_details_ckwl.setOnClickListener {
            when(order.order_status){
                1->{
                    //订单取消
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否取消订单?")
                        .setNegativeButton("确认") { dialog, which -> cancelOrder(order.order_id.toString()) }
                        .setNeutralButton("取消") { dialog, which ->  }
                        .show()
                }
                2->{
                    if(order.order_istk==1){
                        val intent = Intent()
                        // This uses orderId from the launching intent, while the review screen
                        // below gets order.order_id from the server.
                        intent.putExtra("order_id",orderId)
                        startActivityWithIntent(ApplyAfterSalesActivity::class.java,intent)

                    }
                }
                3->{
                    //立即评价
                    val intent = Intent()
                    // Passes the order's items as a parcelable list, along with the server's order
                    // id, to the review screen.
                    intent.putParcelableArrayListExtra("list",order.order_xx)
                    intent.putExtra("order_id",order.order_id.toString())
                    startActivityWithIntent(PostReviewActivity::class.java,intent)
                }
            }
        }
        // Status 1 opens payment with the amount and order number. Status 2 asks before confirming
        // receipt. Status 3 opens after-sales only when order_istk is 1, the same case in which
        // bindOrder labels this button for after-sales.
        tv_order_details_qrsh.setOnClickListener {
            when(order.order_status){
                1->{
                    //立即付款
                    val intent = Intent()
                    intent.putExtra("order_paymoney",order.order_paymoney)
                    intent.putExtra("order_number",order.order_number)
                    startActivityWithIntent(PayActivity::class.java,intent)
                }
                2->{
                    //确认收货
                    AlertDialog.Builder(this)
                        .setMessage("为了保证您的权益，请收到商品检查无误后确认收货")
                        .setNegativeButton("确认收货") { dialog, which -> confirmReceipt(order.order_id.toString()) }
                        .setNeutralButton("取消") { dialog, which ->  }
                        .show()

                }
                3->{
                    //申请售后


                    if(order.order_istk==1){
                        val intent = Intent()
                        intent.putExtra("order_id",orderId)
                        startActivityWithIntent(ApplyAfterSalesActivity::class.java,intent)


                    }
                }
            }
        }
    }
}

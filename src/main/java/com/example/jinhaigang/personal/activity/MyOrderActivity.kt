/*
 * Shows the orders tied to the stored token as a paged list, filtered by a status tab, and lets
 * each order row start payment, cancellation, receipt confirmation, after-sales or review.
 * initView builds the tab strip and the list. A tab click, onRestart, or a successful cancel or
 * receipt call each reset the shared RefreshLoadListener's pageIndex to 1 and call loadOrders(1).
 * loadOrders sends the token, the current orderStatus and the page number, then hands the rows to
 * updateListData along with orderList and the adapter. Each request opens its own progress dialog
 * and adds its Disposable to disposables.
 */
package com.example.jinhaigang.personal.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.ClassifBean
import com.example.jinhaigang.model.MyOrderListBean
import com.example.jinhaigang.model.OrderlistBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.MyOrderAdapter
import com.example.jinhaigang.personal.adapter.MyOrderTopAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable

class MyOrderActivity : BaseActivity() {

    /**
     * Rows collected across pages; passed to updateListData together with adapter on every
     * successful load.
     */
    private val orderList = ArrayList<OrderlistBean>()
    private val topAdapter by lazy { MyOrderTopAdapter(R.layout.item_my_order_top) }
    private val adapter by lazy { MyOrderAdapter(R.layout.item_my_order) }
    /**
     * Assigned in initView and read by onRestart and the success callbacks, so those paths rely on
     * initView having run first.
     */
    private lateinit var listener: RefreshLoadListener

    /**
     * Sent as order_status on every list request. It starts from the launching intent's type extra
     * and then follows the tab the user picks; the tab ids used here are 0, 8, 2, 3 and 6.
     */
    var orderStatus = "0"

    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { //左边按钮
            finish()
        }
        findViewById<TextView>(R.id.tv_head_title).text = "我的订单"
        findViewById<ImageView>(R.id.img_no_data).setImageResource(R.drawable.no_data_order)

        // The launching Intent must carry a string extra named type, or !! throws
        // NullPointerException and the screen fails to open. A value that matches no tab leaves
        // every tab unselected but is still sent to the server.
        orderStatus = intent.getStringExtra("type")!!
        //top
        findViewById<RecyclerView>(R.id.rv_my_order_top).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_my_order_top).adapter = topAdapter
        topAdapter.setRecyclerView(findViewById(R.id.rv_my_order_top))
        val topList = ArrayList<ClassifBean>()
        // Each tab id is the order_status value sent to the server, so the list order here only
        // sets the display order; picking 待收货, for example, sends 2.
        topList.add(ClassifBean("0", "全部", false))
        topList.add(ClassifBean("8", "待发货"))
        topList.add(ClassifBean("2", "待收货"))
        topList.add(ClassifBean("3", "已完成"))
        topList.add(ClassifBean("6", "售后"))
        // Selects only the tab whose id equals orderStatus. With type "3", index 3 (已完成) is marked
        // and setSelectedPosition(3) is called.
        for (i in topList.indices) {
            topList[i].isSelected = false
            if (topList[i].id == orderStatus) {
                topList[i].isSelected = true
                topAdapter.setSelectedPosition(i)
            }
        }
        topAdapter.setItems(topList)

        //body
        loadOrders(1)
        findViewById<RecyclerView>(R.id.rv_my_order).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_my_order).adapter = adapter
        // Drives pull-to-refresh and paging on the list; loadPage passes its page number straight
        // to loadOrders, which uses whatever orderStatus is current.
        listener = object : RefreshLoadListener(findViewById(R.id.refresh_my_order), findViewById(R.id.rv_my_order)) {
            override fun loadPage(pageIndex: Int) {
                loadOrders(pageIndex)
            }
        }

        // A null tab id becomes an empty string, which matches no tab. The page counter is reset
        // before the reload so that later paging continues from page 2 of the new status, not from
        // the old status's position.
        topAdapter.setOnItemClickListener { bean ->
            orderStatus = bean.id.orEmpty()
            for (i in topList.indices) {
                topList[i].isSelected = false
                if (topList[i].id == orderStatus) {
                    topList[i].isSelected = true
                    topAdapter.setSelectedPosition(i)
                }
            }
            listener.pageIndex = 1
            loadOrders(1)
        }

        //item点击事件
        adapter.setOnItemClickListener { bean ->
            val intent = Intent()
            intent.putExtra("order_id", bean.order_id.toString())
            startActivityWithIntent(this, OrderDetailsActivity::class.java, intent)
        }

        //item置灰点击事件
        adapter.setGrayClickListener { bean ->
            when (bean.order_status) {
                // The gray button depends on order_status. Status 1 asks for confirmation, then
                // calls requestRefund. Status 2 opens after-sales only when order_istk is 1.
                // Status 3 opens the review screen only when order_ispj is 1. Any other status
                // does nothing.
                1 -> {
                    //待支付--取消订单
                    AlertDialog.Builder(this)
                            .setMessage("是否取消订单?")
                            .setNegativeButton("确认") { _, _ -> requestRefund(bean.order_id.toString()) }
                            .setNeutralButton("取消") { _, _ -> }
                            .show()
                }
                2 -> {
                    //待收货-退货
                    if (bean.order_istk == 1) {
                        val intent = Intent()
                        intent.putExtra("order_id", bean.order_id.toString())
                        startActivityWithIntent(this, ApplyAfterSalesActivity::class.java, intent)
                    }
                }
                3 -> {
                    //已完成-去评论
                    if (bean.order_ispj == 1) {
                        val intent = Intent()
                        // putParcelableArrayListExtra requires order_xx to be an ArrayList of
                        // Parcelable items.
                        intent.putParcelableArrayListExtra("list", bean.order_xx)
                        intent.putExtra("order_id", bean.order_id.toString())
                        startActivityWithIntent(this, PostReviewActivity::class.java, intent)
                    }
                }
            }
        }

        //item
        adapter.setRedClickListener { bean ->
            when (bean.order_status) {
                // The red button also depends on order_status. Status 1 opens PayActivity with the
                // amount and the order number. Status 2 asks for confirmation, then calls
                // confirmReceipt. Status 3 opens after-sales when order_istk is 1. Other statuses
                // are ignored.
                1 -> {
                    //待支付--去支付
                    val intent = Intent()
                    intent.putExtra("order_paymoney", bean.order_paymoney)
                    intent.putExtra("order_number", bean.order_number)
                    startActivityWithIntent(this, PayActivity::class.java, intent)
                }
                2 -> {
                    //待收货-确认到货
                    AlertDialog.Builder(this)
                            .setMessage("为了保证您的权益，请收到商品检查无误后确认收货")
                            .setNegativeButton("确认收货") { _, _ -> confirmReceipt(bean.order_id.toString()) }
                            .setNeutralButton("取消") { _, _ -> }
                            .show()
                }
                3 -> {
                    //已完成-申请售后
                    if (bean.order_istk == 1) {
                        val intent = Intent()
                        intent.putExtra("order_id", bean.order_id.toString())
                        startActivityWithIntent(this, ApplyAfterSalesActivity::class.java, intent)
                    }
                }
            }
        }
    }

    /**
     * Only sets the layout; the findViewById lookups in initView need activity_my_order to be the
     * content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
    }

    /**
     * Reloads page 1 whenever the screen returns from being stopped, for example after payment,
     * details, after-sales or review, so order statuses changed on those screens show up here.
     */
    override fun onRestart() {
        super.onRestart()
        listener.pageIndex = 1
        loadOrders(1)
    }

    /**
     * 确认收货
     */
    private fun confirmReceipt(orderId: String) {
        // Posts the token and order_id to the order_shou action, with LoadingTransformer tying the
        // progress dialog to the request. On code 200 it shows the server message and reloads from
        // page 1 so the row shows its new status; on any other code it only shows the message.
        val loadingDialog = showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["order_id"] = orderId
        ApiClient.getInstance().request("order", "order_shou", params).compose(LoadingTransformer.create(loadingDialog)).subscribe(object : ApiCallback<BaseResultBean<String>>(this@MyOrderActivity, loadingDialog) {
            override fun onSubscribed(d: Disposable) {
                disposables.add(d)
            }

            override fun onFailure(msg: String) {
                showShortToast(this@MyOrderActivity, msg)
            }

            override fun onSuccess(it: BaseResultBean<String>) {
                AppLog.debug(it.toString())
                if (it.code == 200) {
                    showShortToast(this@MyOrderActivity, it.msg)
                    listener.pageIndex = 1
                    loadOrders(1)
                } else {
                    showShortToast(this@MyOrderActivity, it.msg)
                }
            }
        })
    }

    /**
     * 获取订单数据
     */
    private fun loadOrders(pageIndex: Int) {
        // Every call opens a new progress dialog, including page loads triggered by scrolling.
        val loadingDialog = this@MyOrderActivity.showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["order_status"] = orderStatus
        params["page"] = pageIndex.toString()
        ApiClient.getInstance().request("order", "orderlist", params).compose(LoadingTransformer.create(loadingDialog)).subscribe(object : ApiCallback<BaseResultBean<MyOrderListBean>>(this@MyOrderActivity, loadingDialog) {
            override fun onSubscribed(d: Disposable) {
                disposables.add(d)
            }

            override fun onFailure(msg: String) {
                showShortToast(this@MyOrderActivity, msg)
            }

            override fun onSuccess(it: BaseResultBean<MyOrderListBean>) {
                AppLog.debug(it.toString())
                // Only code 200 touches the list. The page number and the no-data view are passed
                // along with the rows, and a null Orderlist is passed as an empty list.
                if (it.code == 200) {
                    this@MyOrderActivity.updateListData(pageIndex, findViewById(R.id.refresh_my_order), findViewById(R.id.rel_my_order_noData), it.data.Orderlist.orEmpty(), orderList, adapter, listener = listener)
                } else {
                    showShortToast(this@MyOrderActivity, it.msg)
                }
            }
        })
    }

    /**
     * 取消订单
     */
    private fun requestRefund(orderId: String) {
        // Posts the same token and order_id pair as confirmReceipt, but to the order_false action,
        // and reacts the same way: it reloads page 1 on code 200 and shows a toast otherwise.
        val loadingDialog = this@MyOrderActivity.showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["order_id"] = orderId
        ApiClient.getInstance().request("order", "order_false", params).compose(LoadingTransformer.create(loadingDialog)).subscribe(object : ApiCallback<BaseResultBean<String>>(this@MyOrderActivity, loadingDialog) {
            override fun onSubscribed(d: Disposable) {
                disposables.add(d)
            }

            override fun onFailure(msg: String) {
                showShortToast(this@MyOrderActivity, msg)
            }

            override fun onSuccess(it: BaseResultBean<String>) {
                AppLog.debug(it.toString())
                if (it.code == 200) {
                    showShortToast(this@MyOrderActivity, it.msg)
                    listener.pageIndex = 1
                    loadOrders(1)
                } else {
                    showShortToast(this@MyOrderActivity, it.msg)
                }
            }
        })
    }

}

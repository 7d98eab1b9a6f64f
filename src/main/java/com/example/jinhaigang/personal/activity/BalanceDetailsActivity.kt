/*
 * Shows a paged list of balance detail records, filtered by one of four tabs whose index is sent
 * to the server as the type parameter. initData wires the back button, the list, a
 * RefreshLoadListener and the tab clicks, then requests page 1. Every tab click follows the same
 * order: highlight the tab, change type, reset the listener's page counter to 1, then reload page
 * 1. loadBalance sends token, type and page to the "vip"/"money_mx" endpoint and passes each page
 * to updateListData along with the shared list, adapter and listener.
 */
package com.example.jinhaigang.personal.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.BalanceDetailsBean
import com.example.jinhaigang.model.BalanceDetailsListBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.BalanceDetailsAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable

class BalanceDetailsActivity : BaseActivity(){
    /**
     * Read only when a request is built, so changing it has no effect until the next loadBalance
     * call.
     */
    private var type = "0" //当前选中标签对应的明细类型，"0"~"3" 依次对应四个标签
    private lateinit var listener : RefreshLoadListener
    /**
     * Backing list for the adapter; it is passed to updateListData on every successful response,
     * together with the page number.
     */
    private val list = ArrayList<BalanceDetailsListBean>()
    /**
     * Built on first access, which happens when it is attached to the RecyclerView in initData.
     */
    private val adapter :  BalanceDetailsAdapter by lazy {
        BalanceDetailsAdapter(layoutResId = R.layout.item_balance_details)
    }
    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "余额明细"
        findViewById<RecyclerView>(R.id.rv_balance_details).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_balance_details).adapter = adapter
        loadBalance(1)
        // Pull-to-refresh and load-more both go through loadPage, so they reuse loadBalance with
        // whatever type is currently selected.
        listener = object : RefreshLoadListener(findViewById<SwipeRefreshLayout>(R.id.refresh_balance_details),
                findViewById<RecyclerView>(R.id.rv_balance_details)){
            override fun loadPage(pageIndex: Int) {
                loadBalance(pageIndex)
            }
        }
        // Highlights the first tab at start-up so the UI matches the default type "0".
        updateTabs(findViewById<TextView>(R.id.tv_balance_details1), findViewById<View>(R.id.view_balance_details1))
        findViewById<TextView>(R.id.tv_balance_details1).setOnClickListener {
            updateTabs(findViewById<TextView>(R.id.tv_balance_details1), findViewById<View>(R.id.view_balance_details1) )
            type = "0"
            // Resets the listener's page counter so later load-more requests for the new type
            // start after page 1, not after the old tab's last page.
            listener.pageIndex = 1
            loadBalance(1)
        }
        findViewById<TextView>(R.id.tv_balance_details2).setOnClickListener {
            updateTabs(findViewById<TextView>(R.id.tv_balance_details2), findViewById<View>(R.id.view_balance_details2) )
            type = "1"
            listener.pageIndex = 1
            loadBalance(1)
        }
        findViewById<TextView>(R.id.tv_balance_details3).setOnClickListener {
            updateTabs(findViewById<TextView>(R.id.tv_balance_details3), findViewById<View>(R.id.view_balance_details3) )
            type = "2"
            listener.pageIndex = 1
            loadBalance(1)
        }
        findViewById<TextView>(R.id.tv_balance_details4).setOnClickListener {
            updateTabs(findViewById<TextView>(R.id.tv_balance_details4), findViewById<View>(R.id.view_balance_details4) )
            type = "3"
            listener.pageIndex = 1
            loadBalance(1)
        }
        // Opens the detail screen for the tapped row, passing its mx_id under the "mx_id" key.
        adapter.setOnItemClickListener {
            var intent = Intent()
            intent.putExtra("mx_id",it.mx_id)
            startActivityWithIntent(this,DetailedDetailsActivity::class.java,intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_details)
    }
    private fun loadBalance(page :Int){
        // A new progress dialog is created for each request and given to both the loading
        // transformer and the callback.
        val dialog = showProgressDialog()
        val params = HashMap<String,String>()
        params["token"] = getToken()
        params["type"] = type
        params["page"] = page.toString()
        ApiClient.getInstance().request("vip","money_mx",params)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<BalanceDetailsBean>>(this,dialog){
                    override fun onSubscribed(d: Disposable) {
                        // Keeps the subscription in the activity's disposables collection.
                        disposables.add(d)
                    }

                    override fun onSuccess(t: BaseResultBean<BalanceDetailsBean>) {
                        AppLog.debug(t.toString())
                        if(t.code == 200){
                            // Page, swipe layout, no-data view, list, adapter and listener are all
                            // handed over here, so how a page is merged or replaced is decided
                            // inside updateListData.
                            this@BalanceDetailsActivity.updateListData(page,findViewById<SwipeRefreshLayout>(R.id.refresh_balance_details),findViewById<View>(R.id.rel_balance_details_noData),
                                    t.data.list,list,adapter,listener = listener)
                        } else{
                            // Any code other than 200 leaves the list as it is and only shows the
                            // server message.
                            showShortToast(this@BalanceDetailsActivity,t.msg)
                        }
                    }

                    // Transport-level failures also just show a toast, without touching the list.
                    override fun onFailure(msg: String) {
                        showShortToast(this@BalanceDetailsActivity,msg)
                    }
                })
    }
    /**
     * Sets only the filter value; it neither moves the tab highlight nor reloads, so the next
     * loadBalance call picks it up.
     */
    fun setType(type:String){
        this.type = type
    }
    /**
     * Marks exactly one tab as selected and shows only its underline. For example, clicking tab 3
     * selects tv_balance_details3, shows view_balance_details3, and sets the other three
     * underlines to GONE.
     */
    private fun updateTabs(selectedTab: TextView, selectedLine: View) {
        val tabs = listOf(findViewById<TextView>(R.id.tv_balance_details1), findViewById<TextView>(R.id.tv_balance_details2)
                ,findViewById<TextView>(R.id.tv_balance_details3),findViewById<TextView>(R.id.tv_balance_details4))
        val lines = listOf(findViewById<View>(R.id.view_balance_details1), findViewById<View>(R.id.view_balance_details2)
                ,findViewById<View>(R.id.view_balance_details3),findViewById<View>(R.id.view_balance_details4))
        tabs.forEach { it.isSelected = (selectedTab == it) }
        lines.forEach { it.visibility = if (selectedLine == it) View.VISIBLE else View.GONE }
    }
}

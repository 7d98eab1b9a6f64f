/*
 * Shows tracking entries for a shipment. initData reads the carrier name and tracking number from
 * the "wl_name" and "wl_number" intent extras and attaches LogisticsAdapetr to a vertical
 * RecyclerView. It then calls loadLogistics, which sends both values with the user token. On code
 * 200 the returned list goes to the adapter and the no-data label is shown or hidden.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.LogisticsBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.LogisticsAdapetr
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_logistics.*

class LogisticsActivity : BaseActivity() {
    // Created lazily, on first use, when initData attaches it to the RecyclerView.
    private val adapter by lazy { LogisticsAdapetr(R.layout.item_logistics) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics)
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "物流详情"

        wlName = intent.getStringExtra("wl_name")
        wlNumber = intent.getStringExtra("wl_number")
        rv_logistics.layoutManager = LinearLayoutManager(this)
        rv_logistics.adapter = adapter

        // Must come after the two assignments above, because loadLogistics reads wlName and
        // wlNumber when it builds the request.
        loadLogistics()
    }

    // 得到上个页面传递过来的参数
    private var wlName = ""
    private var wlNumber = ""
    private fun loadLogistics() {
        val loadingDialog = showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["wl_name"] = wlName
        params["wl_number"] = wlNumber
        ApiClient.getInstance().request("order", "order_wuliu", params)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ApiCallback<BaseResultBean<LogisticsBean>>(this, loadingDialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(error: String) {
                        this@LogisticsActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<LogisticsBean>) {
                        AppLog.debug(result.toString())
                        if (result.code == 200) {
                            // An empty list shows the no-data label, and any entries hide it. The
                            // adapter receives the list in both cases.
                            if (result.data.data.size > 0) {
                                tv_logistics_noData.visibility = View.GONE
                            } else {
                                tv_logistics_noData.visibility = View.VISIBLE

                            }
                            adapter.setItems(result.data.data)
                        } else {
                            // A non-200 code only shows the server message; the list and the label
                            // stay as they were.
                            this@LogisticsActivity.showShortToast(result.msg)
                        }
                    }
                })
    }

}

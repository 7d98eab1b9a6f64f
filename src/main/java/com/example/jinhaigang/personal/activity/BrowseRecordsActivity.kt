/*
 * Shows the user's paged browsing history, opens a product's details when a row is tapped, and
 * deletes a record after a confirmation dialog. loadRecords sends the shop id as collect_type,
 * plus token, page and api_type "2", to Collect/index, and passes the response's Collect list to
 * updateListData. A confirmed delete calls deleteRecord, which posts the row's pro_id to
 * Collect/del with the same collect_type and api_type. On success it resets the listener to page 1
 * and reloads.
 */
package com.example.jinhaigang.personal.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.CollectBean
import com.example.jinhaigang.model.MyCollectionBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.BrowseRecordsAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable

/**
 * 浏览记录
 */
class BrowseRecordsActivity : BaseActivity(){
    /**
     * Backing list shared between the adapter and updateListData.
     */
    private val list = ArrayList<CollectBean>()
    private lateinit var listener : RefreshLoadListener
    /**
     * Reuses the collection row layout for history rows.
     */
    private val adapter :  BrowseRecordsAdapter by lazy {
        BrowseRecordsAdapter(layoutResId = R.layout.item_my_collection)
    }
    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "浏览记录"
        findViewById<RecyclerView>(R.id.rv_browse_records).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_browse_records).adapter = adapter
        loadRecords(1)
        // Passes the row's pro_id under the "ProductId" key to the product details screen.
        adapter.setOnItemClickListener {
            val intent = Intent()
            intent.putExtra("ProductId",it.pro_id)
            startActivityWithIntent(this,ProductDetailsActivity::class.java,intent)
        }
        // Refresh and load-more both call loadRecords with the page index the listener supplies.
        listener = object : RefreshLoadListener(findViewById<SwipeRefreshLayout>(R.id.refresh_browse_records),
                findViewById<RecyclerView>(R.id.rv_browse_records)){
            override fun loadPage(pageIndex: Int) {
                loadRecords(pageIndex)
            }
        }
        // The adapter calls this with the row's bean; nothing is deleted until the user confirms.
        adapter.onDelClick = {
            AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除浏览记录?")
                    .setNegativeButton("确认",{
                        // Here `it` is the outer lambda's bean, because the inner lambda names its
                        // own parameters. The "确认" (confirm) text sits on the negative button, so
                        // this is the confirm path.
                        dialog, which -> deleteRecord(it)
                    })
                    .setNeutralButton("取消",{ dialog, which -> })
                    .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_records)
    }
    private fun loadRecords(page : Int){
        val dialog = showProgressDialog()
        val params = HashMap<String,String>()
        // collect_type carries the shop id, and api_type "2" is sent the same way in deleteRecord,
        // so listing and deleting target the same record set.
        params["collect_type"] = getShopId(this)
        params["token"] = getToken()
        params["page"] = page.toString()
        params["api_type"] = "2"
        ApiClient.getInstance().request("Collect", "index", params)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<MyCollectionBean>>(this,dialog){
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(t: BaseResultBean<MyCollectionBean>) {
                        AppLog.debug(t.toString())
                        if(t.code == 200){
                            this@BrowseRecordsActivity.updateListData(page,findViewById<SwipeRefreshLayout>(R.id.refresh_browse_records),findViewById<View>(R.id.rel_browse_records_noData),
                                    t.data.Collect.orEmpty(),list,adapter,listener = listener)
                        } else{
                            showShortToast(this@BrowseRecordsActivity,t.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@BrowseRecordsActivity,msg)
                    }
                })
    }
    private fun deleteRecord(bean:CollectBean){
        val dialog = showProgressDialog()
        val params = HashMap<String,String>()
        params["token"] = getToken()
        // A missing pro_id is sent as an empty string.
        params["pro_id"] = bean.pro_id.orEmpty()
        params["collect_type"] = getShopId(this)
        params["api_type"] = "2"
        ApiClient.getInstance().request("Collect", "del", params)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this,dialog){
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(t: BaseResultBean<String>) {
                        AppLog.debug(t.toString())
                        if(t.code == 200){
                            // Reloads from page 1 so the deleted row disappears and load-more
                            // numbering restarts.
                            listener.pageIndex = 1;
                            loadRecords(1)
                        } else{
                            // On a non-200 code the list is not reloaded, so the row stays
                            // visible.
                            showShortToast(this@BrowseRecordsActivity,t.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@BrowseRecordsActivity,msg)
                    }
                })
    }
}

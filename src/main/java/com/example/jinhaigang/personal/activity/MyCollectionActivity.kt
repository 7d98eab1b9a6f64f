/*
 * Lists the user's collected products page by page from "Collect"/"index". A tap opens the product
 * detail, and a collection can be removed through "Collect"/"del" after a confirmation dialog.
 * Page 1 is loaded in three places: from initData, in onRestart, and after a successful delete.
 * The last two also set listener.pageIndex back to 1 so the listener's counter matches the
 * reloaded first page. collectList, the adapter and the listener are passed together to
 * updateListData on each successful load.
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
import com.example.jinhaigang.personal.adapter.MyCollectionAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable

/**
 * 我的收藏
 */
class MyCollectionActivity : BaseActivity() {

    /**
     * Backing list given to updateListData for every loaded page, paired with the adapter below.
     */
    private val collectList = ArrayList<CollectBean>()
    /**
     * Lazy, so it is created when initData first attaches it to the RecyclerView.
     */
    private val adapter: MyCollectionAdapter by lazy { MyCollectionAdapter(R.layout.item_my_collection) }
    /**
     * Set only after loadCollections(1) has been started in initData. The load callback and
     * onRestart both read it, so they need this assignment to have happened first.
     */
    private lateinit var listener: RefreshLoadListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
    }

    /**
     * Runs when the activity comes back from being stopped, for example after returning from the
     * product detail opened by a tap. It resets paging and reloads page 1 so the list is fetched
     * again in full.
     */
    override fun onRestart() {
        super.onRestart()
        listener.pageIndex = 1
        loadCollections(1)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }                 //返回
        findViewById<TextView>(R.id.tv_head_title).text = "我的收藏"
        findViewById<RecyclerView>(R.id.rv_my_collection).run {
            layoutManager = LinearLayoutManager(this@MyCollectionActivity)
            adapter = this@MyCollectionActivity.adapter

            // The first page is requested inside this block, before the listener is assigned
            // further down.
            loadCollections(1)

            this@MyCollectionActivity.adapter.run {
                // The collected item's pro_id is passed as "ProductId" to ProductDetailsActivity.
                setOnItemClickListener { bean ->
                    val intent = Intent().apply {
                        putExtra("ProductId", bean.pro_id)
                    }
                    startActivityWithIntent(this@MyCollectionActivity, ProductDetailsActivity::class.java, intent)
                }

                // The removal request is wired to the negative button labelled as confirm. The
                // neutral button has an empty handler and only closes the dialog.
                onDelClick = { bean ->
                    AlertDialog.Builder(this@MyCollectionActivity)
                        .setTitle("提示")
                        .setMessage("是否取消收藏?")
                        .setNegativeButton("确认") { _, _ -> cancelCollect(bean) }
                        .setNeutralButton("取消") { _, _ -> }
                        .show()
                }
            }
        }

        listener = object : RefreshLoadListener(
            findViewById<SwipeRefreshLayout>(R.id.refresh_my_collection),
            findViewById<RecyclerView>(R.id.rv_my_collection)
        ) {
            override fun loadPage(pageIndex: Int) {
                loadCollections(pageIndex)
            }

        }
    }

    /**
     * The same collect_type (from getShopId) and api_type "1" are sent here and in cancelCollect,
     * so listing and removal use matching parameters.
     */
    private fun loadCollections(pageIndex: Int) {
        val dialog = this.showProgressDialog()
        val params = HashMap<String, String>().apply {
            put("collect_type", this@MyCollectionActivity.getShopId())
            put("token", this@MyCollectionActivity.getToken())
            put("page", pageIndex.toString())
            put("api_type", "1")
        }

        ApiClient.getInstance()
            .request("Collect", "index", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<MyCollectionBean>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@MyCollectionActivity.showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<MyCollectionBean>) {
                    AppLog.debug("$bean")
                    if (bean.code == 200) {
                        this@MyCollectionActivity.updateListData(
                            pageIndex,
                            findViewById<SwipeRefreshLayout>(R.id.refresh_my_collection),
                            findViewById<View>(R.id.rel_my_collection_noData),
                            bean.data.Collect.orEmpty(),
                            collectList,
                            adapter,
                            listener = listener
                        )
                    } else {
                        this@MyCollectionActivity.showShortToast(bean.msg)
                    }
                }

            })
    }

    /**
     * Sends the item's pro_id with the same collect_type and api_type as the list request. A null
     * pro_id is replaced through orEmpty rather than skipping the request.
     */
    private fun cancelCollect(bean: CollectBean) {
        val dialog = this.showProgressDialog()
        val params = HashMap<String, String>().apply {
            put("token", getToken())
            put("pro_id", bean.pro_id.orEmpty())
            put("collect_type", this@MyCollectionActivity.getShopId())
            put("api_type", "1")
        }

        ApiClient.getInstance()
            .request("Collect", "del", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@MyCollectionActivity.showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    if (bean.code == 200) {
                        // Instead of removing the row locally, it resets the listener's page to 1
                        // and refetches the first page, so the list reflects the server after the
                        // deletion.
                        listener.pageIndex = 1
                        loadCollections(1)
                    } else {
                        this@MyCollectionActivity.showShortToast(bean.msg)
                    }
                }

            })
    }

}

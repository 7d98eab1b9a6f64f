/*
 * Shows a paged list of system messages fetched from the "vip"/"news" endpoint and opens a detail
 * screen when a message with a target id is tapped. initData sets up the header, the RecyclerView
 * and the adapter, and requests page 1. It then builds a RefreshLoadListener whose loadPage
 * callback requests other pages through the same loadNews. Every successful response is passed to
 * updateListData together with newsList, the adapter and the listener. Each request's Disposable
 * is stored in the base class's disposables.
 */
package com.example.jinhaigang.personal.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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
import com.example.jinhaigang.model.NewsBean
import com.example.jinhaigang.model.NewsListBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.MessageAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable

/**
 * 消息列表
 */
class MessageActivity : BaseActivity() {

    /**
     * Backing list handed to updateListData on every successful page, alongside the adapter that
     * displays it.
     */
    private val newsList = ArrayList<NewsBean>()
    /**
     * Lazy, so the adapter is built on its first use, when initData attaches it to the
     * RecyclerView.
     */
    private val adapter: MessageAdapter by lazy { MessageAdapter(R.layout.item_message) }
    /**
     * Assigned only in initData, after loadNews(1) has been started. That request's onSuccess
     * reads this field, so the read works only if the response arrives after the assignment.
     */
    private lateinit var listener: RefreshLoadListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }                 //返回
        findViewById<TextView>(R.id.tv_head_title).text = "系统消息"

        findViewById<RecyclerView>(R.id.rv_message).run {
            layoutManager = LinearLayoutManager(this@MessageActivity)
            adapter = this@MessageActivity.adapter
        }

        // Page 1 is requested before the listener below exists. Later pages come only through
        // loadPage.
        loadNews(1)

        listener = object : RefreshLoadListener(
            findViewById<SwipeRefreshLayout>(R.id.refresh_message),
            findViewById<RecyclerView>(R.id.rv_message)
        ) {
            // RefreshLoadListener supplies the page number. Each call goes through the same
            // request and update path as the first page.
            override fun loadPage(pageIndex: Int) {
                loadNews(pageIndex)
            }
        }

        // A tap navigates only when url_id is non-empty. Type "order" opens OrderDetailsActivity
        // with url_id as "order_id", and "data" opens DetailedDetailsActivity with it as "mx_id".
        // Any other type does nothing.
        adapter.setOnItemClickListener { bean ->
            if (!TextUtils.isEmpty(bean.url_id)) {
                when (bean.type) {
                    "order" -> {
                        val intent = Intent().apply {
                            putExtra("order_id", bean.url_id)
                        }
                        startActivityWithIntent(this, OrderDetailsActivity::class.java, intent)
                    }

                    "data" -> {
                        val intent = Intent().apply {
                            putExtra("mx_id", bean.url_id)
                        }
                        startActivityWithIntent(this, DetailedDetailsActivity::class.java, intent)
                    }
                }
            }
        }
    }

    /**
     * 加载消息
     */
    private fun loadNews(pageIndex: Int) {
        // The same dialog goes to both LoadingTransformer and ApiCallback, so both work on the one
        // progress indicator for this request.
        val dialog = this.showProgressDialog()
        // The page travels as a string, e.g. pageIndex 3 becomes "3", next to the user's token.
        val params = HashMap<String, String>().apply {
            put("token", this@MessageActivity.getToken())
            put("page", pageIndex.toString())
        }

        ApiClient.getInstance()
            .request("vip", "news", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<NewsListBean>>(this, dialog) {
                override fun onSuccess(bean: BaseResultBean<NewsListBean>) {
                    AppLog.debug("$bean")
                    // Only code 200 updates the list. Any other code leaves the list as it was and
                    // shows the server's msg.
                    if (bean.code == 200) {
                        // A null news list is turned into an empty list before it is passed on, so
                        // updateListData always receives a list.
                        this@MessageActivity.updateListData(pageIndex,
                            findViewById<SwipeRefreshLayout>(R.id.refresh_message),
                            findViewById<View>(R.id.rel_message_noData),
                            bean.data.news.orEmpty(),
                            newsList,
                            adapter,
                            listener = listener)
                    } else {
                        this@MessageActivity.showShortToast(bean.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@MessageActivity.showShortToast(msg)
                }

                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

            })
    }

}

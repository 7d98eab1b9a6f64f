/*
 * Shows a product's reviews as a paged list that can be filtered by grade tabs. initData reads the
 * product id from the intent, builds four grade tabs in a grid, loads page 1 and hooks paging to
 * RefreshLoadListener. Each loadPage call sends the product id, the current grade and the page
 * number to the "product"/"pro_pl" endpoint. A successful reply adds per-grade counts to the tab
 * labels and passes the list page on to updateListData. grade is shared state: a tab click changes
 * it, and every later page load reuses it.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.ClassifBean
import com.example.jinhaigang.model.EvaluationBean
import com.example.jinhaigang.model.EvaluationListBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.EvaluationAdapter
import com.example.jinhaigang.personal.adapter.EvaluationTopAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_evaluation.*

class EvaluationActivity: BaseActivity(){

    private lateinit var refreshListener: RefreshLoadListener
    private var productId: String = ""
    // Sent as "fen". The default "0" matches the first tab, which starts selected.
    private var grade : String ="0"
    val classifList : ArrayList<ClassifBean> = arrayListOf()
    private val evaluationList: ArrayList<EvaluationListBean> = arrayListOf()
    // Tab clicks pass the tab id here, or an empty string if the id is null. The change only takes
    // effect on the next loadPage call.
    fun setGrade(classif : String){
        grade = classif
    }

    private val adapterLazy by lazy {
        EvaluationAdapter(R.layout.item_evaluation)
    }
    private val topAdapterLazy by lazy {
        EvaluationTopAdapter(R.layout.item_evaluation_top)
    }
    private val adapter: EvaluationAdapter
        get() = adapterLazy
    private val topAdapter: EvaluationTopAdapter
        get() = topAdapterLazy
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation)
    }

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "评价"
        productId = intent.getStringExtra("ProductId")
        rv_evaluation_top.layoutManager = GridLayoutManager(this, 4)
        rv_evaluation_top.adapter = topAdapter
        topAdapter.setRecyclerView(rv_evaluation_top)
        // The ids "0" to "3" match the list order. onSuccess relabels indices 1 to 3, so it
        // depends on all four tabs being added here in this order.
        classifList.add(ClassifBean("0","全部",true))
        classifList.add(ClassifBean("1","好评"))
        classifList.add(ClassifBean("2","中评"))
        classifList.add(ClassifBean("3","差评"))
        topAdapter.setItems(classifList)
        loadPage(1)
        rv_evaluation.layoutManager = LinearLayoutManager(this)
        rv_evaluation.adapter = adapter
        refreshListener = object : RefreshLoadListener(refresh_evaluation, rv_evaluation) {
            override fun loadPage(page: Int) {
                this@EvaluationActivity.loadPage(page)
            }
        }
        // Switching the grade tab reloads the list from the first page
        topAdapter.setOnItemClickListener {
            setGrade(it.id.orEmpty())
            // The listener's page counter is reset so it agrees with the page-1 reload of the
            // newly chosen grade.
            refreshListener.pageIndex = 1
            loadPage(1)
        }
    }
    private fun loadPage(pageIndex: Int) {
        // The same dialog goes to both LoadingTransformer and ApiCallback, so the request and the
        // callback share it.
        val progressDialog = showProgressDialog()
        val params = hashMapOf<String, String>()
        params["pro_id"] = productId
        params["fen"] = grade
        params["page"] = pageIndex.toString()
        ApiClient.getInstance().request("product","pro_pl",params).compose(LoadingTransformer.create(progressDialog)).subscribe(object : ApiCallback<BaseResultBean<EvaluationBean>>(this, progressDialog) {
            override fun onSubscribed(d: Disposable) {
                disposables.add(d)
            }
            override fun onFailure(error: String) {
                this@EvaluationActivity.showShortToast(error)
            }
            override fun onSuccess(rs: BaseResultBean<EvaluationBean>) {
                AppLog.debug(rs.toString())
                // Any other code only shows the server message. The tab labels and the list stay
                // as they were.
                if (rs.code == 200) {
                    // Each label is rebuilt from its fixed prefix, so counts do not pile up across
                    // loads. For example, very_good = 12 gives tab 1 its prefix followed by "12".
                    classifList[1].name="好评"+rs.data.very_good
                    classifList[2].name="中评"+rs.data.good
                    classifList[3].name="差评"+rs.data.baga
                    topAdapter.notifyDataSetChanged()
                    // A null list is turned into an empty one before it is handed over, together
                    // with the page index, the refresh view, the no-data view and the listener.
                    this@EvaluationActivity.updateListData(pageIndex, refresh_evaluation, rel_evaluation_noData, rs.data.list.orEmpty(), evaluationList, adapter, listener = refreshListener)
                } else this@EvaluationActivity.showShortToast(rs.msg)
            }
        })
    }
}

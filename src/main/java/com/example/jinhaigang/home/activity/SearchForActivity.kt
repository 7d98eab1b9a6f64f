/*
 * Search start page that shows server-provided hot terms and locally saved recent searches as
 * wrapping chips, and opens SearchListActivity with the chosen term. History is a single
 * comma-joined string under "history" in the "Account" preferences; saveHistory writes it and
 * loadHistory reads it. onRestart reloads it so that terms added before leaving appear on return.
 * Editor actions and history chips go through search(), which records the term, while the Go
 * button and hot chips launch directly without recording. initView reads views from
 * activity_search_for, so it depends on the content view set in onCreate.
 */
package com.example.jinhaigang.home.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.home.adapter.SearchForAdapter
import com.example.jinhaigang.model.SearchBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_search_for.*

/**
 * 搜索首页
 */
class SearchForActivity : BaseActivity() {
    // The same "Account" file that SelectShopActivity writes shop data to; this class touches only
    // the "history" key.
    private val accountPrefer: SharedPreferences by lazy { getSharedPreferences("Account", Context.MODE_PRIVATE) }

    // Backs the recent-history chips in rv_search_for.
    private val adapter by lazy { SearchForAdapter(R.layout.item_search_for) }

    // Backs the hot-search chips in rv_search_forHot; it is a separate instance so each list keeps
    // its own items.
    private val adapterHot by lazy { SearchForAdapter(R.layout.item_search_for) }

    /**
     * 保存搜索历史记录
     */
    private fun saveHistory(searchContent: String) {
        // Empty terms are never stored, so the history string never gains an empty entry from
        // here.
        if (TextUtils.isEmpty(searchContent)) {
            return
        }
        var longHistory = accountPrefer.getString("history", "")
        // Splitting "a,b," yields ["a","b",""], and dropLastWhile strips the trailing empty piece.
        // A stored "" becomes an empty list, which sends control to the else branch.
        var contents = ArrayList(longHistory.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toList())
        if (contents.size > 0) {
            // Removes the first matching entry so that a repeated term moves to the front instead
            // of appearing twice.
            for (i in 0 until contents.size) {
                if (searchContent == contents[i]) {
                    contents.removeAt(i)
                    break
                }
            }
            // Newest term goes first, so the chips show the most recent search on the left.
            contents.add(0, searchContent)
            // Only one element is dropped, which keeps the cap at 10 provided the stored list
            // already held at most 10; adding to 10 entries gives 11, and the oldest is removed.
            if (contents.size > 10) {
                contents.removeAt(contents.size - 1);
            }
            // Rebuilds the string with a comma after every entry, e.g. [c,a,b] becomes "c,a,b,",
            // the format the split above expects.
            longHistory = ""
            for (i in 0 until contents.size) {
                longHistory += contents[i] + ","
            }
            accountPrefer.edit().putString("history", longHistory).apply()
        } else {
            // The first ever entry is stored as "term," to match the trailing-comma format.
            accountPrefer.edit().putString("history", searchContent + ",").apply()
        }
    }

    /**
     * 加载热门搜索
     */
    private fun loadHotSearch() {

        // The same dialog goes to LoadingTransformer and to the callback, tying its display to
        // this request.
        val waitDialog = showProgressDialog()
        ApiClient
                .getInstance()
                .request("index", "search")
                .compose(LoadingTransformer.create(waitDialog))
                .subscribe(object : ApiCallback<BaseResultBean<SearchBean>>(this@SearchForActivity, waitDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // The subscription is collected in disposables rather than left untracked.
                        disposables.add(d)
                    }

                    override fun onFailure(errorInfo: String) {
                        this@SearchForActivity.showShortToast(errorInfo)
                    }

                    override fun onSuccess(resultBean: BaseResultBean<SearchBean>) {

                        AppLog.debug(resultBean.toString());
                        // Only code 200 counts as success; any other code shows the server's msg
                        // as a toast.
                        if (resultBean.code == 200) {
                            val searchBean = resultBean.data
                            var hot_search = searchBean.hot_search
                            // hot_search is a comma-separated string; orEmpty turns a null into
                            // "", which yields an empty chip list.
                            var hotSearch = ArrayList(hot_search.orEmpty().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toList())
                            adapterHot.setItems(hotSearch)
                        } else {
                            this@SearchForActivity.showShortToast(resultBean.msg)
                        }
                    }
                })
    }

    private fun loadHistory() {
        var longHistory = accountPrefer.getString("history", "")
        var contents = ArrayList(longHistory.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toList())
        // The adapter receives the parsed list directly, so an empty or missing history shows no
        // chips.
        adapter.setItems(contents)
        if (contents.size == 1 && contents[0] == "") {
            contents.clear()
            accountPrefer.edit().putString("history", "").apply()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {

        ig_search_for_finish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // FlexboxLayoutManager wraps the chips onto new rows. Nested scrolling is disabled so the
        // list scrolls with the page.
        rv_search_for.layoutManager = FlexboxLayoutManager(this)
        rv_search_for.adapter = adapter
        rv_search_for.isNestedScrollingEnabled = false

        rv_search_forHot.layoutManager = FlexboxLayoutManager(this)
        rv_search_forHot.adapter = adapterHot
        rv_search_forHot.isNestedScrollingEnabled = false


        // Sends the raw, untrimmed text. Unlike search(), it neither saves history nor clears the
        // field.
        tv_search_for_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.putExtra("searchContent", edt_search_for.text.toString())
                intent.putExtra("classif", "")
                startActivityWithIntent(SearchListActivity::class.java, intent)
            }
        })

        loadHotSearch()
        loadHistory()

        edt_search_for.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Fires for IME send/done or a hardware Enter. The ACTION_DOWN check stops a
                // single key press from searching twice on down and up.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.keyCode
                        && KeyEvent.ACTION_DOWN == event.action)) {
                    search(edt_search_for.text.toString().trim())

                    //隐藏软键盘
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                    }
                    // Returning true consumes the action; other actions fall through to default
                    // handling.
                    return true
                }
                return false
            }
        })

        // Tapping a history chip searches again, which moves that term to the front of history.
        adapter.setOnItemClickListener { item ->
            search(item)
        }

        // Hot chips open the result list directly, so they are not added to history.
        adapterHot.setOnItemClickListener { item ->
            val intent = Intent()
            intent.putExtra("searchContent", item)
            intent.putExtra("classif", "")
            startActivityWithIntent(SearchListActivity::class.java, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_for)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads history when returning from the result list, so the term just searched is shown.
        loadHistory()

    }

    private fun search(item: String) {
        // An empty term is not recorded but still opens the result list, with "" as searchContent.
        if (item != "") {
            saveHistory(item)
        }

        // The field is cleared before leaving, so it is empty on return.
        edt_search_for.setText("")

        val intent = Intent()
        intent.putExtra("searchContent", item)
        intent.putExtra("classif", "")
        startActivityWithIntent(SearchListActivity::class.java, intent)
    }
}

/*
 * Shows a shop's products filtered by category, search text, sort order and sales and price flags,
 * pages them through RefreshLoadListener, and opens a spec dialog that can add an item to the
 * cart. initView wires the views and starts loadCategories. When categories arrive, setClissView
 * picks the selected category, fills the top strip and the side drawer, and calls
 * loadProductList(1); with no categories the list loads straight away. Every filter change sets
 * listener.pageIndex to 1 before calling loadProductList(1). That method reads all filter fields
 * and the search box at call time. The paging listener, the top strip and the drawer buttons all
 * write the shared classifId.
 */
package com.example.jinhaigang.home.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.home.adapter.ProductListAdapter
import com.example.jinhaigang.home.adapter.ProductListClassifAdapter
import com.example.jinhaigang.home.adapter.ProductListPaiXuAdapter
import com.example.jinhaigang.home.adapter.ProductListRightAdapter
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.CategoryBean
import com.example.jinhaigang.model.CategoryListBean
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.ProductList
import com.example.jinhaigang.model.SonBean
import com.example.jinhaigang.model.SortBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.RxBus
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.CustomPopWindow
import com.example.jinhaigang.util.ui.loadImage
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.disposables.Disposable

/**
 *商品列表页
 */
class ProductListActivity : BaseActivity() {

    /**
     * Taken from the intent and shown in the search box. Requests read the box itself, so later
     * edits win over this value.
     */
    private var searchContent = ""//搜索内容
    /**
     * Sent as categoryid on every list request. It is rewritten by setClissView, by a tap on the
     * top strip, and by the drawer's reset and finish buttons.
     */
    var classifId = ""//分类Id
    /**
     * Stays empty unless the intent carries a pro_type extra.
     */
    private var proType = ""//商品类型
    /**
     * Sent as corder. Only the sort popup changes it.
     */
    var orderType = "1"//排序 1:默认 2:新品 3:评论
    /**
     * Flips between "" and "1" on each tap of the sales tab.
     */
    var salesOrder = ""//销量排序
    /**
     * Empty until the price tab is first tapped, then cycles between "1" and "2". Choosing default
     * sort empties it again.
     */
    var priceOrder = ""//价格排序

    /**
     * Backing list handed to updateListData on each successful page.
     */
    private val productList = ArrayList<ProductBean>()
    /**
     * Assigned in initView after the category request starts; loadProductList and setClissView
     * both read it.
     */
    private lateinit var listener: RefreshLoadListener

    //Views
    private lateinit var mCustomPopWindow: CustomPopWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
    }

    /**
     * Reads the launch extras before initView builds the screen.
     */
    override fun initViews() {
        super.initViews()
        searchContent = intent.getStringExtra("searchContent")
        classifId = intent.getStringExtra("classif")
        if (intent.getStringExtra("pro_type") != null) {
            proType = intent.getStringExtra("pro_type")
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_product_list_finish).setOnClickListener { finish() }
        findViewById<TextView>(R.id.edt_product_list_search).text = searchContent
        // Starts the category request before the list views and the listener are set up below.
        loadCategories()//加载分类(先加载分类，后加载商品列表)
        findViewById<RecyclerView>(R.id.rv_product_list_top).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_product_list_top).adapter = topAdapter
        topAdapter.setRecyclerView(findViewById<RecyclerView>(R.id.rv_product_list_top))
        findViewById<RecyclerView>(R.id.rv_product_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_product_list).adapter = adapter
        findViewById<TextView>(R.id.edt_product_list_search).setOnClickListener {
            startActivityWithIntent(SearchForActivity::class.java)
        }
        findViewById<ImageView>(R.id.img_product_list_classif).setOnClickListener {
            // Posts a map with key "type" under the tag "ProductListActivity" to RxBus, then
            // closes this screen.
            val map = mapOf("type" to "type")
            RxBus.getInstance().post("ProductListActivity", map)
            finish()
        }

        //搜索
        findViewById<TextView>(R.id.edt_product_list_search).setOnEditorActionListener(object :
                TextView.OnEditorActionListener {
            override fun onEditorAction(tv: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The send and done actions cover the soft keyboard. The Enter key-down
                // check covers hardware keyboards. The search text itself is read inside
                // loadProductList.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
                    // The page index is reset before loading so later scroll loads continue from
                    // page 1 of the new query.
                    listener.pageIndex = 1
                    loadProductList(1)
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    }
                    return true
                }
                return false
            }
        })
        // Ties pull-to-refresh and scroll paging to one hook, so every page request goes through
        // loadProductList with the current filters.
        listener = object : RefreshLoadListener(
                findViewById<SwipeRefreshLayout>(R.id.refresh_product_list),
                findViewById<RecyclerView>(R.id.rv_product_list)) {
            override fun loadPage(pageIndex: Int) {
                loadProductList(pageIndex)
            }
        }
        //规格选择
        adapter.onGwcClick = { bean ->
            specificationDailog(bean)
        }
        //详情
        adapter.setOnItemClickListener { bean ->
            val intent = Intent()
            // The detail screen receives the product id under the key "ProductId".
            intent.putExtra("ProductId", bean.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }

        //默认排序
        findViewById<LinearLayout>(R.id.lin_product_list_moren).setOnClickListener { filterOrderType() }
        //销量
        findViewById<LinearLayout>(R.id.lin_product_list_xiaoliang).setOnClickListener {
            // A toggle, so taps give "" → "1" → "". Unlike price, the sales tab has no icon to
            // update.
            salesOrder = if (salesOrder == "1") "" else "1"
            listener.pageIndex = 1
            loadProductList(1)
        }
        //价格1降,2升
        findViewById<LinearLayout>(R.id.lin_product_list_jaige).setOnClickListener {
            // From "" or "2" the else branch sets "1" and the down icon, and from "1" the first
            // branch sets "2" and the up icon. Taps therefore go "" → "1" → "2" → "1".
            when (priceOrder) {
                "1" -> {
                    priceOrder = "2"
                    findViewById<ImageView>(R.id.img_product_list_jaige).setImageResource(R.drawable.jiage_shang)
                }
                else -> {
                    findViewById<ImageView>(R.id.img_product_list_jaige).setImageResource(R.drawable.jiagexia)
                    priceOrder = "1"
                }
            }
            listener.pageIndex = 1

            loadProductList(1)
        }
        //筛选
        findViewById<LinearLayout>(R.id.lin_product_list_suanxuan).setOnClickListener {
            // One button both opens and closes the right-hand drawer, depending on its current
            // state.
            val drawer_layout = findViewById<DrawerLayout>(R.id.drl_product_list)
            val rightlayout = findViewById<RelativeLayout>(R.id.right_drawer_layout)
            if (drawer_layout.isDrawerOpen(rightlayout)) {
                drawer_layout.closeDrawer(rightlayout)
            } else {
                drawer_layout.openDrawer(rightlayout)
            }
        }
        //侧边栏适配
        findViewById< RecyclerView >(R.id.rv_product_list_right).layoutManager = GridLayoutManager(this, 3)
        // The drawer shows subcategories in a three-column grid.
        findViewById< RecyclerView >(R.id.rv_product_list_right).adapter = classifAdapter
        classifAdapter.setRecyclerView(findViewById<RecyclerView>(R.id.rv_product_list_right))
    }

    /**
     * 默认排序
     */
    private fun filterOrderType() {
        // The first tap builds the options, and buildSortList shows the popup itself. Later taps
        // reuse sortBeans. Both paths inflate a new popup each time.
        if (sortBeans.isEmpty()) {
            //数据填充
            buildSortList()
        } else {
            sortBeanAdapter.setItems(sortBeans)
            inflateSortPopup()
            mCustomPopWindow.showAsDropDown(findViewById<LinearLayout>(R.id.lin_product_list_moren))
        }
        sortBeanAdapter.setOnItemClickListener {

            // Option "3" shows the short label "评论" on the tab instead of its full name; the other
            // options show their own name.
            when (it.no) {
                "3" -> {
                    findViewById<TextView>(R.id.tv_product_list_moren).text = "评论"
                }
                else -> {
                    findViewById<TextView>(R.id.tv_product_list_moren).text = it.name
                }
            }
            // Only the default option "1" clears the price and sales flags and resets the price
            // icon. Option "2" with priceOrder "1" sends both corder 2 and corder_price 1.
            orderType = it.no
            if (orderType == "1") {
                priceOrder = ""
                salesOrder = ""
                findViewById<ImageView>(R.id.img_product_list_jaige).setImageResource(R.drawable.jaige)
            }
            listener.pageIndex = 1
            loadProductList(1)
            // Dismisses the popup built by the most recent inflateSortPopup call, which is the one
            // on screen.
            mCustomPopWindow.dismiss()
        }
    }

    /**
     * Empty until the sort tab is first tapped, then holds the three options for the rest of the
     * screen's life.
     */
    private var sortBeans = listOf<SortBean>()
    private fun buildSortList() {
        // The list@ label lets this@list reach the list from inside each SortBean's own apply. The
        // loop adds three options, and only the first starts as selected.
        sortBeans = mutableListOf<SortBean>().apply list@{
            for (i in 1..3) {
                SortBean().apply {
                    when (i) {
                        1 -> {
                            name = "默认排序"
                            no = "1"
                            isSelected = true
                        }
                        2 -> {
                            name = "新品优先"
                            no = "2"
                        }
                        3 -> {
                            name = "评论数从低到高"
                            no = "3"
                        }
                    }
                    this@list.add(this)
                }
            }
        }
        sortBeanAdapter.setItems(sortBeans)
        inflateSortPopup()
        mCustomPopWindow.showAsDropDown(findViewById<LinearLayout>(R.id.lin_product_list_moren))
    }

    /*数据填充*/
    private val sortBeanAdapter: ProductListPaiXuAdapter by lazy {
        // Created on first use and shared by every popup, so items and the click listener survive
        // between popups.
        ProductListPaiXuAdapter(R.layout.item_product_list_pauxu)
    }

    /**
     * A new CustomPopWindow is created on each call.
     */
    private fun inflateSortPopup(@LayoutRes layoutId: Int = R.layout.item_popwindow_spinner) {
        // Inflated with no parent, because the popup window supplies the container.
        val contentView = LayoutInflater.from(this@ProductListActivity).inflate(layoutId, null)
        // 填充数据
        contentView.findViewById<RecyclerView>(R.id.rv_spinner).run {
            layoutManager = LinearLayoutManager(this@ProductListActivity)
            adapter = sortBeanAdapter
            sortBeanAdapter.setRecyclerView(contentView.findViewById<RecyclerView>(R.id.rv_spinner))
        }
        // The popup spans the screen width and wraps its content height.
        mCustomPopWindow = CustomPopWindow.PopupWindowBuilder(this@ProductListActivity)
                .setView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
    }

    /**
     * Builds every request parameter from the current fields, so callers only choose the page. The
     * progress dialog is handed to both the transformer and the callback.
     */
    private fun loadProductList(pageIndex: Int) {
        val dialog = showProgressDialog()
        val map = HashMap<String, String>()
        map.put("thisDianpu", getShopId(this))
        map.put("categoryid", classifId)
        map.put("page", pageIndex.toString())
        map.put("pro_type", proType)
        map.put("corder", orderType)
        map.put("sales", salesOrder)
        map.put("corder_price", priceOrder)
        // Read from the box at request time. Text typed but not submitted still applies to paging
        // and filter changes.
        map.put("searchtitle", findViewById<TextView>(R.id.edt_product_list_search).text.toString().trim())
        ApiClient.getInstance()
                .request("product", "index", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object :
                        ApiCallback<BaseResultBean<ProductList>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        // Each subscription goes into the inherited disposables collection.
                        disposables.add(disposable)
                    }

                    override fun onFailure(result: String) {
                        showShortToast(this@ProductListActivity, result)
                    }

                    override fun onSuccess(result: BaseResultBean<ProductList>) {
                        AppLog.debug(result.toString())
                        // Only code 200 updates the list; any other code shows the server message.
                        if (result.code == 200) {
                            // A null prolist is passed as an empty list, together with the page
                            // index, the refresh and no-data views, the backing list, the adapter
                            // and the listener.
                            this@ProductListActivity.updateListData(
                                pageIndex,
                                findViewById<SwipeRefreshLayout>(R.id.refresh_product_list),
                                findViewById<View>(R.id.rel_product_list_noData),
                                result.data.prolist.orEmpty(),
                                productList,
                                adapter,
                                listener = listener)
                        } else {
                            showShortToast(this@ProductListActivity, result.msg)
                        }
                    }
                })

    }

    /*顶部分类名称*/
    private fun setClissView(categories: MutableList<CategoryBean>) {
        // matchIndex ends as the index of the last category whose id matches. With ids [5, 8, 9] and
        // classifId "8", matchIndex is 1, item 1 is marked and setSelectedPosition(1) is called. With "7"
        // nothing matches, matchIndex stays 0 and the first item is marked instead. A match at index 0 is
        // marked twice and takes the else path.
        if (classifId != "") {
            // When the matched category is not first, matchIndex is above 0, so
            // setSelectedPosition runs.
            var matchIndex = 0
            for (i in 0 until categories.size) {
                if (categories[i].id.toString() == classifId) {
                    categories[i].isSelected = true
                    matchIndex = i
                }
            }
            if (matchIndex > 0) {
                topAdapter.setSelectedPosition(matchIndex)
            } else {
                categories.first().isSelected = true
            }
        } else {
            // With no incoming category the first one is selected, and its id becomes the filter.
            classifId = categories.first().id.toString()
            categories.first().isSelected = true
        }
        topAdapter.setItems(categories)
        listener.pageIndex = 1
        // The request is built here, so it uses classifId as it stands at this point; the
        // reassignment below only affects later requests.
        loadProductList(1)
        //右侧默认加载选中的分类
        val claisList: MutableList<SonBean> = mutableListOf<SonBean>()
        claisList.clear()
        // Index of the first marked category, or 0 if none is marked. With ids [5, 8, 9] and
        // classifId "8" it gives 1; with "7" the first item was marked above, so it gives 0.
        val sel = categories.indexOfFirst { it.isSelected }.coerceAtLeast(0)
        claisList.addAll(categories[sel].son)
        // After a match this is the same id. With "7" and ids [5, 8, 9] it becomes "5".
        classifId = categories[sel].id.toString()
        classifAdapter.setItems(claisList)
        // claisList is captured by this listener and by both drawer buttons, so a tap on the top
        // strip refills the drawer in place. It also switches the filter and reloads page 1.
        topAdapter.setOnItemClickListener { bean ->
            claisList.clear()
            claisList.addAll(bean.son)
            classifId = bean.id.toString()
            classifAdapter.setItems(claisList)
            listener.pageIndex = 1
            loadProductList(1)
        }
        //清空
        findViewById<TextView>(R.id.tv_product_list_cz).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drl_product_list).closeDrawer(findViewById<RelativeLayout>(R.id.right_drawer_layout))
            // Clears the drawer selection and unmarks every subcategory. The loop leaves classifId
            // as the last subcategory's f_id, for example "8" if each f_id is 8. An empty list
            // leaves classifId unchanged.
            classifAdapter.setSelectedPosition(-1)
            for (sonBean in claisList) {
                classifId = sonBean.f_id.toString()
                sonBean.isSelected = false
            }
            classifAdapter.setItems(claisList)
            listener.pageIndex = 1
            loadProductList(1)
        }
        //完成
        findViewById<TextView>(R.id.tv_product_list_wc).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drl_product_list).closeDrawer(findViewById<RelativeLayout>(R.id.right_drawer_layout))

            // The last selected subcategory wins. With none selected, classifId keeps its previous
            // value.
            for (sonBean in claisList) {
                if (sonBean.isSelected) classifId = sonBean.id.toString()
            }
            listener.pageIndex = 1
            loadProductList(1)
        }
    }

    /**
     * Only page 1 of the categories is requested. The shop id goes under dianpuid here, but under
     * thisDianpu in list requests.
     */
    private fun loadCategories() {
        val dialog = showProgressDialog()
        val map = HashMap<String, String>()
        map.put("dianpuid", getShopId(this))
        map.put("page", "1")
        ApiClient.getInstance()
                .request("product", "category", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object :
                        ApiCallback<BaseResultBean<CategoryListBean>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(result: String) {
                        showShortToast(this@ProductListActivity, result)
                    }

                    override fun onSuccess(result: BaseResultBean<CategoryListBean>) {
                        AppLog.debug(result.toString())
                        if (result.code == 200) {
                            // A shop without categories has nothing to choose, so the list loads by
                            // the passed category alone.
                            if (result.data.category.isNullOrEmpty()) {
                                loadProductList(1)
                            } else {
                                // Copied to a mutable list so setClissView can mark items and pass
                                // the list on to the adapters.
                                setClissView(result.data.category.orEmpty().toMutableList())
                            }
                        } else {
                            showShortToast(this@ProductListActivity, result.msg)
                        }
                    }
                })
    }

    /**
     * Each of these adapters is built on first access and then reused for the life of the
     * activity.
     */
    private val classifAdapter: ProductListRightAdapter by lazy {
        ProductListRightAdapter(R.layout.item_product_list_right)
    }
    private val topAdapter: ProductListClassifAdapter by lazy {
        ProductListClassifAdapter(R.layout.item_product_list_classif)
    }
    private val adapter: ProductListAdapter by lazy {
        ProductListAdapter(R.layout.item_product_list)
    }

    //提示层数据填充
    private val gwcAdapter: ProductDetailsDailogAdapter by lazy {
        // One spec adapter is shared by every spec dialog, so each dialog resets its items and
        // selection before use.
        ProductDetailsDailogAdapter(R.layout.item_product_details_dailog)
    }


    /**
     * 获取商品信息
     */
    private fun specificationDailog(data: ProductBean) {
        // A bottom sheet that shows one product's specs, price, stock and quantity, and sends the
        // chosen spec to addCartItem.
        val alertDialog = AlertDialog.Builder(this, R.style.AppTheme).create()
        var view = View.inflate(this, R.layout.dialog_product_details, null)
        var window = alertDialog.window
        window!!.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.AnimationPicker)
            alertDialog.setCanceledOnTouchOutside(true)
            // show() runs before setContentView, so the inflated view replaces the dialog's own
            // content once the dialog is shown.
            alertDialog.show()
            it.setContentView(view) //设置想要显示的view
            val wl = it.attributes
            wl.width = WindowManager.LayoutParams.MATCH_PARENT
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The flags are replaced outright with FLAG_DIM_BEHIND, which dims the screen behind
            // the sheet by half.
            wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            wl.dimAmount = 0.5f
            //保存修改
            it.setAttributes(wl)
        }


        // Local to this dialog and captured by both buttons. It starts at 1, and the count text
        // changes only on the first tap.
        var quantity = 1
        view.findViewById<RecyclerView>(R.id.rv_dialog_product_details).run {
            layoutManager = FlexboxLayoutManager(this@ProductListActivity)
            adapter = gwcAdapter
            gwcAdapter.setRecyclerView(view.findViewById<RecyclerView>(R.id.rv_dialog_product_details))
        }
        gwcAdapter.setItems(data.guige)
        // Clears any spec left selected from an earlier dialog, since the adapter is shared.
        gwcAdapter.setSelectedSpec(null)
        view.findViewById<ImageView>(R.id.img_dialog_product_details_img).loadImage(data.pro_pic)
        view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + data.pro_price
        view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + data.pro_kucun + "件"
        //默认规格数据
        for (i in 0 until data.guige.size) {
            // A spec marked as selected becomes the default. If several are marked, the last one's
            // price, stock and name are shown. An empty skuprice or skukucun falls back to the
            // product's own value.
            if (data.guige[i].isSelected) {
                gwcAdapter.setSelectedSpec(data.guige[i])
                if (data.guige[i].skuprice.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + data.pro_price
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + data.guige[i].skuprice
                }
                if (data.guige[i].skukucun.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + data.pro_kucun + "件"
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + data.guige[i].skukucun + "件"
                }
                view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：${data.guige[i].skuname}"
            }
        }
        //减
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jian).setOnClickListener {

            // The count never drops below 1. At 1 a tap keeps it at 1.
            if (quantity > 1) {
                quantity -= 1
            } else {
                quantity = 1
            }
            view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = quantity.toString()
        }
        //加
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jia).setOnClickListener {
            quantity += 1
            view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = quantity.toString()
        }
        //已选规格
        gwcAdapter.setOnItemClickListener {
            // Tapping a spec updates the price, stock and selected-name texts, with the same
            // fallback to product values as the default above.
            if (it.skuprice.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + data.pro_price
            } else {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + it.skuprice
            }
            if (it.skukucun.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + data.pro_kucun + "件"
            } else {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + it.skukucun + "件"
            }
            view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：${it.skuname}"
        }
        //关闭
        view.findViewById<ImageView>(R.id.img_dialog_product_details_x).setOnClickListener {
            alertDialog.dismiss()
        }
        //加入购物车
        view.findViewById<TextView>(R.id.tv_dialog_product_details_gwc).setOnClickListener {
            // Without a selected spec the dialog stays open with a hint. With a spec it always
            // closes, but a guest is sent to login and a spec without skulistid sends nothing.
            if (gwcAdapter.getSelectedSpec() != null) {
                if (isLogin()) {
                    if (gwcAdapter.getSelectedSpec()!!.skulistid != null) {
                        addCartItem(data, gwcAdapter.getSelectedSpec()!!, quantity)
                    }
                } else {
                    showShortToast(this@ProductListActivity, "该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
                alertDialog.dismiss()
            } else {
                showShortToast(this@ProductListActivity, "还未选择规格哦！")
            }
        }
        // The buy-now button is hidden, so this sheet only adds to the cart.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_buy).visibility = View.GONE
    }

    /**
     * The price sent is the chosen spec's skuprice, or the product price shown for a spec without
     * one. The quantity is sent as a string.
     */
    private fun addCartItem(bean: ProductBean, spec: Guige, quantity: Int) {
        val dialog = showProgressDialog()
        val map: MutableMap<String, Any?> = hashMapOf()
        // The values are typed Any? so a null token or spec id can go into the map.
        map["token"] = getToken()
        map["merchant"] = getShopId(this)
        map["proid"] = bean.id.toString()
        map["guigeid"] = spec.skulistid
        // A quantity of 3 is sent as "3".
        map["num"] = quantity.toString()
        map["price"] = spec.priceOr(bean.pro_price)
        ApiClient.getInstance()
                .request("car", "caradd", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(result: String) {
                        showShortToast(this@ProductListActivity, result)
                    }

                    override fun onSuccess(result: BaseResultBean<String>) {
                        AppLog.debug(result.toString())
                        // The server message is shown whatever the code is.
                        if (result.code == 200) {
                            showShortToast(this@ProductListActivity, result.msg)
                        } else {
                            showShortToast(this@ProductListActivity, result.msg)
                        }
                    }
                })
    }
}

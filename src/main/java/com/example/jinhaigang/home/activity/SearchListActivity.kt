/*
 * Shows a paged list of products for a search text or category from the intent, with sort controls
 * and a bottom dialog for picking a spec and adding it to the cart. loadProducts builds each
 * product query from the shared fields sortOrder, salesOrder and priceOrder plus the live search
 * box text. Each control changes those fields, sets listener.pageIndex back to 1 and reloads page
 * 1. The RefreshLoadListener made in initData loads the other pages through the same method. The
 * product dialog reads the chosen spec and quantity and passes them to addToCart.
 */
package com.example.jinhaigang.home.activity

import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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
import com.example.jinhaigang.home.adapter.ProductListPaiXuAdapter
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.ProductList
import com.example.jinhaigang.model.SortBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.CustomPopWindow
import com.example.jinhaigang.util.ui.loadImage
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_search_list.*
import kotlinx.android.synthetic.main.dialog_product_details.view.*
import kotlinx.android.synthetic.main.item_popwindow_spinner.view.*

class SearchListActivity : BaseActivity() {

    // Used only to fill the search box; queries read the box itself, so later edits by the user
    // take effect.
    private var searchContent: String = ""
    private var classifId: String = ""
    // Stays empty when the intent has no "pro_type"; the empty value is still sent as pro_type.
    private var proType: String = ""
    // Created in initData; every sort or search action resets its pageIndex to 1 so paging
    // restarts with the new query.
    private lateinit var listener: RefreshLoadListener

    var sortOrder: String = "1"  //排序方式（1-默认，2-新品优先，3-评论数从低到高）
    // An empty string means this ordering is off; sales and corder_price are sent on every
    // request, empty when unset.
    var salesOrder: String = ""   //1-按销量排序
    var priceOrder: String = ""   //1-从高到低，2-从低到高

    // Backing list handed to updateListData together with the page number and the adapter.
    private val productList = ArrayList<ProductBean>()
    // Reassigned by createPopWindow on every opening of the sort popup, so each showing uses a new
    // window.
    private lateinit var mCustomPopWindow: CustomPopWindow

    // On the first call sortBeans is empty, so buildSortList creates the options and shows the
    // popup; later calls reuse sortBeans. The item click listener is set again on every call.
    private fun showSortPopup() {

        if (sortBeans.isEmpty()) {
            buildSortList()
        } else {
            sortAdapter.setItems(sortBeans)
            createPopWindow()
            mCustomPopWindow.showAsDropDown(lin_search_list_moren)
        }
        sortAdapter.setOnItemClickListener { node: SortBean ->
            if (node.no == "3") {
                tv_search_list_moren.text = "评论"
            } else {
                tv_search_list_moren.text = node.name
            }
            sortOrder = node.no
            // Only default sort ("1") clears the sales and price orders and resets the price icon;
            // with "2" or "3" an active price order such as "1" is sent along with corder "2".
            if (sortOrder == "1") {
                priceOrder = ""
                salesOrder = ""
                img_search_list_jaige.setImageResource(R.drawable.jaige)
            }
            listener.pageIndex = 1
            loadProducts(1)
            mCustomPopWindow.dismiss()
        }
    }

    // Builds the three fixed options "1" to "3" with "1" marked selected, and stores them in
    // sortBeans so later openings skip this step, then shows the popup under the default-sort bar.
    private fun buildSortList() {
        val list = ArrayList<SortBean>()
        for (i in 1..3) {
            val node = SortBean()
            when (i) {
                1 -> {
                    node.no = "1"
                    node.name = "默认排序"
                    node.isSelected = true
                }
                2 -> {
                    node.no = "2"
                    node.name = "新品优先"
                }
                3 -> {
                    node.no = "3"
                    node.name = "评论数从低到高"
                }

            }

            list.add(node)
        }
        sortBeans = list

        sortAdapter.setItems(sortBeans)
        createPopWindow()

        mCustomPopWindow.showAsDropDown(lin_search_list_moren)
    }


    // Empty until the sort popup is first opened; showSortPopup uses that emptiness to decide
    // whether to build the list.
    private var sortBeans: List<SortBean> = emptyList()
    // The lazy adapters are single instances for the activity's lifetime, so each product dialog
    // reuses specAdapter.
    private val sortAdapter: ProductListPaiXuAdapter by lazy {
        ProductListPaiXuAdapter(R.layout.item_product_list_pauxu)
    }
    private val productAdapter: ProductListAdapter by lazy {
        ProductListAdapter(R.layout.item_product_list)
    }
    private val specAdapter: ProductDetailsDailogAdapter by lazy {
        ProductDetailsDailogAdapter(R.layout.item_product_details_dailog)
    }

    override fun initViews() {
        super.initViews()

        // "searchContent" and "classif" are assigned straight to non-null String fields, while
        // "pro_type" is read only when present.
        searchContent = intent.getStringExtra("searchContent")
        classifId = intent.getStringExtra("classif")
        if(intent.getStringExtra("pro_type")!=null){
            proType=intent.getStringExtra("pro_type")
        }
    }

    override fun initData() {
        //返回
        img_search_list_finish.setOnClickListener {
            finish()
        }
        //赋值
        edt_search_list_search.setText(searchContent)


        //商品数据
        loadProducts(1)
        rv_search_list.layoutManager = LinearLayoutManager(this)
        rv_search_list.adapter = productAdapter

        //搜索
        edt_search_list_search.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN)
            ) {
                listener.pageIndex = 1
                loadProducts(1)
                //如果是虚拟键盘,收起
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive)
                    // Hides the soft keyboard using the window token of the currently focused
                    // view.
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                true
            } else {
                false
            }
        }
        //刷新
        listener = object : RefreshLoadListener(refresh_search_list, rv_search_list) {
            // Each page the listener asks for is fetched with the current sort fields and search
            // text.
            override fun loadPage(pageIndex: Int) {
                loadProducts(pageIndex)
            }

        }


        // Tapping the cart icon on a row opens the spec dialog, while tapping the row opens the
        // product details with the id under "ProductId".
        productAdapter.onGwcClick = {
            showProductDialog(it)
        }
        productAdapter.setOnItemClickListener {
            val intent = Intent()
            intent.putExtra("ProductId", it.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }
        //默认排序
        lin_search_list_moren.setOnClickListener {
            showSortPopup()
        }
        //销量排序
        lin_search_list_xiaoliang.setOnClickListener {
            // Toggles between "1" and "", so a second tap turns sales ordering off again.
            salesOrder = if (salesOrder == "1") {
                ""
            } else {
                "1"
            }
            listener.pageIndex = 1
            loadProducts(1)
        }
        //价格排序
        lin_search_list_jaige.setOnClickListener {
            // The first tap sets "1" with the jiagexia icon; later taps switch between "2" with
            // jiage_shang and "1" with jiagexia.
            if (priceOrder == "1") {
                priceOrder = "2"
                img_search_list_jaige.setImageResource(R.drawable.jiage_shang)
            } else {
                img_search_list_jaige.setImageResource(R.drawable.jiagexia)
                priceOrder = "1"
            }
            listener.pageIndex = 1
            loadProducts(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_list)
    }

    // Inflates the spinner layout, shows sortAdapter in its list and builds a popup as wide as the
    // parent and as tall as its content.
    private fun createPopWindow(@LayoutRes layoutId: Int = R.layout.item_popwindow_spinner) {
        val view = LayoutInflater.from(this).inflate(layoutId, null)
        view.rv_spinner.layoutManager = LinearLayoutManager(this)
        view.rv_spinner.adapter = sortAdapter
        sortAdapter.setRecyclerView(view.findViewById(R.id.rv_spinner))

        val builder = CustomPopWindow.PopupWindowBuilder(this)
        builder.setView(view)
            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mCustomPopWindow = builder.create()
    }

    //商品数据
    private fun loadProducts(page: Int) {
        // A new progress dialog for each request; it goes to both LoadingTransformer and
        // ApiCallback, and the subscription joins disposables.
        val dialog = showProgressDialog()

        val map = HashMap<String, String>()
        map["thisDianpu"] = getShopId()
        map["categoryid"] = classifId
        map["page"] = page.toString()
        map["pro_type"] = proType
        map["corder"] = sortOrder   //--排序方式（1-默认，2-新品优先，3-评论数从低到高）
        map["sales"] = salesOrder
        map["corder_price"] = priceOrder
        // The trimmed box text is sent, so surrounding spaces are ignored in the search.
        map["searchtitle"] = edt_search_list_search.text.toString().trim()


        ApiClient.getInstance().request("product", "index", map)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<ProductList>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@SearchListActivity.showShortToast(msg)
                }

                override fun onSuccess(result: BaseResultBean<ProductList>) {
                    AppLog.debug(result.toString())
                    if (result.code == 200) {

                        // A null prolist becomes an empty list; updateListData gets the page
                        // number along with the refresh view, the no-data view, productList and
                        // the adapter.
                        this@SearchListActivity.updateListData(
                            page,
                            refresh_search_list,
                            rel_search_list_noData,
                            result.data.prolist.orEmpty(),
                            productList,
                            productAdapter, listener = listener
                        )

                    } else {
                        // Any code other than 200 only shows the server message, and the list is
                        // left unchanged.
                        this@SearchListActivity.showShortToast(result.msg)

                    }


                }
            })
    }

    //选择规格加入购物车的弹窗
    private fun showProductDialog(bean: ProductBean) {

        // Creates a bottom-anchored dialog; its content and window attributes are set after
        // show().
        val alertDialog = AlertDialog.Builder(this, R.style.AppTheme).create()
        val view: View = View.inflate(this, R.layout.dialog_product_details, null)

        val window: Window = alertDialog.window
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimationPicker)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
        window.setContentView(view)

        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Replaces all window flags with FLAG_DIM_BEHIND only, and dimAmount 0.5 dims the screen
        // behind the dialog to half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.5f



        window.attributes = lp


        view.rv_dialog_product_details.layoutManager = GridLayoutManager(this, 3)
        view.rv_dialog_product_details.adapter = specAdapter
        specAdapter.setRecyclerView(view.rv_dialog_product_details)
        // guige!! throws when the product has no spec list; setSelectedSpec(null) clears any
        // choice left in the shared adapter from an earlier dialog.
        specAdapter.setItems(bean.guige!!)
        specAdapter.setSelectedSpec(null)

        view.img_dialog_product_details_img.loadImage(bean.pro_pic)
        view.tv_dialog_product_details_price.text = "￥${bean.pro_price}"
        view.tv_dialog_product_details_kucun.text = "库存：${bean.pro_kucun}件"
        // Preselects each spec flagged isSelected. If several are flagged, the last one wins.
        // Empty sku price or stock falls back to the product values, so a spec with skuprice ""
        // shows ￥ plus pro_price.
        for (i in 0 until bean.guige.size) {
            if (bean.guige[i].isSelected) {
                specAdapter.setSelectedSpec(bean.guige[i])
                if (bean.guige[i].skuprice.isNullOrEmpty()) {
                    view.tv_dialog_product_details_price.text = "￥${bean.pro_price}"
                } else {
                    view.tv_dialog_product_details_price.text = "￥${bean.guige[i].skuprice}"
                }

                if (bean.guige[i].skukucun.isNullOrEmpty()) {
                    view.tv_dialog_product_details_kucun.text = "库存：${bean.pro_kucun}件"
                } else {
                    view.tv_dialog_product_details_kucun.text = "库存：${bean.guige[i].skukucun}件"
                }

                view.tv_dialog_product_details_guige.text = "已选：${bean.guige[i].skuname}"
            }
        }
        // The quantity starts at 1 for each dialog, and the minus button never takes it below 1.
        var num = 1
        view.tv_dialog_product_details_jian.setOnClickListener {
            if (num > 1) {
                num--
            } else {
                num = 1
            }
            view.tv_dialog_product_details_num.text = "$num"
        }
        view.tv_dialog_product_details_jia.setOnClickListener {
            num++
            view.tv_dialog_product_details_num.text = "$num"
        }

        // Only updates the price, stock and name texts with the same fallbacks; the cart button
        // reads the choice back from specAdapter.getSelectedSpec().
        specAdapter.setOnItemClickListener {
            if (it.skuprice.isNullOrEmpty()) {
                view.tv_dialog_product_details_price.text = "￥${bean.pro_price}"
            } else {
                view.tv_dialog_product_details_price.text = "￥${it.skuprice}"
            }

            if (it.skukucun.isNullOrEmpty()) {
                view.tv_dialog_product_details_kucun.text = "库存：${bean.pro_kucun}件"
            } else {
                view.tv_dialog_product_details_kucun.text = "库存：${it.skukucun}件"
            }

            view.tv_dialog_product_details_guige.text = "已选：${it.skuname}"

        }

        view.img_dialog_product_details_x.setOnClickListener {
            alertDialog.dismiss()
        }
        // Needs a selected spec. When logged in, the item is added only if skulistid is not null;
        // otherwise the user is sent to login. In both cases the dialog closes.
        view.tv_dialog_product_details_gwc.setOnClickListener {
            if (specAdapter.getSelectedSpec() != null) {
                if (isLogin()) {
                    if (specAdapter.getSelectedSpec()!!.skulistid != null) {
                        addToCart(bean, specAdapter.getSelectedSpec()!!, num)
                    }
                } else {
                    showShortToast("该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
                alertDialog.dismiss()
            } else {
                showShortToast("还未选择规格哦！")

            }
        }
        // Only the add-to-cart button is offered in this dialog.
        view.tv_dialog_product_details_buy.visibility = View.GONE
    }

    //加入购物车
    private fun addToCart(bean: ProductBean, guige: Guige, num: Int) {
        val dialog = showProgressDialog()
        // Values are Any? because skulistid is sent as it is, possibly null.
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["merchant"] = getShopId()
        // The product id is sent as its string form.
        map["proid"] = bean.id.toString()
        map["guigeid"] = guige.skulistid
        map["num"] = num.toString()
        // A spec without its own price costs the product price.
        map["price"] = guige.priceOr(bean.pro_price)
        ApiClient.getInstance().request("car", "caradd", map)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@SearchListActivity.showShortToast(msg)
                }

                override fun onSuccess(result: BaseResultBean<String>) {
                    AppLog.debug(result.toString())
                    if (result.code == 200) {
                        this@SearchListActivity.showShortToast(result.msg)
                    } else {
                        this@SearchListActivity.showShortToast(result.msg)
                    }
                }
            })
    }
}

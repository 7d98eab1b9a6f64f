/*
 * Shows the shopper's cart for the current shop above a paged grid of products. It lets the
 * shopper change quantities, select rows, check out, delete, or add a product in a chosen spec.
 * Every server call goes through ApiClient with a progress dialog, and each successful change ends
 * in loadCart, which fetches both lists in one request and passes them to renderCart. renderCart
 * rebuilds cartList, keeping selections by car_id, then derives the selected total and the
 * select-all box from it. The edit label's text doubles as a mode flag: "编辑" means the bottom
 * button checks out, any other text means it deletes.
 */
package com.example.jinhaigang.cart.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.cart.adapter.CartAdapter
import com.example.jinhaigang.cart.adapter.HotListAdpter
import com.example.jinhaigang.classif.activity.OrderSettlementActivity
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.CarBean
import com.example.jinhaigang.model.CarlistBean
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.DecimalUtil
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.ImageLoader
import com.example.jinhaigang.util.ui.LoadMoreScrollView
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/**
 * 购物车页面
 */
class CartActivity : BaseActivity() {

    /**
     * Rows of the lower product grid. Only renderCart touches this list, passing it together with
     * productAdapter and pageNum to updateListData.
     */
    private val productList = ArrayList<ProductBean>()
    /**
     * Cart rows from the latest load. Each row's isSelected flag is the only record of selection,
     * so the total, the select-all box, checkout and delete all read it from here. renderCart
     * replaces the contents on every load.
     */
    private val cartList = ArrayList<CarBean>()

    /**
     * Both adapters are created on first use; the get() properties only forward to them.
     */
    private val cartAdapterLazy by lazy { CartAdapter(R.layout.item_cart) }
    private val cartAdapter get() = cartAdapterLazy
    private val productAdapterLazy by lazy { HotListAdpter(R.layout.item_cart_product) }
    private val productAdapter get() = productAdapterLazy
    /**
     * Product page sent with every cart request. Refresh, onRestart and a successful add reset it
     * to 1, and load-more raises it by one. changeNum and deleteCartItems reload without touching
     * it, so they request the page already reached.
     */
    var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
    }

    /**
     * Wires the header, both lists and every button. The first loadCart is issued here, before the
     * refresh and load-more listeners are attached.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener {
            finish()
        }
        val headTitle = findViewById<TextView>(R.id.tv_head_title)
        headTitle.text = "购物车"
        // 购物车列表
        val rv = findViewById<RecyclerView>(R.id.rv_cart)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = cartAdapter
        cartAdapter.setCheckBox(R.id.cb_item_cart, false)
        rv.isNestedScrollingEnabled = false
        // 商品列表
        val productRV = findViewById<RecyclerView>(R.id.rv_cart_product)
        productRV.layoutManager = GridLayoutManager(this, 2)
        productRV.adapter = productAdapter
        productRV.isNestedScrollingEnabled = false
        productRV.isFocusable = false
        loadCart()
        // 刷新商品
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_cart_product)
        // Pull-to-refresh starts again from product page 1, and load-more asks for the next page.
        // Both reload the cart rows as well, because one request returns both lists.
        refresh.setOnRefreshListener {
            pageNum = 1
            loadCart()
        }
        // 加载更多
        val msv = findViewById<LoadMoreScrollView>(R.id.loadM_cart_product)
        msv.setOnLoadMoreListener {
            pageNum += 1
            loadCart()
        }
        // 点击商品详情
        productAdapter.setOnItemClickListener { product ->
            val intent = Intent()
            // The product id goes to ProductDetailsActivity under the "ProductId" key.
            intent.putExtra("ProductId", product.id)
            startActivityWithIntent(this@CartActivity, ProductDetailsActivity::class.java, intent)
        }
        // 商品列表加入购物车
        productAdapter.onGwcClick = { product ->
            showSpecDialog(product)
        }
        // Minus is refused at quantity 1, so this button never makes changeNum send less than 1.
        // For example, num 1 shows a toast and num 2 sends 1.
        cartAdapter.onJianClick = { car ->
            if (car.num == 1) {
                showShortToast(this@CartActivity, "最少购买1件哦！")
            } else {
                changeNum(car, "jian")
            }
        }
        cartAdapter.onJiaClick = { car ->
            changeNum(car, "jia")
        }
        // Runs after a row's checkbox click and recomputes from scratch over a copy of cartList.
        // It sums every selected row and checks the select-all box only when the selected count
        // equals the row count. For example, 2 of 3 selected rows leave it unchecked.
        cartAdapter.onCbClick = { car ->
            var checkNum = 0
            var allPrice = BigDecimal("0.00")
            val arr = ArrayList<CarBean>()
            arr.addAll(cartList)
            for (item in arr) {
                if (item.isSelected) {
                    // A row's subtotal is price times quantity, e.g. price 12.5 and num 3 give
                    // 37.50. Subtotals are summed exactly, as BigDecimal, for display.
                    val number =
                        DecimalUtil.multiply(item.price.toString(), item.num.toString(), 2)
                    // The running total starts at 0.00, so with nothing selected the label reads
                    // "0.00". Selected rows of 12.5×3 and 8×2 give 37.50 + 16.00 = 53.50.
                    allPrice = allPrice + BigDecimal(number)
                    checkNum += 1
                }
            }
            val  cv_cart_allNum= findViewById<CheckBox>(R.id.cv_cart_allNum)
            if (checkNum == arr.size) {
                cv_cart_allNum.isChecked = true
            } else {
                cv_cart_allNum.isChecked = false
            }
            val tv_cart_allPrice = findViewById<TextView>(R.id.tv_cart_allPrice)
            tv_cart_allPrice.text = allPrice.toString()
        }
        // 全选
        findViewById<LinearLayout>(R.id.lin_cart_allNum).setOnClickListener {
            // With an empty cart the click does nothing at all.
            if (cartList.size > 0) {
                val cb = findViewById<CheckBox>(R.id.cv_cart_allNum)
                var allPrice = BigDecimal("0.00")
                // Toggles from the box's current state. Unchecking clears every row and leaves the
                // total at 0.00. Checking selects every row and sums all of them.
                if (cb.isChecked) {
                    cb.isChecked = false
                    for (car in cartList) {
                        car.isSelected = false
                    }
                } else {
                    for (car in cartList) {
                        car.isSelected = true
                        val number =
                            DecimalUtil.multiply(car.price.toString(), car.num.toString(), 2)
                        allPrice = allPrice + BigDecimal(number)
                    }
                    cb.isChecked = true
                }
                // The adapter gets the same list back, so the rows redraw their boxes from
                // isSelected.
                cartAdapter.setItems(cartList)
                val tv_cart_allPrice = findViewById<TextView>(R.id.tv_cart_allPrice)
                tv_cart_allPrice.text = allPrice.toString()
            }
        }
        // 结算
        findViewById<TextView>(R.id.tv_cart_buy).setOnClickListener {
            // Collects the selected rows; if there are none, only a toast is shown.
            var checkCarList = ArrayList<CarBean>()
            for (car in cartList) {
                if (car.isSelected) {
                    checkCarList.add(car)
                }
            }
            if (checkCarList.size > 0) {
                val tv_cart_del = findViewById<TextView>(R.id.tv_cart_del)
                // renderCart's listener sets this label. "编辑" means normal mode, so the button
                // checks out; otherwise the button reads "删除" and deletes the selected rows.
                if (tv_cart_del.text == "编辑") {
                    // Each selected row becomes one PlaceOrderBean with ids and price as strings,
                    // a null title or picture as an empty string, and the current shop id. The
                    // list goes to OrderSettlementActivity as a parcelable extra under "list".
                    val list = ArrayList<PlaceOrderBean>()
                    for (car in checkCarList) {
                        list.add(
                            PlaceOrderBean(
                                car.proid.toString(),
                                car.num,
                                car.pro_title.orEmpty(),
                                car.pro_pic.orEmpty(),
                                car.guige_name,
                                car.price.toString(),
                                car.guigeid.toString(),
                                getShopId(this)
                            )
                        )
                    }
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("list", list)
                    startActivityWithIntent(
                        this@CartActivity,
                        OrderSettlementActivity::class.java,
                        intent
                    )
                } else {
                    // Only the "确认" action, placed on the negative button, deletes; "取消" on the
                    // neutral button just closes the dialog.
                    android.app.AlertDialog.Builder(this@CartActivity)
                        .setTitle("提示")
                        .setMessage("是否删除商品?")
                        .setNegativeButton(
                            "确认"
                        ) { dialogInterface, i ->
                            var carIds = ""
                            // Joins car_id values with commas, so ids 5, 9 and 12 give "5,9,12".
                            // The result is sent as a single car_id parameter.
                            for (car in checkCarList) {
                                if (carIds == "") {
                                    carIds = car.car_id.toString()
                                } else {
                                    carIds += "," + car.car_id
                                }
                            }
                            deleteCartItems(carIds)
                        }
                        .setNeutralButton("取消") { _, _ -> }
                        .show()
                }
            } else {
                showShortToast(this@CartActivity, "您还没有选择商品哦")
            }
        }
    }

    /**
     * Each time the activity restarts, both lists reload from product page 1.
     */
    override fun onRestart() {
        super.onRestart()
        pageNum = 1
        loadCart()
    }
    /**
     * Fetches cart rows and one page of products for the current token and shop in a single "car"
     * request. Code 200 goes to renderCart. Any other code, or a failure, only shows the message
     * and leaves the screen as it was.
     */
    private fun loadCart() {
        val dialog = showProgressDialog(this)
        val param = HashMap<String, Any?>()
        param["token"] = getToken()
        param["dianpuid"] = getShopId(this)
        param["page"] = pageNum.toString()
        ApiClient.getInstance().request("car", param)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object :ApiCallback<BaseResultBean<CarlistBean>>(this,dialog){
                override fun onSubscribed(d: Disposable) {
                    // The subscription is kept in the activity's disposables.
                    disposables.add(d)
                }
                override fun onFailure(message: String) {
                    showShortToast(this@CartActivity,message)
                }

                override fun onSuccess(bean: BaseResultBean<CarlistBean>) {
                    AppLog.debug(bean.toString())
                    if (bean.code == 200) {
                        renderCart(bean.data)
                    } else {
                        showShortToast(this@CartActivity,bean.msg)
                    }
                }
            })
    }


    /**
     * 渲染购物车列表与商品列表
     */
    private fun renderCart(data: CarlistBean) {
        // 购物车列表
        val newcarList = data.carlist.orEmpty()
        // Carries selection over: a new row is marked selected when a previously selected row had
        // the same car_id. A quantity change or reload therefore keeps the shopper's choice, and
        // rows no longer returned simply drop out.
        for (item in cartList) {
            if (item.isSelected) {
                for (newItem in newcarList) {
                    if (item.car_id == newItem.car_id) {
                        newItem.isSelected = true
                    }
                }
            }
        }
        // The old rows are replaced only after the carry-over, because the carry-over reads their
        // selections.
        cartList.clear()
        cartList.addAll(newcarList)
        cartAdapter.setItems(cartList)
        // The data area and bottom bar appear only when the cart has rows; otherwise the empty
        // view is shown instead.
        if (cartList.size > 0) {
            val tv_cart_shopName = findViewById<TextView>(R.id.tv_cart_shopName)
            tv_cart_shopName.text = getShopName(this)
            findViewById<LinearLayout>(R.id.lin_cart_data).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lin_cart_bottom).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lin_cart_noData).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.lin_cart_data).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_cart_bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_cart_noData).visibility = View.VISIBLE
        }
        // This is the same sum-and-count as the row checkbox handler. It runs after every load, so
        // the total and select-all box always match the rows just received.
        if (cartList.size > 0) {
            var checkNum = 0
            var allPrice = BigDecimal("0.00")
            for (item in cartList) {
                if (item.isSelected) {
                    val number =
                        DecimalUtil.multiply(item.price.toString(), item.num.toString(), 2)
                    allPrice += BigDecimal(number)
                    checkNum += 1
                }
            }
            val tv_cart_allPrice = findViewById<TextView>(R.id.tv_cart_allPrice)
            tv_cart_allPrice.text = allPrice.toString()
            val cb = findViewById<CheckBox>(R.id.cv_cart_allNum)
            if (checkNum == cartList.size) {
                cb.isChecked = true
            } else {
                cb.isChecked = false
            }
        } else {
            // On an empty cart the totals, the edit label and the buy label are reset, so a later
            // non-empty load starts in checkout mode.
            findViewById<CheckBox>(R.id.cv_cart_allNum).isChecked = false
            findViewById<TextView>(R.id.tv_cart_allPrice).text = "0.0"
            findViewById<TextView>(R.id.tv_cart_del).text = "编辑"
            findViewById<TextView>(R.id.tv_cart_buy).text = "结算"
            findViewById<TextView>(R.id.tv_cart_allPrice).visibility = View.VISIBLE
        }
        // 编辑购物车
        findViewById<TextView>(R.id.tv_cart_del).setOnClickListener {
            val tv_cart_del = findViewById<TextView>(R.id.tv_cart_del)

            if (tv_cart_del.text == "编辑") {
                tv_cart_del.text  = "完成"
                findViewById<TextView>(R.id.tv_cart_buy).text = "删除"
                findViewById<TextView>(R.id.tv_cart_allPrice).visibility = View.GONE
            } else {
                tv_cart_del.text = "编辑"
                findViewById<TextView>(R.id.tv_cart_buy).text = "结算"
                findViewById<TextView>(R.id.tv_cart_allPrice).visibility = View.VISIBLE
            }
        }
        // 渲染商品列表
        updateListData(
            pageNum,
            findViewById<SwipeRefreshLayout>(R.id.refresh_cart_product),
            findViewById<View>(R.id.rel_cart_product_noData),
            data.product.orEmpty(),
            productList,
            productAdapter,
            loadMoreView = findViewById<LoadMoreScrollView>(R.id.loadM_cart_product)
        )
    }

    /**
     * 加减购物车商品
     */
    private fun changeNum(car: CarBean, lei: String) {
        val dialog = showProgressDialog(this)
        val param = HashMap<String, Any?>()
        param["token"] = getToken()
        param["car_id"] = car.car_id.toString()
        // Sends the new absolute quantity, not a delta: "jia" on num 3 sends 4, and any other
        // value sends num − 1. On code 200 the whole cart reloads, so the row and total come from
        // the server rather than a local edit.
        if (lei == "jia") {
            param["num"] = (car.num + 1).toString()
        } else {
            param["num"] = (car.num - 1).toString()
        }
        ApiClient.getInstance().request("car", "caredit", param)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object :ApiCallback<BaseResultBean<String>>(this,dialog){
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure(message: String) {
                    showShortToast(this@CartActivity,message)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    if (bean.code == 200) {
                        loadCart()
                    } else {
                        showShortToast(this@CartActivity,bean.msg)
                    }
                }
            })
    }

    /**
     * 删除购物车商品
     */
    private fun deleteCartItems(carIds: String) {
        val dialog = showProgressDialog(this)
        val param = HashMap<String, Any?>()
        param["token"] = getToken()
        // carIds is the comma-joined string built by the checkout button's delete path.
        param["car_id"] = carIds
        ApiClient.getInstance().request("car", "cardel", param)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object :ApiCallback<BaseResultBean<String>>(this,dialog){
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure(message: String) {
                    showShortToast(this@CartActivity,message)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    // On success the server message is shown and the cart reloads, which also
                    // drops the deleted rows from any carried-over selection.
                    if (bean.code == 200) {
                        showShortToast(this@CartActivity,bean.msg)
                        loadCart()
                    } else {
                        showShortToast(this@CartActivity,bean.msg)
                    }
                }
            })
    }

    /**
     * One spec adapter is shared by every spec dialog this activity opens, so showSpecDialog
     * resets its items and selection each time.
     */
    private val specAdapterLazy by lazy  { ProductDetailsDailogAdapter(R.layout.item_product_details_dailog) }//规格
    private val specAdapter get() = specAdapterLazy

    /**
     * 显示规格dialog
     */
    private fun showSpecDialog(SPUmodel: ProductBean) {
        // The dialog is anchored to the bottom, uses the app theme and picker animation, and
        // closes on an outside tap.
        val alertDialog = AlertDialog.Builder(this, R.style.AppTheme).create()
        val view = View.inflate(this, R.layout.dialog_product_details, null)
        val window = alertDialog.window
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimationPicker)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
        // After showing, the inflated view becomes the window content. The window is then set to
        // full width and content height, dimming what lies behind at 0.5.
        window.setContentView(view)
        val wl = window.attributes
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        wl.dimAmount = 0.5f
        window.attributes = wl
        //展示规格
        view.findViewById<RecyclerView>(R.id.rv_dialog_product_details).layoutManager =
            GridLayoutManager(this, 3)
        view.findViewById<RecyclerView>(R.id.rv_dialog_product_details).adapter = specAdapter
        // Items are set, then the selection is cleared to null. This drops any spec left selected
        // by an earlier dialog before a preselected spec is applied below.
        specAdapter.setRecyclerView(view.findViewById(R.id.rv_dialog_product_details))
        specAdapter.setItems(SPUmodel.guige.orEmpty())
        specAdapter.setSelectedSpec(null)
        val img_dialog_pro_img = view.findViewById<ImageView>(R.id.img_dialog_product_details_img)
        ImageLoader.loadImage(
            img_dialog_pro_img,
            SPUmodel.pro_pic
        )
        val tv_dialog_product_details_price =
            view.findViewById<TextView>(R.id.tv_dialog_product_details_price)
        // Price and stock start from the product-level values; a preselected spec overrides them
        // below.
        tv_dialog_product_details_price.text = "￥" + SPUmodel.pro_price
        // 设置默认库存
        val tv_dialog_product_details_kucun =
            view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun)
        tv_dialog_product_details_kucun.text = "库存：" + SPUmodel.pro_kucun + "件"
        // A spec flagged isSelected is passed to setSelectedSpec and replaces price and stock with
        // its own values, unless those are null or empty. It also fills the "已选" label. If several
        // specs are flagged, the labels show the last one.
        for (guige in SPUmodel.guige.orEmpty()) {
            if (guige.isSelected) {
                specAdapter.setSelectedSpec(guige)
                val tv_dialog_product_details_price =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price)
                if (guige.skuprice.isNullOrEmpty()) {
                    tv_dialog_product_details_price.text = "￥" + SPUmodel.pro_price
                } else {
                    tv_dialog_product_details_price.text = "￥" + guige.skuprice
                }
                // 设置默认库存
                if (guige.skukucun.isNullOrEmpty()) {
                    tv_dialog_product_details_kucun.text =
                        "库存：" + SPUmodel.pro_kucun + "件"
                } else {
                    tv_dialog_product_details_kucun.text = "库存：" + guige.skukucun + "件"
                }
                val tv_dialog_product_details_guige =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_guige)
                tv_dialog_product_details_guige.text = "已选：" + guige.skuname
            }
        }
        // The quantity is local to this dialog and starts at 1 each time it opens. Minus stops at
        // 1: from 2 it goes to 1, and from 1 it stays at 1.
        var productNum = 1
        // 数量减
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jian)
            .setOnClickListener(View.OnClickListener {
                if (productNum > 1) {
                    productNum -= 1
                } else {
                    productNum = 1
                }
                val tv_dialog_product_details_num =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_num)
                tv_dialog_product_details_num.text = productNum.toString()
            })
        // 数量加
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jia)
            .setOnClickListener(View.OnClickListener {
                productNum += 1
                val tv_dialog_product_details_num =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_num)
                tv_dialog_product_details_num.text = productNum.toString()
            })
        // 选中规格
        specAdapter.setOnItemClickListener { guige ->
            if (guige.skuprice.isNullOrEmpty()) {
                val tv_dialog_product_details_price =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price)
                tv_dialog_product_details_price.text = "￥" + SPUmodel.pro_price
            } else {
                val tv_dialog_product_details_price =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price)
                tv_dialog_product_details_price.text = "￥" + guige.skuprice
            }
            // 切换库存
            if (guige.skukucun.isNullOrEmpty()) {
                val tv_dialog_product_details_kucun =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun)
                tv_dialog_product_details_kucun.text = "库存：" + SPUmodel.pro_kucun + "件"
            } else {
                val tv_dialog_product_details_kucun =
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun)
                tv_dialog_product_details_kucun.text = "库存：" + guige.skukucun + "件"
            }
            val tv_dialog_product_details_guige =
                view.findViewById<TextView>(R.id.tv_dialog_product_details_guige)
            tv_dialog_product_details_guige.text = "已选：" + guige.skuname
        }
        // 关闭弹窗
        view.findViewById<ImageView>(R.id.img_dialog_product_details_x)
            .setOnClickListener { alertDialog.dismiss() }
        // 加入购物车
        view.findViewById<TextView>(R.id.tv_dialog_product_details_gwc)
            .setOnClickListener(View.OnClickListener {
                // A spec must be selected first. A logged-out shopper gets a toast and
                // LoginActivity. A logged-in shopper reaches addToCart only when the spec has a
                // skulistid. Either way the dialog closes, even when nothing was sent.
                val currentSpec = specAdapter.getSelectedSpec()
                if (currentSpec != null) {
                    if (isLogin()) {
                        val guigeid = currentSpec.skulistid
                        if (guigeid!=null) {
                            addToCart(SPUmodel, currentSpec, productNum)
                        }
                    } else {
                        showShortToast(this@CartActivity,"该功能需登录使用哦！")
                        startActivityWithIntent(this@CartActivity, LoginActivity::class.java)
                    }
                    alertDialog.dismiss()
                } else {
                    showShortToast(this@CartActivity,"还未选择规格哦！")
                }
            })
        // 立即购买
        view.findViewById<TextView>(R.id.tv_dialog_product_details_buy).visibility = View.GONE
    }

    /**
     * 加入购物车
     * @param product 商品信息
     * @param spec 规格
     * @param num 数量
     */
    private fun addToCart(product: ProductBean, spec: Guige, num: Int) {
        val dialog = showProgressDialog(this)
        val param = HashMap<String, Any?>()
        // Posts the product id, spec id, chosen quantity and unit price to "caradd", with the
        // current shop id as merchant. A quantity of 2, for example, is sent as num "2".
        param["token"] = getToken()
        param["merchant"] = getShopId(this)
        param["proid"] = product.id.toString()
        param["guigeid"] = spec.skulistid
        param["num"] = num.toString()
        // A spec without its own price costs the product price, as the dialog shows it.
        param["price"] = spec.priceOr(product.pro_price)
        ApiClient.getInstance().request("car", "caradd", param)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object :ApiCallback<BaseResultBean<String>>(this,dialog){
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure(message: String) {
                    showShortToast(this@CartActivity,message)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    // On a non-200 code only the server message is shown, and the lists stay as
                    // they were.
                    if (bean.code == 200) {
                        showShortToast(this@CartActivity,bean.msg)
                        // The cart list and totals show the added item.
                        pageNum = 1
                        loadCart()
                    } else {
                        showShortToast(this@CartActivity,bean.msg)
                    }
                }
            })
    }
}

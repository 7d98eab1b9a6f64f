/*
 * Shows the current shop's shopping cart above a paged grid of products, and keeps row selection,
 * the select-all box and the total price in step with the rows. A single "car" request returns
 * both the cart rows and a page of products; loadCart sends it and showCarList merges earlier
 * selections into the new rows before redrawing. Every change request (caredit, cardel, caradd)
 * calls loadCart again when it returns code 200, so the screen always shows the server's cart. The
 * text of tv_cart_del is the shared mode flag: "编辑" means checkout mode, and any other text means
 * delete mode, which the buy button reads.
 */
package com.example.jinhaigang.cart

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.MainActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.cart.adapter.CartAdapter
import com.example.jinhaigang.cart.adapter.HotListAdpter
import com.example.jinhaigang.classif.activity.OrderSettlementActivity
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseFragment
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
import com.example.jinhaigang.util.ui.loadImage
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_cart.*
import java.math.BigDecimal

class CartFragment : BaseFragment() {

    /**
     * Set to true only by initViews. setUserVisibleHint reads it so that a visibility change
     * arriving before the views exist does not touch them.
     */
    private var isPrepare = false
    /**
     * Starts as true, is cleared when the fragment becomes invisible and is set again when it
     * becomes visible. onResume reloads the cart only while it is true.
     */
    private var isLoad = true

    /**
     * Page number sent with the "car" request and passed to updateListData. Refresh, visibility,
     * resume and a successful add reset it to 1, and load-more increments it.
     */
    var page = 1
    /**
     * Rows shown by adapter. showCarList replaces the whole list, and each row's isSelected flag
     * is the selection state that the totals, checkout and delete code read.
     */
    private val mCarts = ArrayList<CarBean>()
    /**
     * Accumulated product grid handed to updateListData; lazyLoad returns early once it holds
     * anything.
     */
    private val mProducts = ArrayList<ProductBean>()

    private val adapter by lazy { CartAdapter(R.layout.item_cart) }
    private val productAdapter by lazy { HotListAdpter(R.layout.item_cart_product) }
    /**
     * One adapter instance serves every spec dialog, so each dialog resets its items and selected
     * spec before use.
     */
    private val gwcAdapter by lazy { ProductDetailsDailogAdapter(R.layout.item_product_details_dailog) }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    /**
     * Wires all listeners and sets isPrepare. Any load before this runs would find no views.
     */
    override fun initViews() {

        isPrepare = true

        //购物车
        rv_cart.layoutManager = LinearLayoutManager(activity)
        rv_cart.adapter = adapter

        adapter.setCheckBox(R.id.cb_item_cart, false)

        rv_cart.isNestedScrollingEnabled = false

        //热销榜
        rv_cart_product.layoutManager = GridLayoutManager(activity, 2)
        rv_cart_product.adapter = productAdapter

        rv_cart_product.isNestedScrollingEnabled = false
        rv_cart_product.isFocusable = false

        // Pull-to-refresh reloads page 1. Because the same request also returns the cart, the cart
        // rows are rebuilt as well.
        refresh_cart_product.setOnRefreshListener {
            page = 1
            loadCart()
        }

        // Load-more asks for the next product page. showCarList still replaces the cart rows from
        // that response.
        loadM_cart_product.setOnLoadMoreListener {
            page += 1
            loadCart()
        }

        // Opens product details, passing the product id under the "ProductId" extra.
        productAdapter.setOnItemClickListener {
            val intent = Intent()
            intent.putExtra("ProductId", it.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }


        // The cart icon on a product opens the spec dialog rather than adding at once, because
        // addToCart needs a chosen spec.
        productAdapter.onGwcClick = {
            specificationDailog(it)
        }


        // The minus button never sends a request at quantity 1. Otherwise it asks the server for
        // num − 1, so 3 becomes 2.
        adapter.onJianClick = {

            if (it.num == 1) {

                showShortToast("最少购买1件哦！")
            } else {
                updateCarNum(it, "jian")

            }

        }


        // The plus button has no upper limit here; any cap is left to the server.
        adapter.onJiaClick = {

            updateCarNum(it, "jia")

        }


        // Runs after a row checkbox changes. The totals are rebuilt from every row instead of
        // being adjusted by the one that changed.
        adapter.onCbClick = {


            // Totals the selected rows as price × num rounded to 2 places, for example 12.5 × 3
            // gives 37.50. The results are summed exactly, as BigDecimal. An empty list makes
            // ccount equal size, which checks the all box.
            val clist = ArrayList<CarBean>()

            clist.addAll(mCarts)

            var ccount = 0

            var cPrice = BigDecimal("0.00")

            for (bean in clist) {

                if (bean.isSelected) {
                    ccount++

                    val mulPrice =
                        DecimalUtil.multiply(bean.price.toString(), bean.num.toString(), 2)

                    cPrice += BigDecimal(mulPrice)
                }
            }

            cv_cart_allNum.isChecked = ccount == clist.size

            tv_cart_allPrice.text = cPrice.toString()
        }


        //全选

        lin_cart_allNum.setOnClickListener {

            // On an empty cart the select-all button does nothing.
            if (mCarts.size > 0) {

                var cPrice = BigDecimal("0.00")

                // The checkbox state decides the direction. Clearing every row leaves the total at
                // 0.00.
                if (cv_cart_allNum.isChecked) {

                    cv_cart_allNum.isChecked = false

                    for (bean in mCarts) {
                        bean.isSelected = false
                    }


                } else {

                    // Selecting all sums every row. For example, 10.00 × 2 plus 3.35 × 1 gives
                    // 20.00 + 3.35 = 23.35.
                    for (bean in mCarts) {
                        bean.isSelected = true
                        val mulPrice =
                            DecimalUtil.multiply(bean.price.toString(), bean.num.toString(), 2)

                        cPrice += BigDecimal(mulPrice)
                    }

                    cv_cart_allNum.isChecked = true

                }

                // Redraws the rows so that each checkbox reflects the flags just changed.
                adapter.setItems(mCarts)

                tv_cart_allPrice.text = cPrice.toString()
            }

        }

        // The same button checks out or deletes, depending on the mode text in tv_cart_del. Both
        // paths use only the selected rows.
        tv_cart_buy.setOnClickListener {

            val carts = ArrayList<CarBean>() //购物车列表

            for (bean in mCarts) {

                if (bean.isSelected) {
                    carts.add(bean)
                }
            }

            if (carts.size > 0) {

                if (tv_cart_del.text == "编辑") {

                    val orderList = ArrayList<PlaceOrderBean>()

                    for (bean in carts) {


                        // Builds one order line per selected row and stamps it with the current
                        // shop id. A null title or picture becomes an empty string.
                        val placeOrderBean = PlaceOrderBean(
                            bean.proid.toString(),
                            bean.num,
                            bean.pro_title.orEmpty(),
                            bean.pro_pic.orEmpty(),
                            bean.guige_name,
                            bean.price.toString(),
                            bean.guigeid.toString(),
                            getShopId()
                        )

                        orderList.add(placeOrderBean)
                    }

                    val intent = Intent()
                    // The settlement screen receives the lines as a parcelable list under "list".
                    intent.putParcelableArrayListExtra("list", orderList)
                    startActivityWithIntent(
                        OrderSettlementActivity::class.java,
                        intent
                    )

                } else {//删除

                    // Deletion runs only from the "确认" button. "取消" closes the dialog without
                    // doing anything.
                    AlertDialog.Builder(activity!!)
                        .setTitle("提示")
                        .setMessage("是否删除商品?")
                        .setNegativeButton("确认") { dialogInterface, i ->

                            var sc = ""

                            // Joins the car ids with commas and no leading comma, so ids 4, 7 and
                            // 9 become "4,7,9". deleteCar sends the result as one parameter.
                            for (bean in carts) {
                                if (sc == "") {

                                    sc = bean.car_id.toString()

                                } else {
                                    sc = sc + "," + bean.car_id
                                }
                            }

                            deleteCar(sc)
                        }
                        .setNeutralButton("取消") { dialogInterface, i -> }.show()


                }


            } else {

                showShortToast("您还没有选择商品哦")

            }

        }

    }

    override fun lazyLoad() {
        super.lazyLoad()
        if (!isPrepare || !isLoad || mProducts.isNotEmpty()) {
            return
        }

    }


    /**
     * While isLoad holds, each resume reloads page 1, so coming back from another screen shows the
     * current cart.
     */
    override fun onResume() {
        super.onResume()

        if (isLoad) {
            page = 1
            loadCart()
        }
    }


    /**
     * Sends token, shop id and page. The progress dialog goes to both LoadingTransformer and the
     * callback, and the subscription is added to the fragment's disposables. Only code 200 reaches
     * showCarList; any other code shows the server message.
     */
    private fun loadCart() {

        val dialog = showProgressDialog()
        val params = HashMap<String, String?>()
        params["token"] = getToken()
        params["dianpuid"] = getShopId()
        params["page"] = page.toString()

        ApiClient.getInstance()
            .request("car", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<CarlistBean>>(activity, dialog) {
                override fun onSubscribed(
                    d: Disposable
                ) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<CarlistBean>) {

                    AppLog.debug(bean.toString())

                    if (bean.code == 200) {
                        showCarList(bean.data)
                    } else {
                        showShortToast(bean.msg)
                    }
                }
            })


    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Loads on becoming visible, but only after initViews, because the views do not exist
        // before it.
        if (userVisibleHint) {

            // Before initViews, becoming visible changes nothing, and onResume does the first load
            // instead.
            if (isPrepare) {

                isLoad = true
                page = 1
                loadCart()
            }

        } else {
            // While hidden, onResume skips reloading.
            isLoad = false
        }


    }

    /**
     * Applies one "car" response: it merges the selection, swaps the rows, shows or hides the cart
     * area, recomputes totals, rebinds the mode toggle, then passes the products on.
     */
    private fun showCarList(data: CarlistBean) {

        // When not logged in, the cart area is hidden and the empty view is shown. The product
        // grid below is still filled.
        if (isLogin()) {

            val carlist = data.carlist.orEmpty()

            // keep the selection of items that are still in the refreshed cart
            for (bean in mCarts) {

                // Carries the selection over by car_id. If row 5 was selected and the new list
                // still contains car_id 5, it stays selected; rows the server dropped are simply
                // lost.
                for (cBean in carlist) {

                    if (bean.isSelected && bean.car_id == cBean.car_id) {

                        cBean.isSelected = true

                    }
                }

            }


            // Replaces the rows only after the merge, because the merge reads the old list.
            mCarts.clear()
            mCarts.addAll(carlist)

            adapter.setItems(mCarts)


            // The shop name, cart area and bottom bar show only when there is at least one row.
            if (mCarts.size > 0) {
                tv_cart_shopName.text = getShopName()

                lin_cart_data.visibility = View.VISIBLE
                lin_cart_bottom.visibility = View.VISIBLE
                lin_cart_noData.visibility = View.GONE
            } else {
                lin_cart_data.visibility = View.GONE
                lin_cart_bottom.visibility = View.GONE
                lin_cart_noData.visibility = View.VISIBLE
            }


            // Recomputes the total from the merged selection. For example, if only a 12.5 × 2 row
            // is kept selected, the total is 25.00 and the select-all box stays clear unless every
            // row is selected.
            if (mCarts.size > 0) {


                var count = 0 //选中个数

                var price = BigDecimal("0.00")

                for (bean in mCarts) {

                    if (bean.isSelected) {

                        count++

                        val mulPrice =
                            DecimalUtil.multiply(bean.price.toString(), bean.num.toString(), 2)
                        price += BigDecimal(mulPrice)
                    }
                }

                tv_cart_allPrice.text = price.toString()


                cv_cart_allNum.isChecked = count == mCarts.size


            } else {

                cv_cart_allNum.isChecked = false
                // With no rows, the total reads "0.0" and the select-all box is cleared.
                tv_cart_allPrice.text = "0.0"
                // An emptied cart leaves delete mode, so the next rows start in checkout mode.
                tv_cart_del.text = "编辑"
                tv_cart_buy.text = "结算"
                tv_cart_allPrice.visibility = View.VISIBLE
            }

            // Rebound on every logged-in load. setOnClickListener replaces the earlier listener,
            // so only one toggle is active. Entering delete mode relabels buy as "删除" and hides
            // the total; leaving it restores "结算" and the total.
            tv_cart_del.setOnClickListener {

                if (tv_cart_del.text == "编辑") {

                    tv_cart_del.text = "完成"
                    tv_cart_buy.text = "删除"


                    tv_cart_allPrice.visibility = View.GONE

                } else {

                    tv_cart_del.text = "编辑"
                    tv_cart_buy.text = "结算"

                    tv_cart_allPrice.visibility = View.VISIBLE

                }


            }


        } else {

            lin_cart_data.visibility = View.GONE
            lin_cart_bottom.visibility = View.GONE
            lin_cart_noData.visibility = View.VISIBLE

        }


        // Runs whether or not the user is logged in, with the current page, the refresh and
        // load-more views, the empty view and the shared product list.
        updateListData(
            page,
            refresh_cart_product,
            rel_cart_product_noData,
            data.product.orEmpty(),
            mProducts,
            productAdapter,
            false,
            loadM_cart_product
        )
    }


    //修改购物车数量

    private fun updateCarNum(bean: CarBean, jia: String) {
        // Sends the new absolute quantity, not a step: num 4 with "jia" sends 5. On code 200 the
        // cart is reloaded, so the row count and totals come back from the server.
        val dialog = showProgressDialog()
        val params = HashMap<String, String?>()
        params["token"] = getToken()

        params["car_id"] = bean.car_id.toString()

        if (jia == "jia") {
            params["num"] = (bean.num!!.plus(1)).toString()
        } else {

            params["num"] = (bean.num!!.minus(1)).toString()
        }

        ApiClient.getInstance()
            .request("car", "caredit", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(activity, dialog) {
                override fun onSubscribed(
                    d: Disposable
                ) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {

                    AppLog.debug(bean.toString())

                    if (bean.code == 200) {
                        loadCart()
                    } else {
                        showShortToast(bean.msg)
                    }
                }
            })


    }


    //删除购物车

    private fun deleteCar(id: String) {

        // id may hold several car ids joined by commas. On success it reloads the cart and
        // refreshes the badge on the host activity, which must be a MainActivity or the cast
        // throws.
        val dialog = showProgressDialog()

        val params = HashMap<String, String?>()
        params["token"] = getToken()

        params["car_id"] = id

        ApiClient.getInstance()
            .request("car", "cardel", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(activity, dialog) {
                override fun onSubscribed(
                    d: Disposable
                ) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {

                    AppLog.debug(bean.toString())

                    if (bean.code == 200) {

                        showShortToast(bean.msg)

                        loadCart()

                        (activity as MainActivity).refreshCartCount()

                    } else {
                        showShortToast(bean.msg)
                    }
                }
            })
    }

    //商品规格
    private fun specificationDailog(data: ProductBean) {

        // Quantity for this dialog only. It starts at 1, the minus button never takes it below 1,
        // and it is passed to addToCart.
        var jgnum = 1

        val builder = AlertDialog.Builder(activity!!, R.style.AppTheme)
        val mSpeciDialog = builder.create()

        val view = View.inflate(activity!!, R.layout.dialog_product_details, null)
        val dialogWindow = mSpeciDialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM) //显示的位置
        dialogWindow.setWindowAnimations(R.style.AnimationPicker) //设置动画
        mSpeciDialog.setCanceledOnTouchOutside(true) //设置点击Dialog外部任意区域关闭Dialog
        // The dialog is shown before the custom view is set on its window, so the view replaces
        // the layout the dialog installs when shown.
        mSpeciDialog.show()
        dialogWindow.setContentView(view)

        val lp = dialogWindow.attributes

        // Makes the bottom sheet full width and as tall as its content, with the content behind
        // dimmed to half.
        lp!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.5f

        dialogWindow.attributes = lp

        val rv_dialog_product_details = view.findViewById(R.id.rv_dialog_product_details) as RecyclerView
        rv_dialog_product_details.layoutManager = FlexboxLayoutManager(activity!!)
        rv_dialog_product_details.adapter = gwcAdapter

        gwcAdapter.setRecyclerView(view.findViewById(R.id.rv_dialog_product_details))

        // Loads this product's specs and clears any selection left from an earlier dialog before
        // the preselected spec is applied.
        gwcAdapter.setItems(data.guige)
        gwcAdapter.setSelectedSpec(null)


        view.findViewById<ImageView>(R.id.img_dialog_product_details_img).loadImage(data.pro_pic)
        view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + data.pro_price
        view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + data.pro_kucun + "件"


        // A spec already marked selected is preselected. Its own price and stock replace the
        // product's unless they are null or empty. If several are marked, the last one's texts
        // remain.
        for (spec in data.guige) {

            if (spec.isSelected) {
                gwcAdapter.setSelectedSpec(spec)

                if (spec.skuprice.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + data.pro_price
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + spec.skuprice
                }

                if (spec.skukucun.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + data.pro_kucun + "件"
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + spec.skukucun + "件"
                }


                view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：" + spec.skuname
            }
        }

        //减
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jian).setOnClickListener {

            jgnum = if (jgnum > 1) jgnum - 1 else 1

            view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = jgnum.toString()


        }

        //加
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jia).setOnClickListener {

            jgnum += 1

            view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = jgnum.toString()
        }

        //选择规格
        gwcAdapter.setOnItemClickListener {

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

            view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：" + it.skuname

        }

        view.findViewById<ImageView>(R.id.img_dialog_product_details_x).setOnClickListener {
            mSpeciDialog.dismiss()
        }


        // Adding requires a chosen spec. A logged-out user is sent to login, and a spec without
        // skulistid adds nothing. The dialog closes in every case except a missing spec.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_gwc).setOnClickListener {

            val guige = gwcAdapter.getSelectedSpec()

            if (guige != null) {

                if (isLogin()) {

                    if (guige.skulistid != null) {

                        addToCart(data, guige, jgnum)
                    }

                } else {
                    showShortToast("该功能需登录使用哦！")

                    startActivityWithIntent(LoginActivity::class.java)
                }

                mSpeciDialog.dismiss()
            } else {
                showShortToast("还未选择规格哦！")
            }

        }

        // The buy-now button is hidden, so this dialog can only add to the cart.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_buy).visibility = View.GONE
    }


    //添加购物车

    private fun addToCart(bean: ProductBean, guige: Guige, num: Int) {

        // Sends the shop as "merchant" with product id, spec id, quantity and price to caradd.
        val dialog = showProgressDialog()

        val params = HashMap<String, String?>()
        params["token"] = getToken()

        params["merchant"] = getShopId()
        params["proid"] = bean.id.toString()
        params["guigeid"] = guige.skulistid

        params["num"] = num.toString()
        // A spec without its own price costs the product price, as the dialog shows it.
        params["price"] = guige.priceOr(bean.pro_price)

        ApiClient.getInstance()
            .request("car", "caradd", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(activity!!, dialog) {

                override fun onSubscribed(
                    d: Disposable
                ) {
                    disposables.add(d)
                }


                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {

                    AppLog.debug(bean.toString())

                    // On code 200 it also refreshes the badge on the host activity, which must be
                    // a MainActivity for the cast to succeed.
                    if (bean.code == 200) {

                        showShortToast(bean.msg)

                        // The cart list, totals and badge show the added item.
                        page = 1
                        loadCart()
                        (activity as MainActivity).refreshCartCount()

                    } else {
                        showShortToast(bean.msg)
                    }


                }


            })


    }

}

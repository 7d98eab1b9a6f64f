/*
 * Shows one product's details. initData reads the ProductId extra, wires the header and footer
 * clicks, and calls loadProductData. A successful "prodata" response goes to bindDetails, which
 * fills the banner, texts, cart badge, collect icon and embedded detail WebView. bindDetails also
 * hooks the spec, buy and cart buttons to specificationDailog, a bottom dialog where a Guige is
 * picked through the shared adapter with a quantity, then sent to addToCart or to
 * OrderSettlementActivity as one PlaceOrderBean. collectState is the flag shared by bindDetails,
 * addCollect and removeCollect, and onRestart reloads everything when the user comes back.
 */
package com.example.jinhaigang.classif.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.cart.activity.CartActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.model.ProdataBean
import com.example.jinhaigang.model.ProductDetailsBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.activity.EvaluationActivity
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.ImageLoader
import com.example.jinhaigang.util.ui.ScreenUtil
import com.example.jinhaigang.util.ui.SlideImage
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_product_details.*

class ProductDetailsActivity : BaseActivity() {

    // Collect flag kept as a string: "0" means not collected and any other value counts as
    // collected. It starts from the server's is_collect and is flipped only after an add or remove
    // request returns code 200.
    var collectState = "0"
    // Set once from the ProductId extra in initData and sent in every request, the detail page
    // address and the evaluation intent. The private setter keeps code outside this class from
    // changing it.
    var productId = ""
        private set

    // Lazy because the synthetic view references only resolve after setContentView, so an eager
    // initializer would run too early. It is first touched by loadBanner once product data has
    // arrived.
    private val slideImage by lazy {
        SlideImage(
            vp_product_details,
            this,
            lin_vp_product_details
        )
    }

    // Builds one center-cropped ImageView per banner url. A null or empty list yields a single
    // default image instead, so the slider always gets at least one page. It runs on every
    // successful load, onRestart reloads included, and hands the slider a fresh list each time.
    private fun loadBanner(imgUrls: List<String>?) {

        val imageViews :MutableList<ImageView> = mutableListOf()

        if (imgUrls != null && imgUrls.isNotEmpty()) {
            for (imgUrl in imgUrls){
                val mImageView = ImageView(this@ProductDetailsActivity)

                ImageLoader.loadWithDefaults(mImageView,imgUrl)

                mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageViews.add(mImageView)
            }
        } else {
            val mImageView = ImageView(this@ProductDetailsActivity)

            //设置图片
            mImageView.setImageResource(R.drawable.default_img)
            mImageView.scaleType = ImageView.ScaleType.CENTER_CROP

            imageViews.add(mImageView)
        }

        //此方法设置轮播图片资源
        slideImage.setImages(imageViews)
        //此方法设置dot标志的资源
        slideImage.setDots(R.drawable.dot_select, R.drawable.dot_unselect)
        //此方法设置轮播图片点击事件
        slideImage.setItemOnClick {}
    }


    // The back key first walks back through the detail WebView's history. Only when that page has
    // nothing to go back to does the key reach the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_product_details.canGoBack()) {
                web_product_details.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Runs when the activity returns to the front, for example after the login, cart or settlement
    // screens, so collect state and cart count are fetched again.
    override fun onRestart() {
        super.onRestart()

        loadProductData()
    }

    // The page address is built from productId alone, so productId must already be set.
    // bindDetails calls this after each successful load, so every reload also reloads the page.
    private fun loadDetailWebView(url: String) {
        val webSettings = web_product_details.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and newer, an https page may not pull http subresources. Older versions
            // keep the WebView default.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Wide viewport plus overview mode lays the page out at its own width, then zooms out to
        // fit the screen.
        webSettings.useWideViewPort = true
        webSettings.setLoadWithOverviewMode(true)
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        //缩放操作
        webSettings.setBuiltInZoomControls(false)// 设置出现缩放工具 是否显示缩放按钮，默认false
        webSettings.setDisplayZoomControls(false)//是否显示缩放按钮
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)//不使用缓存,只从网络获取数据.
        webSettings.setAllowFileAccess(false)//不可访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true) //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true)//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8")//设置编码格式
        webSettings.domStorageEnabled = true//启用DOM存储
        webSettings.databaseEnabled = true//启用数据库存储
        webSettings.setAppCacheEnabled(true) //启用缓存
        // Link clicks go through DetailWebViewClient, which keeps navigation to https pages on the
        // same host.
        web_product_details.webViewClient = DetailWebViewClient()
        web_product_details.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        web_product_details.loadUrl("https://shop.example/api/product/prodata_h5?id=$productId")

        val webSet = web_product_details.settings
        webSet.javaScriptEnabled = true
        web_product_details.webChromeClient = WebChromeClient()
    }

    // Only inflates the layout. View wiring and the first data load live in initData.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
    }

    // Wires static clicks and starts the first load. Buttons that need product data are wired
    // later in bindDetails.
    override fun initData() {
        img_head_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        tv_head_title.text = "详情"

        // The starting intent must carry ProductId. A missing extra gives null, which cannot be
        // stored in this non-null property, so the assignment fails at runtime.
        productId = intent.getStringExtra("ProductId")

        loadProductData()

        //添加删除线
        tv_product_details_noprice.paint.flags = tv_product_details_noprice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        //获取商户名称
        tv_product_details_shopNames.text = "由" + getShopName() + "发货,并提供售后服务"

        // Makes the banner container square and as wide as the screen. On a 1080 px wide screen it
        // becomes 1080 × 1080.
        val params = rel_vp_product_details.layoutParams
        params.width = ScreenUtil.getScreenWidth(this@ProductDetailsActivity)
        params.height = ScreenUtil.getScreenWidth(this@ProductDetailsActivity)
        rel_vp_product_details.layoutParams = params

        rel_product_details_gwc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityWithIntent(
                    CartActivity::class.java
                )
            }

        })

        // Hands the same product id to EvaluationActivity through the intent extra.
        tv_product_details_pinglu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var intent = Intent()
                intent.putExtra("ProductId", productId)
                startActivityWithIntent(
                    EvaluationActivity::class.java, intent
                )
            }

        })

        //查看运费、售后服务
        tv_product_details_yunfei.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                showServiceDialog()
            }

        })
    }

    // Opens a full-width bottom dialog holding the shipping and after-sales page. show() comes
    // before setContentView because AlertDialog installs its own content when first shown, which
    // would replace a view set earlier.
    private fun showServiceDialog() {
        val dialog = AlertDialog.Builder(this, R.style.AppTheme)
            .create()
        val window: Window
        val view = View.inflate(this, R.layout.dialog_fuwu, null)
        // 得到对话框的窗口．
        window = dialog.window!!
        // 设置对话框的大小
        window.apply {

            //设置位置
            setGravity(Gravity.BOTTOM)
            //设置动画
            setWindowAnimations(R.style.AnimationPicker)
            //设置点击外部取消
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            //设置内容
            setContentView(view)
            //处理其它属性
            val lp = attributes
            // Full width, height fitted to the content, and the screen behind dimmed to half.
            // Assigning attributes back is what makes the window apply them.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.5f
            //应用lp属性
            attributes = lp
        }

        // The close icon only dismisses the dialog. Touching outside it does the same.
        view.findViewById<ImageView>(R.id.img_dialog_fuwu).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                dialog.dismiss()
            }

        })

        val webView = view.findViewById<WebView>(R.id.webV_dialog_fuwu)

        // The WebView is loaded after the dialog is on screen, and a fresh one comes with each
        // opening.
        configureWebView(webView)
    }

    // Applies the same settings as the detail WebView, but loads a fixed service page that carries
    // no product id and routes links through ServiceWebViewClient.
    private fun configureWebView(webView: WebView) {
        val webSettings = webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.useWideViewPort = true
        webSettings.setLoadWithOverviewMode(true)
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        //缩放操作
        webSettings.setBuiltInZoomControls(false)// 设置出现缩放工具 是否显示缩放按钮，默认false
        webSettings.setDisplayZoomControls(false)//是否显示缩放按钮
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)//不使用缓存,只从网络获取数据.
        webSettings.setAllowFileAccess(false)//不可访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true) //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true)//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8")//设置编码格式
        webSettings.domStorageEnabled = true//启用DOM存储
        webSettings.databaseEnabled = true//启用数据库存储
        webSettings.setAppCacheEnabled(true) //启用缓存
        webView.webViewClient = ServiceWebViewClient()
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.loadUrl("https://shop.example/api/product/profuwu_h5")

        val webSet = webView.settings
        webSet.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
    }


    /**
     * 刷新/加载当前商品收藏状态
     */
    private fun loadProductData() {

        // The progress dialog goes to both LoadingTransformer and ApiCallback, which are handed it
        // for the length of the request.
        val loadingDialog = showProgressDialog()

        var map = HashMap<String, String>()
        // Sends the product id, current shop id and login token. The response includes is_collect
        // and car_num, which depend on who is asking.
        map["id"] = productId
        map["dianpuid"] = getShopId()
        map["token"] = getToken()

        ApiClient.getInstance()
            .request("product", "prodata", map)
            .compose(LoadingTransformer.create(loadingDialog))
            .subscribe(object :
                ApiCallback<BaseResultBean<ProductDetailsBean>>(
                    this@ProductDetailsActivity,
                    loadingDialog
                ) {
                override fun onSubscribed(d: Disposable) {

                    // Keeps the subscription in the activity's disposables set.
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {

                    showShortToast(msg)
                }

                override fun onSuccess(result: BaseResultBean<ProductDetailsBean>) {

                    AppLog.debug(result.toString())

                    // Only code 200 counts as success. Any other code shows the server's msg and
                    // leaves the screen as it was.
                    if (result.code == 200) {

                        bindDetails(result.data)
                    } else {

                        showShortToast(result.msg)
                    }
                }

            })
    }

    /**
     * 收藏
     */
    private fun addCollect() {

        // Marks the product as a favorite, sending the shop id as collect_type. The icon and
        // collectState change only on code 200, so a failed call leaves the old state and a later
        // tap tries adding again.
        val loadingDialog = showProgressDialog()

        var map = HashMap<String, String>()
        map["token"] = getToken()
        map["pro_id"] = productId
        map["collect_type"] = getShopId()

        ApiClient.getInstance()
            .request("Collect", "add", map)
            .compose(LoadingTransformer.create(loadingDialog))
            .subscribe(object :
                ApiCallback<BaseResultBean<String>>(
                    this@ProductDetailsActivity,
                    loadingDialog
                ) {
                override fun onSubscribed(d: Disposable) {

                    disposables.add(d)
                }

                override fun onFailure(msg: String) {

                    showShortToast(msg)
                }

                override fun onSuccess(result: BaseResultBean<String>) {

                    AppLog.debug(result.toString())

                    if (result.code == 200) {

                        collectState = "1"
                        img_product_details_sc.setImageResource(R.drawable.collect_select)
                    } else {

                        showShortToast(result.msg)
                    }
                }

            })
    }

    // Same parameters as addCollect plus api_type "1", sent to the "del" action. A success resets
    // collectState to "0" so the next tap adds again.
    private fun removeCollect() {

        val loadingDialog = showProgressDialog()

        var map = HashMap<String, String>()
        map["token"] = getToken()
        map["pro_id"] = productId
        map["collect_type"] = getShopId()
        map["api_type"] = "1"

        ApiClient.getInstance()
            .request("Collect", "del", map)
            .compose(LoadingTransformer.create(loadingDialog))
            .subscribe(object :
                ApiCallback<BaseResultBean<String>>(
                    this@ProductDetailsActivity,
                    loadingDialog
                ) {
                override fun onSubscribed(d: Disposable) {

                    disposables.add(d)
                }

                override fun onFailure(msg: String) {

                    showShortToast(msg)
                }

                override fun onSuccess(result: BaseResultBean<String>) {

                    AppLog.debug(result.toString())

                    if (result.code == 200) {

                        collectState = "0"
                        img_product_details_sc.setImageResource(R.drawable.collect_unselect)
                    } else {

                        showShortToast(result.msg)
                    }
                }

            })

    }

    // Requires prodata in the response and throws if it is null. Every call re-attaches the click
    // listeners, so they always capture the latest prodataBean.
    private fun bindDetails(data: ProductDetailsBean) {

        val prodataBean = data.prodata!!
        loadBanner(prodataBean.pro_banner)

        // A null is_collect becomes an empty string, which is not "0", so it takes the else branch
        // and shows the collected icon.
        collectState = prodataBean.is_collect.orEmpty()
        if (collectState == "0") {
            img_product_details_sc.setImageResource(R.drawable.collect_unselect)
        } else {
            img_product_details_sc.setImageResource(R.drawable.collect_select)
        }

        // The check reads collectState at click time, so it follows changes made by addCollect and
        // removeCollect after binding. Logged-out users are sent to login instead.
        rel_product_details_sc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (isLogin()) {

                    if (collectState == "0") {
                        addCollect()
                    } else {
                        removeCollect()
                    }
                } else {
                    showShortToast("该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
            }

        })

        tv_product_details_name.text = prodataBean.pro_title
        tv_product_details_xiaoliang.text = "销量：" + prodataBean.pro_sales_

        tv_product_details_pinglu.text = "商品评价（" + data.pl_num + "）"
        tv_product_details_gwcNum.text = data.car_num.toString()
        // The badge shows only for a positive count. A car_num of 3 shows "3", while 0 hides it.
        if (data.car_num > 0) {
            tv_product_details_gwcNum.visibility = View.VISIBLE
        } else {
            tv_product_details_gwcNum.visibility = View.GONE
        }

        tv_product_details_kucun.text = "库存：" + prodataBean.pro_kucun
        tv_product_details_price.text = "￥" + prodataBean.pro_price
        tv_product_details_noprice.text = "市场价￥" + prodataBean.pro_oldprice

        loadDetailWebView("")

        // The spec, buy and cart buttons all open the same spec dialog. Buying or adding to the
        // cart happens only from inside it.
        tv_product_details_guige.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                specificationDailog(prodataBean)
            }

        })

        tv_product_details_buy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                specificationDailog(prodataBean)
            }

        })

        tv_product_details_gwc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                specificationDailog(prodataBean)
            }

        })
    }

    // One adapter instance serves every spec dialog. Each opening points it at the new
    // RecyclerView and loads the product's specs again.
    private val adapter: ProductDetailsDailogAdapter by lazy {
        ProductDetailsDailogAdapter(
            R.layout.item_product_details_dailog
        )
    }
    // Builds the bottom spec dialog with the same show-then-setContentView order as the service
    // dialog. It then fills the image, price and stock, and wires the quantity, spec, close, cart
    // and buy controls.
    private fun specificationDailog(data: ProdataBean) {

        val dialog = AlertDialog.Builder(this, R.style.AppTheme)
            .create()
        val window: Window
        val view = View.inflate(this, R.layout.dialog_product_details, null)
        // 得到对话框的窗口．
        window = dialog.window!!
        // 设置对话框的大小
        window.apply {

            //设置位置
            setGravity(Gravity.BOTTOM)
            //设置动画
            setWindowAnimations(R.style.AnimationPicker)
            //设置点击外部取消
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            //设置内容
            setContentView(view)
            //处理其它属性
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.5f
            //应用lp属性
            attributes = lp
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_dialog_product_details)
        // Flexbox lets the spec items flow in rows and wrap to the next line when a row fills.
        recyclerView.layoutManager = FlexboxLayoutManager(this@ProductDetailsActivity)
        recyclerView.adapter = adapter
        adapter.setRecyclerView(recyclerView)
        // A null guige list becomes empty, so the dialog still opens with no choices.
        adapter.setItems(data.guige.orEmpty())

        //商品primary
        ImageLoader.loadImage(view.findViewById(R.id.img_dialog_product_details_img),data.pro_pic)
        view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text =
            "￥" + data.pro_price
        view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text =
            "库存：" + data.pro_kucun + "件"
        // Labels start from any spec already marked selected. If several are marked, the last one
        // wins. A missing sku price or stock falls back to the product's own value.
        for (spec in data.guige.orEmpty()){
            if (spec.isSelected){

                if (spec.skuprice.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text =
                        "￥" + data.pro_price
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text =
                        "￥" + spec.skuprice
                }
                if (spec.skukucun.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text =
                        "库存：" + data.pro_kucun + "件"
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text =
                        "库存：" + spec.skukucun + "件"
                }

                view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：" + spec.skuname
            }
        }

        // The quantity is local to this dialog and starts at 1 on every opening. The minus button
        // never goes below 1: from 3 it gives 2, and from 1 it stays at 1.
        var number = 1
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (number > 1) {
                    number--
                } else {
                    number = 1
                }
                view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = number.toString()
            }
        })
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jia).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                number++
                view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = number.toString()
            }
        })
        // Replaces the adapter's listener on each opening so clicks update this dialog's view. It
        // uses the same fallback rule: a spec with an empty skuprice shows pro_price.
        adapter.setOnItemClickListener { guige: Guige ->

            if (guige.skuprice.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text =
                    "￥" + data.pro_price
            } else {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text =
                    "￥" + guige.skuprice
            }
            if (guige.skukucun.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text =
                    "库存：" + data.pro_kucun + "件"
            } else {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text =
                    "库存：" + guige.skukucun + "件"
            }

            view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：" + guige.skuname
        }

        view.findViewById<ImageView>(R.id.img_dialog_product_details_x).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                dialog.dismiss()
            }

        })

        // Requires a selected spec from the adapter. When logged in it adds that spec and quantity
        // to the cart, otherwise it opens login. The dialog closes either way.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_gwc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (adapter.getSelectedSpec() != null) {

                    if (isLogin()) {

                        addToCart(data, adapter.getSelectedSpec()!!, number)
                    } else {
                        showShortToast("该功能需登录使用哦！")
                        startActivityWithIntent(LoginActivity::class.java)
                    }

                    dialog.dismiss()
                } else {

                    showShortToast("还未选择规格哦！")
                }
            }

        })

        // Builds a one-item order from the selected spec and quantity, using the same price
        // fallback as addToCart. It sends that order as the "list" parcelable extra to
        // OrderSettlementActivity.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (adapter.getSelectedSpec() != null) {

                    if (isLogin()) {

                        val guige = adapter.getSelectedSpec()!!

                        var itemBeans = ArrayList<PlaceOrderBean>()
                        itemBeans.add(
                            PlaceOrderBean(
                                data.id.toString(),
                                number,
                                data.pro_title.orEmpty(),
                                data.pro_pic.orEmpty(),
                                guige.skuname,
                                guige.priceOr(data.pro_price).orEmpty(),
                                guige.skulistid.orEmpty(),
                                getShopId()
                            )
                        )

                        val intent = Intent()
                        intent.putParcelableArrayListExtra("list", itemBeans)

                        startActivityWithIntent(
                            OrderSettlementActivity::class.java, intent
                        )
                    } else {
                        showShortToast("该功能需登录使用哦！")
                        startActivityWithIntent(LoginActivity::class.java)
                    }

                    dialog.dismiss()
                } else {

                    showShortToast("还未选择规格哦！")
                }
            }

        })
    }

    /**
     * 加入购物车
     */
    private fun addToCart(prodataBean: ProdataBean, guige: Guige, num: Int) {

        // Posts the cart line with proid taken from productId and the spec id as guigeid. The
        // quantity is sent as a decimal string, so 2 becomes "2".
        val loadingDialog = showProgressDialog()

        var map = HashMap<String, Any?>()

        map["token"] = getToken()
        map["merchant"] = getShopId()
        map["proid"] = productId
        map["guigeid"] = guige.skulistid
        map["num"] = num.toString()
        // A spec without its own price costs the product price, as the dialog shows it.
        map["price"] = guige.priceOr(prodataBean.pro_price)

        ApiClient.getInstance()
            .request("car", "caradd", map)
            .compose(LoadingTransformer.create(loadingDialog))
            .subscribe(object :
                ApiCallback<BaseResultBean<String>>(this@ProductDetailsActivity, loadingDialog) {
                override fun onSubscribed(d: Disposable) {

                    disposables.add(d)
                }

                override fun onFailure(msg: String) {

                    showShortToast(msg)
                }

                override fun onSuccess(result: BaseResultBean<String>) {

                    AppLog.debug(result.toString())

                    // Both branches show the server's msg, so success and failure differ only in
                    // the text the server returns.
                    if (result.code == 200) {

                        showShortToast(result.msg)
                    } else {

                        showShortToast(result.msg)
                    }
                }

            })
    }

    // Always returns true, so the WebView never navigates by itself. Only an https link whose host
    // matches the current page's host is loaded through loadUrl. An http link, or a link to
    // another host, is dropped. With no current url, the page host parses as null and never
    // matches.
    class DetailWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            // Only https links on the page's own host open here; any other link is not followed.
            if (url.startsWith("https://") && Uri.parse(url).host == Uri.parse(view.url.orEmpty()).host) {
                view.loadUrl(url)
            }
            return true
        }
    }

    // Same rule as DetailWebViewClient for the service page: only https links on the current host
    // are loaded, and everything else is ignored.
    class ServiceWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            // Only https links on the page's own host open here; any other link is not followed.
            if (url.startsWith("https://") && Uri.parse(url).host == Uri.parse(view.url.orEmpty()).host) {
                view.loadUrl(url)
            }
            return true
        }
    }
}

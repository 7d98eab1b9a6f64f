/*
 * Runs the shop's home screen: it loads home data and top categories for the current shop id,
 * binds them to a banner slider and four lists, runs a once-per-second sale countdown, and opens a
 * spec-picking dialog that can post a product to the server. The field page is shared by refresh,
 * load-more and onResume and is sent with every home request. The countdown uses two threads: a
 * java.util.Timer thread posts a message with what 1 each second, and countdownHandler decrements
 * the remaining* fields and writes the labels. A successful home response drives bindHomeData,
 * which binds the lists, reassigns the click handlers and restarts the timer.
 */
package com.example.jinhaigang.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.jinhaigang.MainActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.cart.adapter.HotListAdpter
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseFragment
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.requireView
import com.example.jinhaigang.common.showLongToast
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.home.activity.LimitedTimeActivity
import com.example.jinhaigang.home.activity.ProductListActivity
import com.example.jinhaigang.home.activity.SearchForActivity
import com.example.jinhaigang.home.activity.SelectShopActivity
import com.example.jinhaigang.home.adapter.HomeClassifAdapter
import com.example.jinhaigang.home.adapter.ProductListAdapter
import com.example.jinhaigang.home.adapter.ProductListClassifAdapter
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.login.WebViewActivity
import com.example.jinhaigang.model.Banner
import com.example.jinhaigang.model.CategoryBean
import com.example.jinhaigang.model.CategoryListBean
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.HomeBean
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.SonBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.DateUtil
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.LoadMoreScrollView
import com.example.jinhaigang.util.ui.SlideImage
import com.example.jinhaigang.util.ui.loadImage
import com.example.jinhaigang.util.ui.loadWithDefaults
import com.google.android.flexbox.FlexboxLayoutManager
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class HomeFragment : BaseFragment() {
    /**
     * Lazy because it looks up views through requireView(), so it is built on the first
     * bindBanners call, once the view exists, and is reused for every later load.
     */
    private val slideImage: SlideImage by lazy { SlideImage(
        requireView().findViewById<ViewPager>(R.id.vp_home),
        activity,
        requireView().findViewById<LinearLayout>(R.id.lin_vp_home)
    ) }
    private val topAdapter: ProductListClassifAdapter by lazy { ProductListClassifAdapter(R.layout.item_product_list_classif) }
    private val hot1Adapter: ProductListAdapter by lazy { ProductListAdapter(R.layout.item_product_list) }
    private val classifAdapter: HomeClassifAdapter by lazy { HomeClassifAdapter(R.layout.item_home_classif) }
    private val hot2Adapter: HotListAdpter by lazy { HotListAdpter(R.layout.item_cart_product) }
    /**
     * Filled from the server end time on each home load and then lowered one second per tick; once
     * a borrow happens, seconds and minutes stay in 0–59 and hours in 0–23.
     */
    private var remainingDays: Long = 0
    private var remainingHours: Long = 0
    private var remainingMinutes: Long = 0
    private var remainingSeconds: Long = 0
    /**
     * A new Timer is created for every countdown, because a cancelled java.util.Timer cannot
     * schedule again; null until the first countdown starts.
     */
    private var countdownTimer: Timer? = null
    /**
     * A single adapter instance is reused by every spec dialog, so each dialog must clear and
     * reload its items and selection.
     */
    private val gwcAdapter: ProductDetailsDailogAdapter by lazy { ProductDetailsDailogAdapter(R.layout.item_product_details_dailog) }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the timer's
     * background thread passes each tick through it instead of touching views itself.
     */
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only what 1 is handled, and that is the code startCountdown sends; onDestroyView
            // removes pending messages with the same code.
            if (msg.what == 1) {
                decrementCountdown()
                requireView().findViewById<TextView>(R.id.tv_home_hour).text = formatTwoDigits(remainingHours)
                requireView().findViewById<TextView>(R.id.tv_home_minute).text = formatTwoDigits(remainingMinutes)
                requireView().findViewById<TextView>(R.id.tv_home_second).text = formatTwoDigits(remainingSeconds)

                // The check runs after the decrement, so a start of 0h 0m 2s shows 01 on the first
                // tick and 00 on the second, then cancels; days must also be zero, although the
                // labels show only hours, minutes and seconds.
                if ((remainingSeconds == 0L) && (remainingDays == 0L) && (remainingHours == 0L) && (remainingMinutes == 0L)) {
                    countdownTimer!!.cancel() // 倒计时结束，取消定时器
                    requireView().findViewById<TextView>(R.id.tv_home_hour).text = "00"
                    requireView().findViewById<TextView>(R.id.tv_home_minute).text = "00"
                    requireView().findViewById<TextView>(R.id.tv_home_second).text = "00"
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /** The countdown updates this view, so it stops with it; the next home load starts it again. */
    override fun onDestroyView() {
        super.onDestroyView()
        countdownTimer?.cancel()
        countdownHandler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()

        //首页数据
        page = 1
        // page was set back to 1 just before this, so returning to the screen reloads the first
        // page with the current shop id rather than continuing from the last loaded page.
        loadHomeData()

        //选择门店名称
        requireView().findViewById<TextView>(R.id.tv_home_shopName).text = getShopName()
    }

    /**
     * Wires every list to its layout manager and adapter, registers the click, refresh and
     * load-more listeners, and starts the category and home requests.
     */
    override fun initViews() {
        //顶部分类
        requireView().findViewById<ImageView>(R.id.tv_home_topfenlei).setOnClickListener {
            (activity as MainActivity).switchTab(1)
        }

        //刷新加载
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home).setOnRefreshListener {
            // A pull-to-refresh starts again at page 1; updateListData receives this page number
            // when the response arrives.
            page = 1

            //首页数据
            loadHomeData()
        }

        requireView().findViewById<LoadMoreScrollView>(R.id.loadM_home).setOnLoadMoreListener {
            // Each load-more asks for the next page, so after two scroll-ends page is 3; the value
            // is not lowered again when a request fails.
            page = page + 1

            //首页数据
            loadHomeData()
        }

        //顶部分类:横向
        requireView().findViewById<RecyclerView>(R.id.rv_home_top).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_home_top).adapter = topAdapter
        // The adapter also gets a reference to its RecyclerView, on top of the plain adapter
        // assignment.
        topAdapter.setRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_home_top))
        // Items whose merchant is -1 open nothing; every other category opens the product list
        // filtered by its id, with an empty search text.
        topAdapter.setOnItemClickListener { bean ->
            if (bean.merchant != -1) {
                val intent = Intent()
                intent.putExtra("searchContent", "")
                intent.putExtra("classif", "${bean.id}")
                startActivityWithIntent(ProductListActivity::class.java, intent)
            }
        }

        //今日热搜
        requireView().findViewById<RecyclerView>(R.id.rv_home_hot1).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_home_hot1).adapter = hot1Adapter
        // Nested scrolling is off for the lists inside the load-more scroll view, so the outer
        // view does the scrolling and reports reaching the end.
        requireView().findViewById<RecyclerView>(R.id.rv_home_hot1).isNestedScrollingEnabled = false

        //图标分类
        requireView().findViewById<RecyclerView>(R.id.rv_home_classif).layoutManager = GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_home_classif).adapter = classifAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_home_classif).isNestedScrollingEnabled = false

        //更多商品
        requireView().findViewById<RecyclerView>(R.id.rv_home_hot2).layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_home_hot2).adapter = hot2Adapter
        requireView().findViewById<RecyclerView>(R.id.rv_home_hot2).isNestedScrollingEnabled = false

        //顶级分类
        loadCategories()

        //首页数据
        loadHomeData()


        //选择门店、搜索
        requireView().findViewById<TextView>(R.id.tv_home_shopName).setOnClickListener {
            val intent = Intent()
            intent.putExtra("type", "home")
            startActivityWithIntent(SelectShopActivity::class.java, intent)
        }
        requireView().findViewById<TextView>(R.id.tv_home_search).setOnClickListener { startActivityWithIntent(SearchForActivity::class.java) }

        // Icons are matched by server id: 8 and 10 open the product list with pro_type 1 or 2, 9
        // opens the limited-time screen, 11 opens a web page for the current shop id, and any
        // other id does nothing.
        classifAdapter.setOnItemClickListener { bean ->
            when (bean.id) {
                8 -> {
                    //今日热搜
                    val intent = Intent()
                    intent.putExtra("searchContent", "")
                    intent.putExtra("classif", "")
                    intent.putExtra("pro_type", "1")
                    startActivityWithIntent(ProductListActivity::class.java, intent)
                }

                9 -> {
                    //限时秒杀
                    startActivityWithIntent(LimitedTimeActivity::class.java)
                }

                10 -> {
                    //近期新品
                    val intent = Intent()
                    intent.putExtra("searchContent", "")
                    intent.putExtra("classif", "")
                    intent.putExtra("pro_type", "2")
                    startActivityWithIntent(ProductListActivity::class.java, intent)
                }

                11 -> {
                    val intent = Intent()
                    intent.putExtra("title", "批量代采")
                    intent.putExtra("url", "http://shop.example/api/buy/index.html?merchant=${getShopId()}")
                    startActivityWithIntent(WebViewActivity::class.java, intent)
                }
            }
        }

        //今日热搜
        requireView().findViewById<RelativeLayout>(R.id.rel_home_jrsx).setOnClickListener {
            val intent = Intent()
            intent.putExtra("searchContent", "")
            intent.putExtra("classif", "")
            intent.putExtra("pro_type", "1")
            startActivityWithIntent(ProductListActivity::class.java, intent)
        }

        //限时秒杀
        requireView().findViewById<RelativeLayout>(R.id.rel_home_xsth).setOnClickListener {
            val intent = Intent()
            startActivityWithIntent(LimitedTimeActivity::class.java, intent)
        }

        //客服电话
        requireView().findViewById<ImageView>(R.id.tv_home_kefu).setOnClickListener {
            // kefuPhone stays empty until a home response supplies one, so a tap before the first
            // load shows the toast.
            if (kefuPhone.isNotEmpty()) {
                callPhone(kefuPhone)
            } else {
                showShortToast("该门店暂无客服电话")
            }
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
    }

    /**
     * Current page of the lower product grid; set to 1 by onResume and refresh, raised by
     * load-more, and sent as the page parameter.
     */
    var page = 1

    @SuppressLint("CheckResult")
    private fun callPhone(phone: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, CALL_PHONE is asked for at run time and the dialer opens only
            // when the user grants it; older versions go straight to dialPhone.
            RxPermissions(activity!!)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe { granted: Boolean ->
                    if (granted) {
                        // 权限已被授予，可以拨打电话
                        dialPhone(phone)
                    } else {
                        // 权限被拒绝，提示用户
                        showLongToast("请授予拨打电话权限")
                    }
                }
        } else {
            // 如果是在Android M以下的版本，直接拨打电话
            dialPhone(phone)
        }
    }

    @SuppressLint("MissingPermission")
    private fun dialPhone(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in from a tel: URI.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    private fun loadHomeData() {
        // The same progress dialog goes to the loading transformer and to the callback, which both
        // receive it for this request.
        val progress = showProgressDialog()
        val params = hashMapOf<String, String?>()
        params["dianpuid"] = getShopId()
        params["page"] = page.toString()
        // Requests the index endpoint with the shop id and the current page; the fields are read
        // when the call is made, so changing the shop or page afterward does not affect a request
        // already sent.
        ApiClient.getInstance().request("index", params)
            .compose(LoadingTransformer.create(progress))
            .subscribe(object : ApiCallback<BaseResultBean<HomeBean>>(activity, progress) {
                // The subscription is registered in disposables, like every request in this
                // fragment.
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(errorMsg: String) {
                    showShortToast(errorMsg)
                }

                override fun onSuccess(result: BaseResultBean<HomeBean>) {
                    AppLog.debug(result.toString())
                    // Only code 200 binds data; any other code shows the server message and leaves
                    // the screen as it was.
                    if (result.code == 200) {
                        bindHomeData(result.data)
                        return
                    }
                    showShortToast(result.msg)
                }
            })
    }

    private fun loadCategories() {
        val progress = showProgressDialog()
        val params = hashMapOf(
            "dianpuid" to getShopId(),
            "page" to "1"
        )
        ApiClient.getInstance().request("product", "category", params)
            .compose(LoadingTransformer.create(progress))
            .subscribe(object : ApiCallback<BaseResultBean<CategoryListBean>>(activity, progress) {
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(errorMsg: String) {
                    showShortToast(errorMsg)
                }

                override fun onSuccess(result: BaseResultBean<CategoryListBean>) {
                    AppLog.debug(result.toString())
                    if (result.code == 200) {
                        // A local entry labelled 首页 made of -1 values is put first, then the
                        // server categories follow; a null category list leaves that entry alone.
                        val list = ArrayList<CategoryBean>()
                        list.add(CategoryBean(-1, "", "首页", "", -1, -1, -1, -1, emptyList<SonBean>(), true))
                        list.addAll(result.data.category.orEmpty())
                        topAdapter.setItems(list)
                        return
                    }
                    showShortToast(result.msg)
                }
            })
    }

    /**
     * Kept as a field, so the same list object is passed to updateListData on every page load.
     */
    private val products = ArrayList<ProductBean>()

    /**
     * Readable from outside, written only by bindHomeData from the home response; an empty string
     * means no service number.
     */
    var kefuPhone = ""
        private set

    /**
     * Called only for code-200 home responses; it also sets the click handlers of both product
     * adapters again, so later loads replace the earlier ones.
     */
    private fun bindHomeData(home: HomeBean) {
        bindBanners(home.banner.orEmpty())

        //热销商品
        hot1Adapter.setItems(home.product.orEmpty())

        //图标分类
        classifAdapter.setItems(home.icon.orEmpty())

        //客服电话
        kefuPhone = home.kefu.orEmpty()

        //秒杀
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        // Both times are strings in yyyy-MM-dd HH:mm:ss form; DateUtil splits the gap between now
        // and the sale end into day, hour, minute and second parts.
        remainingDays = DateUtil.getDaysBetween(currentTime, home.mstime.mstime_ends).toLong()
        remainingHours = DateUtil.getHoursPart(currentTime, home.mstime.mstime_ends).toLong()
        remainingMinutes = DateUtil.getMinutesPart(currentTime, home.mstime.mstime_ends).toLong()
        remainingSeconds = DateUtil.getSecondsPart(currentTime, home.mstime.mstime_ends).toLong()

        // An end time that is now or already past shows 00 and starts no timer.
        if ((remainingDays <= 0) && (remainingHours <= 0) && (remainingMinutes <= 0) && (remainingSeconds <= 0)) {
            requireView().findViewById<TextView>(R.id.tv_home_hour).text = "00"
            requireView().findViewById<TextView>(R.id.tv_home_minute).text = "00"
            requireView().findViewById<TextView>(R.id.tv_home_second).text = "00"
        } else {
            //停止之前的定时器任务
            if (countdownTimer != null) {
                // The old timer is stopped first, so a reload does not leave two timers posting
                // ticks.
                countdownTimer?.cancel()
                countdownTimer = null
            }

            // Must be set before startCountdown, which schedules on countdownTimer through a
            // non-null assertion.
            countdownTimer = Timer()

            //开始倒计时
            startCountdown()
        }

        //更多商品
        updateListData(
            page,
            requireView().findViewById(R.id.refresh_home),
            requireView().findViewById(R.id.rel_home_noData),
            home.products.orEmpty(),
            products,
            hot2Adapter,
            loadMoreView = requireView().findViewById(R.id.loadM_home)
        )


        // Both product lists open the same spec dialog from their onGwcClick and the same detail
        // screen, passed the product id, from an item click.
        hot1Adapter.onGwcClick = { showSpecificationDialog(it) }
        hot1Adapter.setOnItemClickListener { bean ->
            val intent = Intent()
            intent.putExtra("ProductId", bean.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }
        hot2Adapter.onGwcClick = { showSpecificationDialog(it) }
        hot2Adapter.setOnItemClickListener { bean ->
            val intent = Intent()
            intent.putExtra("ProductId", bean.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }
    }

    /**
     * Builds one center-cropped ImageView per banner from its thumbnail and passes the full set to
     * the slider; an empty banner list passes an empty set.
     */
    private fun bindBanners(list: List<Banner>) {
        val images = ArrayList<ImageView>()
        list.forEach {
            val image = ImageView(activity)
            image.loadWithDefaults(it.thumbnail)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            images.add(image)
        }
        slideImage.setImages(images)
        slideImage.setDots(R.drawable.dot_select, R.drawable.dot_unselect)
        // Banner taps are given an empty handler.
        slideImage.setItemOnClick { /* no-op */ }
    }

    /**
     * Pads to two digits: 7 becomes "07", 12 stays "12".
     */
    private fun formatTwoDigits(value: Long): String {
        return if (value >= 10) value.toString() else "0$value"
    }

    // 启动倒计时
    private fun startCountdown() {
        // The task runs on the Timer's thread, so it only posts a message and leaves all view work
        // to countdownHandler.
        val task = object : TimerTask() {
            override fun run() {
                val message = Message.obtain()
                message.what = 1
                countdownHandler.sendMessage(message)
            }
        }

        // A zero delay means the first tick comes at once, so the display drops one second as soon
        // as the countdown starts.
        countdownTimer!!.schedule(task, 0, 1000) // 每秒更新一次
    }


    //减少倒计时秒数
    private fun decrementCountdown() {
        // Borrows like a clock: 1h 0m 0s becomes 0h 59m 59s, and 1d 0h 0m 0s becomes 0d 23h 59m
        // 59s.
        remainingSeconds--
        if (remainingSeconds < 0) {
            remainingSeconds = 59
            remainingMinutes--
            if (remainingMinutes < 0) {
                remainingMinutes = 59
                remainingHours--
                if (remainingHours < 0) {
                    remainingHours = 23
                    remainingDays--
                    if (remainingDays < 0) {
                        // Going below zero days pins all four fields at zero, so ticks that arrive
                        // after the end keep showing 00.
                        remainingDays = 0
                        remainingHours = 0
                        remainingMinutes = 0
                        remainingSeconds = 0
                    }
                }
            }
        }
    }

    private fun showSpecificationDialog(product: ProductBean) {
        // Built with the app theme and shown at the bottom of the screen with an animation; a tap
        // outside closes it.
        val dialog = AlertDialog.Builder(activity!!, R.style.AppTheme).create()
        val view = View.inflate(activity!!, R.layout.dialog_product_details, null)
        val window = dialog.window
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimationPicker)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The content view is set after show(), since showing creates the dialog and puts its own
        // layout in the window first.
        window.setContentView(view)
        // The window fills the screen width, wraps its content height and dims what is behind it
        // by half.
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.5f
        window.attributes = lp

        //规格
        view.findViewById<RecyclerView>(R.id.rv_dialog_product_details).layoutManager = FlexboxLayoutManager(activity!!)
        view.findViewById<RecyclerView>(R.id.rv_dialog_product_details).adapter = gwcAdapter
        gwcAdapter.setRecyclerView(view.findViewById<RecyclerView>(R.id.rv_dialog_product_details))
        gwcAdapter.setItems(product.guige)
        // Clears any selection left from an earlier dialog, because the adapter is shared; the
        // loop below restores any spec this product marks as selected.
        gwcAdapter.setSelectedSpec(null)

        //图片
        view.findViewById<ImageView>(R.id.img_dialog_product_details_img).loadImage(product.pro_pic)

        //价格
        view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + product.pro_price

        //库存
        view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + product.pro_kucun + "件"

        // For each spec flagged isSelected, the selection and the price, stock and chosen-spec
        // labels are set; if several are flagged, the last one wins, and each empty sku value
        // falls back to the product's own price or stock.
        for (bean in product.guige) {
            if (bean.isSelected) {
                gwcAdapter.setSelectedSpec(bean)
                if (bean.skuprice.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + product.pro_price
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + bean.skuprice
                }
                if (bean.skukucun.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + product.pro_kucun + "件"
                } else {
                    view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + bean.skukucun + "件"
                }
                view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：" + bean.skuname
            }
        }

        var num = 1
        // num is shared by both buttons and the add button; the minus button never takes it below
        // 1, while the plus button has no upper limit.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jian).setOnClickListener {
            //减少数量
            if (num > 1) num--
            else num = 1
            view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = "${num}"
        }
        view.findViewById<TextView>(R.id.tv_dialog_product_details_jia).setOnClickListener {
            //增加数量
            num++
            view.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = "${num}"
        }

        // Picking a spec updates price, stock and chosen-spec text with the same empty-value
        // fallbacks as the preselected case.
        gwcAdapter.setOnItemClickListener {
            if (it.skuprice.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + product.pro_price
            } else {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥" + it.skuprice
            }
            if (it.skukucun.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + product.pro_kucun + "件"
            } else {
                view.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：" + it.skukucun + "件"
            }
            view.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：" + it.skuname
        }

        view.findViewById<ImageView>(R.id.img_dialog_product_details_x).setOnClickListener { dialog.dismiss() }

        // Without a selected spec only a toast is shown and the dialog stays open; with one, the
        // dialog closes whether or not a request is sent.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_gwc).setOnClickListener {
            if (gwcAdapter.getSelectedSpec() != null) {
                if (isLogin()) {
                    // A logged-in user's choice is sent only when the spec has a skulistid;
                    // without one the dialog just closes.
                    if (gwcAdapter.getSelectedSpec()!!.skulistid != null) addToCart(product, gwcAdapter.getSelectedSpec()!!, num)
                } else {
                    showShortToast("该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
                dialog.dismiss()
            } else showShortToast("还未选择规格哦！")
        }
        // The buy button is hidden, so this dialog offers only the add action.
        view.findViewById<TextView>(R.id.tv_dialog_product_details_buy).visibility = View.GONE
    }

    /**
     * Posts the product id, spec skulistid and quantity with the token and shop id to the caradd
     * endpoint.
     */
    private fun addToCart(product: ProductBean, spec: Guige, num: Int) {
        val progress = showProgressDialog()
        // The price sent is the chosen spec's skuprice, or the product price for a spec without
        // one.
        val params = hashMapOf<String?, String?>(
            "token" to getToken(),
            "merchant" to getShopId(),
            "proid" to product.id.toString(),
            "guigeid" to spec.skulistid,
            "num" to num.toString(),
            "price" to spec.priceOr(product.pro_price)
        )
        // Sent to the car module with the caradd action, using the same loading transformer and
        // callback pattern as the other requests.
        ApiClient.getInstance().request("car", "caradd", params)
            .compose(LoadingTransformer.create(progress))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(activity!!, progress) {
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onFailure(errorMsg: String) {
                    showShortToast(errorMsg)
                }

                // Both branches show the server message, so the toast reads the same for code 200
                // and for any other code.
                override fun onSuccess(result: BaseResultBean<String>) {
                    AppLog.debug(result.toString())
                    if (result.code == 200) {
                        showShortToast(result.msg)
                    } else {
                        showShortToast(result.msg)
                    }
                }
            })
    }
}

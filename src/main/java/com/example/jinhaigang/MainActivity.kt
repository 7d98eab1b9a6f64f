/*
 * Hosts the app's four main pages in a pager driven by a row of tab layouts, and for a logged-in
 * user it fetches coupons to show in a dialog and loads the cart count badge. The initData
 * override builds the tabs and the pager, and updateTabSelection keeps one tab highlighted through
 * currentTab. Tab clicks, switchTab and an RxBus event all move the pager. Each network call goes
 * through ApiClient with a progress dialog, and its subscription is added to the disposables set
 * shared with BaseActivity. On every resume the stored shops are checked, and the back key must be
 * pressed twice within three seconds to exit.
 */
package com.example.jinhaigang

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.jinhaigang.cart.CartFragment
import com.example.jinhaigang.classif.ClassifFragment
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.getUserId
import com.example.jinhaigang.common.getUserShops
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.home.CouponBean
import com.example.jinhaigang.home.HomeFragment
import com.example.jinhaigang.home.MainCouponBean
import com.example.jinhaigang.home.activity.SelectShopActivity
import com.example.jinhaigang.home.adapter.CouponDailogAdapter
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.CarnumBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.PersonalFragment
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RxBus
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.ScreenUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private var selectedIndex: Int = 0
    // The highlighted tab layout; null until the first updateTabSelection call, which reads it to
    // clear the previous highlight.
    private var currentTab: ViewGroup? = null
    // Tab layouts in pager order, so a list index is also the page index used by the click
    // listeners and switchTab.
    private val tabs = ArrayList<LinearLayout>()
    // Created on first use and reused by every later coupon dialog, with its items replaced
    // through setItems.
    private val couponAdapter: CouponDailogAdapter by lazy {
        CouponDailogAdapter(R.layout.item_dialog_coupon)
    }

    /**
     * 记录是否点击过返回提示
     */
    var isHintExit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

    }


    // The first back press sets isHintExit, shows a toast and posts a message 3000 ms later that
    // clears the flag; a second press before then finishes and ends the process. Every key, back
    // included, returns false.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isHintExit) {
                isHintExit = true
                showShortToast(this, "再按一次退出程序")
                mHandler.sendEmptyMessageDelayed(0, 3000)
            } else {
                finish()
                System.exit(0)
            }
        }
        return false
    }

    // The no-argument Handler is bound to the looper of the thread that creates the activity. Any
    // message it gets resets isHintExit, which closes the exit window.
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            isHintExit = false
        }
    }

    // Coupons and the cart count are requested only when logged in; the tab views are wired either
    // way.
    override fun initData() {
        if (isLogin()) {
            fetchCouponList()               //优惠券列表
            refreshCartCount()            //更新购物车数字
        }
        tabs.add(findViewById(R.id.lin_main_home))
        tabs.add(findViewById(R.id.lin_main_classif))
        tabs.add(findViewById(R.id.lin_main_cart))
        tabs.add(findViewById(R.id.lin_main_personal))

        // Fragment order must match the order of tabs, so that page n belongs to tabs[n].
        val list = listOf(
                HomeFragment(),
                ClassifFragment(),
                CartFragment(),
                PersonalFragment()
        )

        vp_main_home.setScrollable(false)
        vp_main_home.adapter = VpMainAdapter(supportFragmentManager, list)
        // With four pages, a limit of 4 keeps every fragment attached, so switching tabs does not
        // rebuild them.
        vp_main_home.offscreenPageLimit = 4
        // currentTab is still null here, so this only highlights the home tab.
        updateTabSelection(tabs[0])
        vp_main_home.currentItem = 0

        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                vp_main_home.currentItem = index
                updateTabSelection(tab)
                // selectedIndex is updated only by a tab click, never by switchTab.
                selectedIndex = index
            }
        }
        // Any Map posted under the key "ProductListActivity" switches to page 1. The cast needs
        // the map's "type" entry to be a non-null String, otherwise onNext throws.
        RxBus.getInstance().observe("ProductListActivity", Map::class.java)
                .subscribe(object : Observer<Map<*, *>> {
                    override fun onComplete() {
                    }

                    override fun onError(t: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Held in the shared disposables, along with the subscriptions of the
                        // network calls.
                        disposables.add(d)
                    }

                    override fun onNext(map: Map<*, *>) {
                        val type = map["type"] as String
                        switchTab(1)
                    }
                })
    }

    // Runs when the activity comes back from the stopped state, so the badge picks up cart changes
    // made on other screens.
    override fun onRestart() {
        super.onRestart()
        if (isLogin()) {
            refreshCartCount()      //更新购物车数字
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the shop screen opens again until a shop matching the user is
        // stored.
        ensureShopSelected()
    }

    // Returns early when the tab is already current. Otherwise it clears the selected state on
    // children 0 and 1 of the old tab and sets it on the new one, so each tab layout needs at
    // least two children.
    private fun updateTabSelection(tab: ViewGroup) {
        currentTab?.run {
            if (this == tab)
                return
            getChildAt(0).isSelected = false
            getChildAt(1).isSelected = false
        }
        tab.getChildAt(0).isSelected = true
        tab.getChildAt(1).isSelected = true
        currentTab = tab
    }

    // Asks for the coupon list for the current token and shop. The dialog opens only when the code
    // is 200 and the coupon list is non-null and non-empty; other codes toast the server message.
    private fun fetchCouponList() {
        val progressDialog = showProgressDialog()
        ApiClient.getInstance().request(
                "coupon",
                "coupon_list", mapOf(
                "token" to getToken(),
                "merchantid" to getShopId(this)
                        )
        ).compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<MainCouponBean>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@MainActivity, msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<MainCouponBean>) {
                        AppLog.debug(bean.toString())
                        if (bean.code == 200) {
                            bean.data.coupon?.let {
                                if (it.isNotEmpty()) {
                                    showCouponDialog(it)
                                }
                            }
                        } else showShortToast(this@MainActivity, bean.msg)
                    }
                })
    }

    // The dialog is 77% of the screen width; for example, 1080 px gives 831.6, truncated to 831.
    // The transparent background and zero decor padding leave the inflated layout as the only
    // visible surface.
    private fun showCouponDialog(list: List<CouponBean>) {
        val v = LayoutInflater.from(this)
                .inflate(R.layout.dialog_coupon, null, false)
        val dialog = AlertDialog.Builder(this)
                .setView(v)
                .create()

        // window is non-null once create() has returned, which makes the !! calls hold.
        val wlp = dialog.window!!.attributes
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        wlp.width = (ScreenUtil.getScreenWidth(this) * 0.77).toInt()
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = wlp


        dialog.show()
        v.findViewById<RecyclerView>(R.id.rv_dialog_coupon).run {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = couponAdapter

        }
        // Replaces whatever the shared adapter held from an earlier dialog.
        couponAdapter.setItems(list)


        // When logged in, the button claims every coupon shown; otherwise it opens LoginActivity.
        // The dialog is dismissed in both cases.
        v.findViewById<Button>(R.id.btn_dialog_coupon).setOnClickListener {
            if (isLogin()) {
                claimCoupons(list)
            } else {
                startActivityWithIntent(LoginActivity::class.java)
            }
            dialog.dismiss()
        }
        v.findViewById<ImageView>(R.id.img_dialog_coupon).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

    // Joins the ids with commas: ids 3, 7 and 9 give "3", then "3,7", then "3,7,9". An empty list
    // sends an empty string.
    private fun claimCoupons(list: List<CouponBean>) {
        val progressDialog = showProgressDialog()
        //拼接 优惠券id
        var couponIds = ""
        list.forEach {
            if (couponIds == "") {
                couponIds = it.couponId.toString()
            } else {
                couponIds += "," + it.couponId

            }
        }

        ApiClient.getInstance().request(
                "coupon",
                "add", mapOf(
                "token" to getToken(),
                "coupon_id" to couponIds
                        )
        ).compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this@MainActivity, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@MainActivity, msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        AppLog.debug(bean.toString())
                        // Success only shows a toast; nothing on screen is refreshed.
                        if (bean.code == 200) {
                            showShortToast(this@MainActivity, "领取成功")
                        } else showShortToast(this@MainActivity, bean.msg)
                    }
                })
    }

    /**
     * 切换到指定Tab
     * @param index Index
     */
    fun switchTab(index: Int) {
        // No bounds check is made: an index outside 0..3 throws from tabs. selectedIndex is left
        // unchanged here.
        updateTabSelection(tabs[index])
        vp_main_home.currentItem = index
    }

    /**
     * 更新购物车数字
     */
    fun refreshCartCount() {
        // Requests the cart count for the current token and shop.
        val progressDialog = showProgressDialog()

        ApiClient.getInstance().request(
                "product",
                "car_num", mapOf(
                "token" to getToken(),
                "dianpuid" to getShopId(this)
                        )
        ).compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<CarnumBean>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@MainActivity, msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<CarnumBean>) {
                        AppLog.debug(bean.toString())
                        if (bean.code == 200) {
                            // A count above zero shows the badge with its number, so 5 gives "5";
                            // zero or less removes it with GONE.
                            if (bean.data.car_num > 0) {
                                tv_main_gwcNum.visibility = View.VISIBLE
                                tv_main_gwcNum.text = bean.data.car_num.toString()
                            } else {
                                tv_main_gwcNum.visibility = View.GONE
                            }
                        } else {
                            showShortToast(this@MainActivity, bean.msg)
                        }
                    }
                })
    }

    /*
     *  已登录用户的店铺列表中没有属于该用户的店铺时, 进入选择店铺页面
     */
    private fun ensureShopSelected() {
        // Runs only when a user id is stored. It scans the saved shops for one whose userId
        // matches; if there is none, it opens SelectShopActivity with the extra type "home".
        if (getUserId(this).isNotEmpty()) {
            var dianpuExist = false
            getUserShops(this).forEach {
                if (it.userId == getUserId(this)) {
                    dianpuExist = true
                }
            }
            if (!dianpuExist) {
                val intent = Intent()
                intent.putExtra("type", "home")
                startActivityWithIntent(SelectShopActivity::class.java, intent)
            }
        }
    }
}

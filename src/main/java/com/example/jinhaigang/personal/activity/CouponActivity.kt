/*
 * Lists the user's coupons for one status at a time in a paged RecyclerView. When opened with type
 * "OrderSettlementActivity", it also lets the user pick a coupon for an order. initData reads the
 * Intent extras, sets up the adapter and loads page 1; after that, a RefreshLoadListener asks
 * loadCoupons for further pages. The three tabs change status, reset the listener's page index and
 * reload page 1. Each reply with code 200 is handed to updateListData together with the shared
 * coupons list, the adapter and the listener. Picking a usable coupon returns its id and price
 * through result code 11.
 */
package com.example.jinhaigang.personal.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.CouponListBean
import com.example.jinhaigang.model.Usercoupon
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.CouponAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_coupon.*

class CouponActivity : BaseActivity() {

    // Holds the caller's screen name from the "type" extra. Only "OrderSettlementActivity" turns
    // on coupon selection and the reading of allPrice.
    var type = ""
    // Order total as text. It stays "" unless the screen is opened for settlement, and it is also
    // given to the adapter as orderPrice.
    var allPrice = ""
    var status = "1" // 1：未使用，2：已使用，3：已过期
    // Backing list handed to updateListData on every load; the adapter itself is built with only
    // the item layout.
    private val coupons = ArrayList<Usercoupon>()
    private lateinit var listener: RefreshLoadListener
    private val adapter: CouponAdapter by lazy {
        CouponAdapter(
            R.layout.item_coupon
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "优惠券"

        type = intent.getStringExtra("type")
        if (type == "OrderSettlementActivity") {
            allPrice = intent.getStringExtra("allPrice")
        }

        rv_coupon.layoutManager = LinearLayoutManager(this)
        rv_coupon.adapter = adapter
        adapter.orderPrice = allPrice
        // The first load is started before listener is assigned below. The reply passes listener
        // on, so it must arrive after this method has reached that assignment.
        loadCoupons(1)

        listener = object : RefreshLoadListener(refresh_coupon, rv_coupon) {
            override fun loadPage(page: Int) {
                loadCoupons(page)
            }
        }

        // Marks the first tab as selected, matching the default status "1".
        updateTabs(tv_coupon_weishiyong, view_coupon_weishiyong)

        tv_coupon_weishiyong.setOnClickListener {
            updateTabs(tv_coupon_weishiyong, view_coupon_weishiyong)
            status = "1"
            // Resetting the page index makes paging for the new status start again from page 1
            // instead of continuing the previous tab's count.
            listener.pageIndex = 1
            loadCoupons(1)
        }

        tv_coupon_yishiyong.setOnClickListener {
            updateTabs(tv_coupon_yishiyong, view_coupon_yishiyong)
            status = "2"
            listener.pageIndex = 1
            loadCoupons(1)
        }

        tv_coupon_guoqi.setOnClickListener {
            updateTabs(tv_coupon_guoqi, view_coupon_guoqi)
            status = "3"
            listener.pageIndex = 1
            loadCoupons(1)
        }

        // Clicks do nothing unless the screen was opened from settlement.
        adapter.setOnItemClickListener { coupon ->
            if (type == "OrderSettlementActivity") {
                // A coupon is accepted only if it is unused (status "1") and the order total
                // reaches its threshold. With allPrice "120", a coupon whose coupon_user_money is
                // "100" is returned, while one with "150" is ignored. coupon_user_money must be
                // non-null and numeric for this check.
                if (coupon.coupon_user_status == "1" && allPrice.toDouble() >= coupon.coupon_user_money!!.toDouble()) {
                    val intent = Intent()
                    intent.putExtra("coupon_user_id", coupon.coupon_user_id)
                    intent.putExtra("coupon_user_price", coupon.coupon_user_price)
                    // The caller receives coupon_user_id and coupon_user_price under result code
                    // 11.
                    setResult(11, intent)
                    finish()
                }
            }
        }
    }

    private fun loadCoupons(page: Int) {
        val dialog = showProgressDialog()
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["status"] = status
        map["merchantid"] = getShopId(this)
        // The page number is sent as a string because every parameter in this map is a String.
        map["page"] = "$page"
        ApiClient.getInstance().request("coupon", "index", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<CouponListBean>>(this@CouponActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(data: BaseResultBean<CouponListBean>) {
                        AppLog.debug(data.toString())
                        if (data.code == 200) {
                            // A null usercoupon list is passed as an empty one, so an empty page
                            // still goes through updateListData along with the no-data view
                            // rel_coupon_noData.
                            this@CouponActivity.updateListData(page, refresh_coupon, rel_coupon_noData, data.data.usercoupon.orEmpty(), coupons, adapter, listener = listener)
                        } else {
                            showShortToast(this@CouponActivity, data.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@CouponActivity, msg)
                    }
                })
    }

    // Selects exactly one of the three tabs and shows only the indicator view passed with it. The
    // caller is responsible for passing a matching tab and view pair.
    private fun updateTabs(selectedTab: TextView, selectedView: View) {
        val tabs = listOf(
                tv_coupon_weishiyong,
                tv_coupon_yishiyong,
                tv_coupon_guoqi
        )

        val views = listOf(
                view_coupon_weishiyong,
                view_coupon_yishiyong,
                view_coupon_guoqi
        )
        for (tab in tabs) {
            tab.isSelected = (tab == selectedTab)
        }

        for (view in views) {
            if (selectedView == view) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }
}

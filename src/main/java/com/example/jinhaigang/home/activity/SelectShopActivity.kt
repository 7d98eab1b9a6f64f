/*
 * Lets the user pick a shop from the server's "dianpu" list. The choice is saved as SHOPID and
 * ShopName in the "Account" preferences. For a user whose id is non-empty, it is also recorded in
 * the per-user shop list through getUserShops and setUserShops, replacing that user's earlier
 * entry. Afterwards it opens MainActivity when launched with type "splash" and otherwise returns
 * to the caller.
 */
package com.example.jinhaigang.home.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import com.example.jinhaigang.MainActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getUserId
import com.example.jinhaigang.common.getUserShops
import com.example.jinhaigang.common.setUserShops
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.home.adapter.SelectShopAdapter
import com.example.jinhaigang.model.MerchantListBean
import com.example.jinhaigang.model.UserShopBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_select_shop.*

class SelectShopActivity : BaseActivity() {
    private val accountPrefer: SharedPreferences by lazy { getSharedPreferences("Account", Context.MODE_PRIVATE) }
    private val adapter by lazy { SelectShopAdapter(R.layout.item_select_shop) }
    // Set from the "type" intent extra in initView; only the value "splash" changes behaviour.
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_shop)
    }

    /**
     * 加载店铺
     */
    private fun loadShops() {
        val waitDialog = showProgressDialog()
        ApiClient.getInstance()
                .request("dianpu", emptyMap())
                .compose(LoadingTransformer.create(waitDialog))
                .subscribe(object : ApiCallback<BaseResultBean<MerchantListBean>>(this@SelectShopActivity, waitDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(errorInfo: String) {
                        this@SelectShopActivity.showShortToast(errorInfo)
                    }

                    override fun onSuccess(resultBean: BaseResultBean<MerchantListBean>) {
                        AppLog.debug(resultBean.toString())
                        if (resultBean.code == 200) {
                            // A null merchant list becomes empty, so the screen shows no shops
                            // instead of failing.
                            adapter.setItems(resultBean.data.merchant.orEmpty())
                        } else {
                            this@SelectShopActivity.showShortToast(resultBean.msg)
                        }
                    }

                })
    }

    override fun initView() {

        type = intent.getStringExtra("type")

        img_head_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        tv_head_title.text = "选择门店"
        rv_select_shop.layoutManager = LinearLayoutManager(this)
        rv_select_shop.adapter = adapter
        rv_select_shop.isNestedScrollingEnabled = false

        loadShops()

        // Read once when the view is set up. The click handler edits and saves this same list, so
        // repeated picks build on the in-memory copy.
        var list: ArrayList<UserShopBean> = getUserShops()

        adapter.setOnItemClickListener { item ->

            accountPrefer.edit().putString("SHOPID", item.id).putString("ShopName", item.merchant_title).apply()
            // The per-user record is updated only when getUserId returns a non-empty string.
            if (getUserId(this).length > 0) {
                if (list != null && list.size > 0) {
                    // Drop this user's previous shop entries
                    list.removeAll { e -> e.userId == getUserId(this) }
                }

                val shopBean = UserShopBean(getUserId(this), item.merchant_title)
                list.add(shopBean)
                setUserShops(list)
            }
            // Coming from the splash flow there is no screen to return to, so it moves on to
            // MainActivity; otherwise finish returns to the opener.
            if (type == "splash") {
                startActivityWithIntent(MainActivity::class.java)
            } else {
                finish()
            }
        }

    }

}

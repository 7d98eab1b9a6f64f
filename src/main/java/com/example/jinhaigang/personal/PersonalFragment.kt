/*
 * Shows the user's account page and a paged list of recommended products, both filled from one
 * "vip" request. loadVipInfo sends the token, shop id and page number, and its success callback
 * passes the result to bindData. bindData updates the product list on every page. For a logged-in
 * user on page 1 it also fills the header counts and wires each entry to its screen, while a guest
 * gets showLoggedOutState. Loading starts from onResume, setUserVisibleHint, pull-to-refresh and
 * load-more, which share the page counter and the shouldLoad flag. Tapping a product's cart button
 * opens showSpecDialog, where the user picks a spec and quantity that addToCart then sends.
 */
package com.example.jinhaigang.personal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.example.jinhaigang.R
import com.example.jinhaigang.cart.adapter.HotListAdpter
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseFragment
import com.example.jinhaigang.common.highlightText
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.getPreferences
import com.example.jinhaigang.common.getNikeName
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.getUserLogo
import com.example.jinhaigang.common.setNikeName
import com.example.jinhaigang.common.setUserLogo
import com.example.jinhaigang.common.showLongToast
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.PersonalBean
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.activity.BrowseRecordsActivity
import com.example.jinhaigang.personal.activity.CouponActivity
import com.example.jinhaigang.personal.activity.MessageActivity
import com.example.jinhaigang.personal.activity.MyCollectionActivity
import com.example.jinhaigang.personal.activity.MyMemberActivity
import com.example.jinhaigang.personal.activity.MyOrderActivity
import com.example.jinhaigang.personal.activity.MyProfileActivity
import com.example.jinhaigang.personal.activity.MyPromotionActivity
import com.example.jinhaigang.personal.activity.MyTeamActivity
import com.example.jinhaigang.personal.activity.SetupActivity
import com.example.jinhaigang.personal.activity.WithdrawActivity
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.loadImage
import com.google.android.flexbox.FlexboxLayoutManager
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.dialog_product_details.view.*
import kotlinx.android.synthetic.main.fragment_personal.*

import java.util.ArrayList
import java.util.HashMap

class PersonalFragment : BaseFragment() {
    /**
     * Set by initViews. setUserVisibleHint starts a request only once this is true, so a
     * visibility change that arrives before the views are set up makes no request.
     */
    private var initialized = false
    /**
     * Cleared when the page is hidden and set again when it becomes visible, so onResume reloads
     * only a page the user can see. It starts true so that the first resume loads.
     */
    private var shouldLoad = true
    /**
     * Page sent with the next request. Refresh, onResume and becoming visible reset it to 1,
     * load-more adds 1, and bindData reads it to decide whether the header is rebound.
     */
    var page = 1
    /**
     * Backing list handed to updateListData together with productAdapter on every page.
     */
    private val products = ArrayList<ProductBean>()
    private val productAdapter by lazy { HotListAdpter(R.layout.item_cart_product) }
    /**
     * One adapter shared by every spec dialog. showSpecDialog rebinds its RecyclerView, items,
     * selection and click listener each time it opens.
     */
    private val specAdapter by lazy { ProductDetailsDailogAdapter(R.layout.item_product_details_dailog) }
    
    /**
     * The same progress dialog goes both to LoadingTransformer and to the callback. Code 200 goes
     * to bindData, while any other code or a failure only shows the message as a long toast.
     */
    private fun loadVipInfo() {
        val loadingDialog = showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["thisDianpu"] = getShopId()
        params["page"] = page.toString()
        ApiClient.getInstance().request("vip", params)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ApiCallback<BaseResultBean<PersonalBean>>(activity, loadingDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Keeps the subscription in the disposables collection inherited from
                        // BaseFragment.
                        disposables.add(d)
                    }
                    
                    override fun onFailure(msg: String) {
                        showLongToast(msg)
                    }
                    
                    override fun onSuccess(bean: BaseResultBean<PersonalBean>) {
                        AppLog.debug(bean.toString())
                        // Only code 200 binds data. A non-200 code leaves the list and header as
                        // they were and shows bean.msg.
                        when (bean.code) {
                            200 -> {
                                bindData(bean.data)
                            }
                            else -> showLongToast(bean.msg)
                        }
                    }
                })
    }
    
    override fun initViews() {
        initialized = true
        
        // Two-column grid. Nested scrolling is turned off so the list does not run its own nested
        // scroll.
        rv_personal_tuijian.layoutManager = GridLayoutManager(activity, 2)
        rv_personal_tuijian.adapter = productAdapter
        rv_personal_tuijian.isNestedScrollingEnabled = false
        tv_personal_tuijian.highlightText(2, color = R.color.yellowF1)
        
        // Opens the product page with the tapped item's id under the extra key ProductId.
        productAdapter.setOnItemClickListener {
            val intent = Intent()
            intent.putExtra("ProductId", it.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }
        
        // The item's cart button opens the spec picker rather than adding at once, because the
        // cart request sends a spec id.
        productAdapter.onGwcClick = {
            showSpecDialog(it)
        }
        // Pull-to-refresh starts again from page 1.
        refresh_personal_tuijian.setOnRefreshListener {
            page = 1
            loadVipInfo()
        }
        // page is raised before the request, so the first load-more after page 1 sends page=2.
        loadM_personal_tuijian.setOnLoadMoreListener {
            page++
            loadVipInfo()
        }
    }
    
    /**
     * Adds nothing to BaseFragment's lazyLoad; requests here come from onResume,
     * setUserVisibleHint, refresh and load-more.
     */
    override fun lazyLoad() {
        super.lazyLoad()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment's view is attached to container by the
        // fragment manager, not here.
        return inflater.inflate(R.layout.fragment_personal, container, false)
    }
    
    override fun onResume() {
        super.onResume()
        // Keeps the product list from taking focus when the page resumes.
        rv_personal_tuijian.isFocusable = false
        // A hidden page (shouldLoad false) sends no request on resume. A visible one restarts from
        // page 1.
        if (shouldLoad) {
            page = 1
            loadVipInfo()
        }
    }
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reads userVisibleHint after super has stored the new value. Becoming visible after
        // initViews has run reloads page 1, while becoming hidden only clears shouldLoad.
        if (userVisibleHint) {
            if (initialized) {
                shouldLoad = true
                page = 1
                loadVipInfo()
            }
        } else {
            shouldLoad = false
        }
    }
    
    /**
     * The list is updated for every page. The header and its click targets are rebound only when
     * logged in and page is 1; a guest gets showLoggedOutState.
     */
    private fun bindData(bean: PersonalBean) {
        // Copy of page taken before the list update.
        val tempPage = page
        // Passes the products, or an empty list when the response has none, with the backing list,
        // adapter, refresh layout, empty-state view and load-more view.
        updateListData(
                tempPage, refresh_personal_tuijian,
                rel_personal_tuijian_noData,
                bean.products.orEmpty(), products, productAdapter,
                loadMoreView = loadM_personal_tuijian)
        
        if (isLogin()) {
            // Later pages only touch the product list; for example, a load-more that returns page
            // 3 leaves the counts bound from page 1.
            if (page != 1) return
            // Stores logo and nickname first (empty string when null), then reads them back
            // through the getters so that the preferences and the header get the same values.
            setUserLogo(bean.vip.vip_userlogo.orEmpty())
            setNikeName(bean.vip.gsname.orEmpty())
            // apply writes the preferences asynchronously without blocking the callback.
            getPreferences().edit()
                    .putString("USER_NAME", getNikeName())
                    .putString("USER_LOGO", getUserLogo())
                    .apply()
            
            civ_personal_logo.loadImage(getUserLogo())
            tv_personal_name.text = getNikeName()
            // Level label, e.g. vip_level 3 gives LV3.
            tv_personal_grade.text = "等级：LV${bean.vip.vip_level}"
            // Each count badge is visible only when its count is above zero; for example, message
            // 0 hides the badge. Its text is set either way.
            if (bean.message > 0) {
                tv_personal_xiaoxiNum.visibility = View.VISIBLE
            } else {
                tv_personal_xiaoxiNum.visibility = View.GONE
            }
            tv_personal_xiaoxiNum.text = "${bean.message}"
            
            tv_personal_wdsc.text = "${bean.collect_num}"
            tv_personal_wdtd.text = "${bean.team}"
            // Same rule for the order counts dfk, dfh and dsh.
            if (bean.order.dfk > 0) {
                tv_personal_dfkNum.visibility = View.VISIBLE
            } else {
                tv_personal_dfkNum.visibility = View.GONE
            }
            tv_personal_dfkNum.text = "${bean.order.dfk}"
            if (bean.order.dfh > 0) {
                tv_personal_dfhNum.visibility = View.VISIBLE
            } else {
                tv_personal_dfhNum.visibility = View.GONE
            }
            tv_personal_dfhNum.text = "${bean.order.dfh}"
            if (bean.order.dsh > 0) {
                tv_personal_dshNum.visibility = View.VISIBLE
            } else {
                tv_personal_dshNum.visibility = View.GONE
            }
            tv_personal_dshNum.text = "${bean.order.dsh}"
            tv_personal_ye.text = "${bean.vip.vip_money}"
            tv_personal_yhq.text = "${bean.coupon}"
            tv_personal_mendian.text = "${getShopName()}客服为您诚挚服务，欢迎购买"
            
            // The listener captures this bean, so each page-1 bind replaces it with the latest
            // phone number. An empty or missing kefu_tel makes the tap do nothing.
            tv_personal_kefu.setOnClickListener {
                if (!bean.kefu_tel.isNullOrEmpty()) {
                    callWithPermission(bean.kefu_tel)
                }
            }
            
            // A view holds one click listener, so each setOnClickListener here replaces the login
            // redirect set by showLoggedOutState.
            tv_personal_grade.setOnClickListener {
                startActivityWithIntent(MyMemberActivity::class.java)
            }
            
            img_personal_setUp.setOnClickListener {
                startActivityWithIntent(SetupActivity::class.java)
            }
            
            img_personal_message.setOnClickListener {
                startActivityWithIntent(MessageActivity::class.java)
            }
            
            rel_personal_go.setOnClickListener {
                startActivityWithIntent(MyProfileActivity::class.java)
            }
            
            lin_personal_wdsc.setOnClickListener {
                startActivityWithIntent(MyCollectionActivity::class.java)
            }
            
            rel_personal_lljl.setOnClickListener {
                startActivityWithIntent(BrowseRecordsActivity::class.java)
            }
            lin_personal_wdtd.setOnClickListener {
                startActivityWithIntent(MyTeamActivity::class.java)
            }
            
            // The invite, balance and wallet entries all open MyPromotionActivity.
            rel_personal_yqhy.setOnClickListener {
                startActivityWithIntent(MyPromotionActivity::class.java)
            }
            
            rel_personal_ye.setOnClickListener {
                startActivityWithIntent(MyPromotionActivity::class.java)
            }
            
            // CouponActivity receives this fragment's name in the type extra.
            rel_personal_yhq.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "PersonalFragment")
                startActivityWithIntent(CouponActivity::class.java, intent)
            }
            
            rel_personal_wdqb.setOnClickListener {
                startActivityWithIntent(MyPromotionActivity::class.java)
            }
            
            rel_personal_sqtx.setOnClickListener {
                startActivityWithIntent(WithdrawActivity::class.java)
            }
            
            // Order entries pass a type extra to MyOrderActivity as a string. lin_percent_wddd and
            // lin_personal_qb both send 0, and the others send 1, 8, 2, 3 and 6.
            lin_percent_wddd.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "0")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
            
            lin_personal_qb.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "0")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
            
            lin_personal_dfk.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "1")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
            
            lin_personal_dfh.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "8")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
            
            lin_personal_dsh.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "2")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
            
            lin_personal_ywc.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "3")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
            
            lin_personal_sh.setOnClickListener {
                val intent = Intent()
                intent.putExtra("type", "6")
                startActivityWithIntent(MyOrderActivity::class.java, intent)
            }
        } else {
            // Runs for a guest on any page, not only on page 1.
            showLoggedOutState()
        }
    }
    
    // Default content for guests; every entry leads to the login screen
    private fun showLoggedOutState() {
        // Fixed header texts and zero counts. The logo falls back to the launcher icon, and all
        // badges are hidden.
        tv_personal_name.text = "马上登录"
        tv_personal_grade.text = "示例商城"
        civ_personal_logo.setImageResource(R.mipmap.ic_launcher)
        tv_personal_xiaoxiNum.visibility = View.GONE
        tv_personal_wdsc.text = "0"
        tv_personal_wdtd.text = "0"
        tv_personal_dfkNum.visibility = View.GONE
        tv_personal_dfhNum.visibility = View.GONE
        tv_personal_dshNum.visibility = View.GONE
        tv_personal_ye.text = "0"
        tv_personal_yhq.text = "0"
        tv_personal_mendian.text = "西安中心店客服为您诚挚服务，欢迎购买"
        
        // Each of these replaces the listener a logged-in bind set, so after logout the entries
        // stop opening their screens.
        tv_personal_kefu.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        tv_personal_grade.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        img_personal_setUp.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        img_personal_message.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_go.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_wdsc.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_lljl.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        lin_personal_wdtd.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_yqhy.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_ye.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_yhq.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_wdqb.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        rel_personal_sqtx.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_percent_wddd.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_qb.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_dfk.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_dfh.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_dsh.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_ywc.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
        
        lin_personal_sh.setOnClickListener {
            startActivityWithIntent(LoginActivity::class.java)
        }
    }
    
    /**
     * Builds a dialog anchored to the bottom of the screen for one product. The user chooses a
     * spec and a quantity, and the cart button sends them to addToCart. The price and stock shown
     * follow the chosen spec and fall back to the product's own values when the spec leaves them
     * empty.
     */
    private fun showSpecDialog(bean: ProductBean) {
        // activity!! throws if the fragment is not attached when the cart button is tapped.
        val dialog = AlertDialog.Builder(activity!!, R.style.AppTheme).create()
        val dialogView = View.inflate(activity!!, R.layout.dialog_product_details, null)
        val window = dialog.window
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimationPicker)
        dialog.setCanceledOnTouchOutside(true)
        // show() runs before setContentView and before the window attributes are set. This way
        // dialogView replaces the content the AlertDialog installs when shown, and the width and
        // dim settings apply to the window that is showing.
        dialog.show()
        window.setContentView(dialogView)
        val attr = window.attributes
        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置自适应高度
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning flags replaces any other window flags with FLAG_DIM_BEHIND alone. dimAmount
        // 0.5 dims the page halfway towards black.
        attr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        attr.dimAmount = 0.5f
        window.attributes = attr
        
        // Flexbox lets spec items of different widths wrap into rows.
        dialogView.rv_dialog_product_details.layoutManager = FlexboxLayoutManager(activity!!)
        dialogView.rv_dialog_product_details.adapter = specAdapter
        // Points the shared adapter at this dialog's list and this product's specs.
        specAdapter.setRecyclerView(dialogView.rv_dialog_product_details)
        specAdapter.setItems(bean.guige)
        // Clears a selection left from an earlier dialog before the loop below restores one marked
        // in the data.
        specAdapter.setSelectedSpec(null)
        // The quantity lives in this local and is captured by the minus, plus and cart listeners.
        // It starts at 1.
        var selectedNum = 1
        
        dialogView.img_dialog_product_details_img.loadImage(bean.pro_pic)
        dialogView.tv_dialog_product_details_price.text = "￥${bean.pro_price}"
        dialogView.tv_dialog_product_details_kucun.text = "库存：${bean.pro_kucun}件"
        // Each spec flagged isSelected becomes the selection and fills the price, stock and chosen
        // label, so if several are flagged the last one wins. For example, skuprice "12.5" shows
        // ￥12.5, while an empty or null skuprice shows pro_price.
        bean.guige.forEach {
            if (it.isSelected) {
                specAdapter.setSelectedSpec(it)
                if (!it.skuprice.isNullOrEmpty()) {
                    dialogView.tv_dialog_product_details_price.text = "￥${it.skuprice}"
                } else {
                    dialogView.tv_dialog_product_details_price.text = "￥${bean.pro_price}"
                }
                if (!it.skukucun.isNullOrEmpty()) {
                    dialogView.tv_dialog_product_details_kucun.text = "库存：${it.skukucun}件"
                } else {
                    dialogView.tv_dialog_product_details_kucun.text = "库存：${bean.pro_kucun}件"
                }
                dialogView.tv_dialog_product_details_guige.text = "已选：${it.skuname}"
            }
        }
        
        // The quantity never goes below 1, so tapping minus at 1 leaves it at 1.
        dialogView.tv_dialog_product_details_jian.setOnClickListener {
            if (selectedNum > 1) {
                selectedNum--
            } else {
                selectedNum = 1
            }
            dialogView.tv_dialog_product_details_num.text = selectedNum.toString()
        }
        dialogView.tv_dialog_product_details_jia.setOnClickListener {
            selectedNum++
            dialogView.tv_dialog_product_details_num.text = selectedNum.toString()
        }
        
        // Replaces the earlier dialog's listener, so taps update this dialog's views and use this
        // product's fallbacks.
        specAdapter.setOnItemClickListener {
            if (!it.skuprice.isNullOrEmpty()) {
                dialogView.tv_dialog_product_details_price.text = "￥${it.skuprice}"
            } else {
                dialogView.tv_dialog_product_details_price.text = "￥${bean.pro_price}"
            }
            if (!it.skukucun.isNullOrEmpty()) {
                dialogView.tv_dialog_product_details_kucun.text = "库存：${it.skukucun}件"
            } else {
                dialogView.tv_dialog_product_details_kucun.text = "库存：${bean.pro_kucun}件"
            }
            dialogView.tv_dialog_product_details_guige.text = "已选：${it.skuname}"
        }
        
        dialogView.img_dialog_product_details_x.setOnClickListener { dialog.dismiss() }
        
        // Without a selected spec, the dialog stays open and shows a toast. With one, a logged-in
        // user's choice is sent only when skulistid is set, a guest is sent to LoginActivity, and
        // the dialog closes in both cases.
        dialogView.tv_dialog_product_details_gwc.setOnClickListener {
            if (specAdapter.getSelectedSpec() != null) {
                if (isLogin()) {
                    if (specAdapter.getSelectedSpec()!!.skulistid != null) {
                        addToCart(bean, specAdapter.getSelectedSpec()!!, selectedNum)
                    }
                } else {
                    showLongToast("该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
                dialog.dismiss()
            } else {
                showLongToast("还未选择规格哦！")
            }
        }
    
        // Only the cart button is offered in this dialog.
        dialogView.tv_dialog_product_details_buy.visibility = View.GONE
    }
    
    /**
     * "price" is the spec's own skuprice, or the product price for a spec without one. The caller
     * has already checked that skulistid is non-null.
     */
    private fun addToCart(product: ProductBean, spec: Guige, selectedNum: Int) {
        // The progress dialog is handed both to LoadingTransformer and to the callback.
        showProgressDialog().also { loadingDialog ->
            val params = HashMap<String, String?>()
            params["token"] = getToken()
            params["merchant"] = getShopId()
            params["proid"] = "${product.id}"
            // The map takes nullable values because skulistid has a nullable type.
            params["guigeid"] = spec.skulistid
            params["num"] = selectedNum.toString()
            params["price"] = spec.priceOr(product.pro_price)
            
            // Posts to car/caradd. Code 200 and other codes both show bean.msg, so the server's
            // message is the only feedback.
            ApiClient.getInstance().request("car", "caradd", params)
                    .compose(LoadingTransformer.create(loadingDialog))
                    .subscribe(object : ApiCallback<BaseResultBean<String>>(activity!!, loadingDialog) {
                        override fun onSubscribed(d: Disposable) {
                            disposables.add(d)
                        }
                        
                        override fun onFailure(msg: String) {
                            showLongToast(msg)
                        }
                        
                        override fun onSuccess(bean: BaseResultBean<String>) {
                            AppLog.debug(bean.toString())
                            when (bean.code) {
                                200 -> {
                                    showLongToast(bean.msg)
                                }
                                else -> showLongToast(bean.msg)
                            }
                        }
                    })
        }
    }
    
    /**
     * CheckResult is suppressed because the permission subscription is not kept.
     */
    @SuppressLint("CheckResult")
    private fun callWithPermission(phone: String) {
        // Runtime permission requests exist from API 23 (M). Older versions dial straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions(activity!!)
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe(object : Consumer<Boolean> {
                        // Denial shows a short toast and does not dial.
                        override fun accept(granted: Boolean) {
                            if (granted) {
                                dialPhone(phone)
                            } else {
                                showShortToast("请授予拨打电话权限")
                            }
                        }
                    })
        } else {
            dialPhone(phone)
        }
    }
    
    @SuppressLint("MissingPermission")
    private fun dialPhone(telPhone: String) {
        // ACTION_DIAL opens the dialer with the number filled in, e.g. tel:12345, and leaves
        // placing the call to the user.
        val intent = Intent(Intent.ACTION_DIAL)
        val uri = Uri.parse("tel:$telPhone")
        intent.data = uri
        startActivity(intent)
    }
    
    /**
     * Adds nothing to BaseFragment's onDestroyView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
}

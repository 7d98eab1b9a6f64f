/*
 * Runs the checkout screen for a list of cart lines passed in the launching intent under "list".
 * It shows those lines, sums their prices into totalPrice and fetches the user's addresses and the
 * coupons that apply to that total. The address picker (request 1) and coupon picker (request 10)
 * write their choices back through onActivityResult into addressId, couponId and couponPrice.
 * placeOrder reads those fields only when the submit button is tapped. totalPrice must be summed
 * before loadCoupon runs, because both the coupon query and the coupon picker are given that
 * amount.
 */
package com.example.jinhaigang.classif.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.cart.activity.SuccessfullyOrderedActivity
import com.example.jinhaigang.classif.adapter.OrderSettlementAdapter
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.createParcelIntent
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.toJson
import com.example.jinhaigang.model.AddresBean
import com.example.jinhaigang.model.AddressListBean
import com.example.jinhaigang.model.Coupon_trueBean
import com.example.jinhaigang.model.OrderSettlementBean
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.activity.CouponActivity
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.DecimalUtil
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_order_settlement.*
import java.math.BigDecimal

/**
 * Checkout activity; its fields hold the state that the network callbacks, the picker results and
 * the order request share.
 */
class OrderSettlementActivity : BaseActivity() {

    /**
     * Running sum of the line prices before any coupon, kept at two decimals. Only this class can
     * change it, and it stays unchanged after a coupon is chosen.
     */
    var totalPrice: BigDecimal = BigDecimal("0.00")
        private set
    /**
     * An empty string means no address has been picked; the submit button checks for this before
     * sending an order.
     */
    var addressId: String = ""
    /**
     * Stays empty until the coupon picker returns, and is then sent as-is in coupon_id.
     */
    private var couponId: String = ""
    private var couponPrice: String = ""
    /**
     * Defaults to "1" and is replaced only when the launching intent carries a special_order
     * extra.
     */
    private var specialOrder: String = "1"
    private var placeOrders = ArrayList<PlaceOrderBean>()

    /**
     * Built on first access, which is when initData attaches it to the RecyclerView.
     */
    private val adapter: OrderSettlementAdapter by lazy { OrderSettlementAdapter(R.layout.item_order_settlement) }

    /**
     * 加载优惠券信息
     */
    private fun loadCoupon(price :String){
        // The same dialog goes to LoadingTransformer and to ApiCallback, so both the stream and
        // the callback can use it.
        val dialog = showProgressDialog(this)
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["order_price"] = price
        // The shop id is sent with the order price, so the server can report coupons for this shop
        // and this amount.
        params["merchantid"] = getShopId(this)

        ApiClient.getInstance().request("order", "coupon_true", params)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<Coupon_trueBean>>(this,dialog) {
                    override fun onSuccess(model: BaseResultBean<Coupon_trueBean>) {
                        AppLog.debug(model.toString())
                        if (model.code == 200) {
                            // The coupon row gets a click handler only when at least one coupon is
                            // available. With a count of zero, the row only shows text.
                            if (model.data.isCouponVvailable > 0){
                                tv_order_settlement_youhuiquan.text = "可用优惠券"+model.data.isCouponVvailable+"张"

                                lin_order_settlement_youhuiquan.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        val intent = Intent(this@OrderSettlementActivity, CouponActivity::class.java)
                                        intent.putExtra("type","OrderSettlementActivity")
                                        // Reads totalPrice when the row is tapped, not when the
                                        // handler is set up, so the picker always gets the
                                        // pre-coupon sum.
                                        intent.putExtra("allPrice",totalPrice.toString())
                                        // Request code 10 is matched in onActivityResult, together
                                        // with result code 11.
                                        startActivityForResult(intent, 10)
                                    }
                                })
                            } else {
                                tv_order_settlement_youhuiquan.text = "暂无可用优惠券"
                            }
                        } else {
                            showShortToast(this@OrderSettlementActivity, model.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@OrderSettlementActivity, msg)
                    }

                    override fun onSubscribed(d: Disposable) {
                        // Each subscription goes into the activity's disposables collection.
                        disposables.add(d)
                    }
                })
    }

    /**
     * 加载默认地址详情
     */
    private fun loadAddress() {
        val dialog = showProgressDialog(this)
        val params = HashMap<String, String>()
        params["token"] = getToken()

        ApiClient.getInstance().request("address", "index", params)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<AddressListBean>>(this@OrderSettlementActivity,dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(model: BaseResultBean<AddressListBean>) {
                        AppLog.debug(model.toString())
                        if (model.code == 200) {
                            // With one or more saved addresses, the placeholder is hidden and an
                            // address is chosen from the list.
                            if (model.data.address.size > 0){
                                tv_order_settlement_noAddress.visibility = View.GONE
                                var flag = false

                                for (address in model.data.address){
                                    // An address with iszhu equal to 1 fills the address fields
                                    // and addressId.
                                    if (address.iszhu == 1){
                                        flag  = true
                                        addressId = address.id
                                        tv_order_settlement_addressName.text = ""+address.name+"  "+address.tel
                                        tv_order_settlement_address.text = ""+address.city+address.cityxx
                                    }
                                }
                                // When no entry has iszhu equal to 1, the first address in the
                                // list is used instead.
                                if (flag == false){
                                    val address = model.data.address.first()
                                    addressId = address.id
                                    tv_order_settlement_addressName.text = ""+address.name+"  "+address.tel
                                    tv_order_settlement_address.text = ""+address.city+address.cityxx
                                }
                            } else {
                                // With an empty list addressId stays empty, so the submit button
                                // keeps showing the no-address toast.
                                tv_order_settlement_noAddress.visibility = View.VISIBLE
                            }
                        } else {
                            showShortToast(this@OrderSettlementActivity, model.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@OrderSettlementActivity, msg)
                    }
                })
    }

    @Keep
    data class Order(
            var merchant: String = "",
            var proid: String = "",
            var guigeid: String = "",
            var price: String = "",
            var num: String = ""
    )

    /**
     * 拼接参数 toMap
     */
    private fun buildOrderParams(): Map<String, String> {
        /**
         * Built when placeOrder runs, so it picks up the latest address and coupon from the
         * pickers.
         */
        val params: MutableMap<String, String> = HashMap()
        params["token"] = getToken()
        params["order_addressid"] = addressId
        /**
         * When no coupon was chosen, coupon_id and coupon_money are sent as empty strings.
         */
        params["coupon_id"] = couponId
        params["coupon_money"] = couponPrice
        val orders: MutableList<Order> = ArrayList()
        for (placeOrder in placeOrders) {
            val productPrice = DecimalUtil.multiply(placeOrder.price, placeOrder.num.toString(), 2)
            val price = productPrice.toDouble()

            val order = Order()
            order.merchant = placeOrder.merchant
            order.proid = placeOrder.proid
            order.guigeid = placeOrder.guigeid
            order.price = placeOrder.price
            // The quantity is sent as text, next to the unit price rather than a line total.
            order.num = placeOrder.num.toString()
            orders.add(order)
        }

        /**
         * The user remark is always sent empty.
         */
        params["order_user_remark"] = ""
        /**
         * Each backslash-quote pair is removed from the serialized list before it goes into
         * prodata.
         */
        params["prodata"] = orders.toJson().replace("\\\"", "")
        params["special_order"] = specialOrder
        return params
    }

    /**
     * 下单接口
     */
    private fun placeOrder() {
        val dialog = showProgressDialog(this)
        // Every submission builds new parameters and starts a new request.
        ApiClient.getInstance().request("order", "orderadd", buildOrderParams())
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<OrderSettlementBean>>(this@OrderSettlementActivity,dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(model: BaseResultBean<OrderSettlementBean>) {
                        AppLog.debug(model.toString())
                        if (model.code == 200) {
                            // On success the returned order goes to SuccessfullyOrderedActivity
                            // under "data". finish() takes the checkout screen off the back stack.
                            val intent = createParcelIntent(this@OrderSettlementActivity,"data",model.data,SuccessfullyOrderedActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            showShortToast(this@OrderSettlementActivity, model.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@OrderSettlementActivity, msg)
                    }
                })
    }

    /**
     * Sets up the header, starts the address request and reads the cart lines from the intent. It
     * then sums the total and only after that starts the coupon request.
     */
    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "订单结算"

        // 加载默认地址详情
        loadAddress()

        placeOrders.clear()

        // The extra is read only when it is present, so a missing extra keeps the "1" default.
        if (intent.getStringExtra("special_order") != null){
            specialOrder = intent.getStringExtra("special_order")
        }

        placeOrders = intent.getParcelableArrayListExtra("list")

        rv_order_settlement.layoutManager = LinearLayoutManager(this)
        rv_order_settlement.adapter = adapter
        rv_order_settlement.isNestedScrollingEnabled = false
        // The adapter gets the same list object that buildOrderParams later reads.
        adapter.setItems(placeOrders)

        rv_order_settlement_address.setOnClickListener {
            val intent = Intent(this@OrderSettlementActivity, AddressListActivity::class.java)
            intent.putExtra("type","select")
            // Request code 1 is matched in onActivityResult, together with result code 2.
            startActivityForResult(intent, 1)
        }

        // Each line is rounded to two decimals with BigDecimal and the lines are summed exactly.
        // For example, 12.75 × 2 gives 25.50, and 19.90 + 9.90 gives 29.80.
        for (placeOrder in placeOrders){
            val productPrice = DecimalUtil.multiply(placeOrder.price, placeOrder.num.toString(), 2)
            val price = BigDecimal(productPrice)
            totalPrice += price
        }

        // Subtotal and grand total both start at the pre-coupon sum. Only the grand total is
        // changed after a coupon is picked.
        tv_order_settlement_xiaoji.text = "￥"+totalPrice
        tv_order_settlement_allPrice.text = "￥"+totalPrice
        // Counts cart lines, not units. Two lines with num 3 each show 共2件商品.
        tv_order_settlement_allNum.text = "共"+placeOrders.size+"件商品"
        tv_order_settlement_shopName.text = getShopName(this)

        // Called after the loop, so the server gets the finished sum, for example "29.80" rather
        // than "0.00".
        loadCoupon(totalPrice.toString())   //加载优惠券
        
        tv_order_settlement_add.setOnClickListener {
            // An empty addressId blocks submission, whether no address was loaded or none was
            // picked.
            if (addressId != ""){
                placeOrder()  //提交订单
            } else {
                showShortToast(this, "还未选择地址哦！")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The address picker reports a selection with result code 2 and puts the chosen address
        // under "key".
        if (requestCode == 1 && resultCode == 2 && data != null) {
            val result = data.extras.getParcelable<Parcelable>("key") as AddresBean
            if (result != null){
                tv_order_settlement_noAddress.visibility = View.GONE

                // Replaces any address loaded by loadAddress, so the order uses the picked one.
                addressId = result.id
                tv_order_settlement_addressName.text = ""+result.name+"  "+result.tel
                tv_order_settlement_address.text = ""+result.city+result.cityxx
            } else {
                tv_order_settlement_noAddress.visibility = View.VISIBLE
            }
        }

        // The coupon picker reports a choice with result code 11 and sends its id and amount as
        // strings.
        if (requestCode == 10 && resultCode == 11 && data != null) {
            couponId = data.getStringExtra("coupon_user_id")
            couponPrice = data.getStringExtra("coupon_user_price")  //优惠券金额
            // The coupon row shows the amount taken off, for example -￥5.
            tv_order_settlement_youhuiquan.text = "-￥"+couponPrice

            // Only the displayed total is discounted. totalPrice keeps the pre-coupon sum, so
            // reopening the coupon picker still passes the full amount. For example, 25.50 minus a
            // coupon of 5 gives 20.50.
            val discountedPrice = DecimalUtil.subtract(totalPrice.toString(), couponPrice, 2)

            tv_order_settlement_allPrice.text = "￥"+discountedPrice
        }
    }
    /**
     * Only inflates the layout; the views and data are set up in initData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_settlement)
    }
}

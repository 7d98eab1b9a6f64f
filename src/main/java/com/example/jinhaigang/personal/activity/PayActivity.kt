/*
 * Pays for an order whose number and amount arrive as intent extras. initData shows the amount,
 * sets up three rows that switch between WeChat, Alipay and balance payment, and requests the
 * user's profile through "vip". The buy button is wired only after that request succeeds, in
 * bindBalance, because the balance check needs the returned vip_money. Only the balance option
 * goes on to submitOrder, which posts the order number and payment type to "pay" and closes the
 * screen on success.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.PersonalBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_pay.*

import java.util.HashMap

//订单支付界面
class PayActivity : BaseActivity() {

    /**
     * Read from the "order_number" extra and sent as "ordernum" in submitOrder.
     */
    private var orderNumber: String = ""//订单编号
    var orderMoney: String = ""//订单金额
        private set
    /**
     * Overwritten by the three row click listeners and sent as "paytype"; the buy button branches
     * on it.
     */
    var payType: String = "1"//支付类型（1：微信，2：支付宝，3：余额）

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "订单支付"

        orderMoney = intent.getStringExtra("order_paymoney")
        orderNumber = intent.getStringExtra("order_number")

        tv_pay_price.text = orderMoney

        loadPersonalInfo()

        //微信支付
        lin_pay_wechat.setOnClickListener {
            payType = "1"
            cb_pay_wechat.isChecked = true
            cb_pay_aipay.isChecked = false
            cb_pay_yuE.isChecked = false
        }

        //支付宝支付
        lin_pay_aipay.setOnClickListener {
            payType = "2"
            cb_pay_wechat.isChecked = false
            cb_pay_aipay.isChecked = true
            cb_pay_yuE.isChecked = false
        }

        //余额支付
        lin_pay_yuE.setOnClickListener {
            payType = "3"
            cb_pay_wechat.isChecked = false
            cb_pay_aipay.isChecked = false
            cb_pay_yuE.isChecked = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
    }

    private fun loadPersonalInfo() {
        val progressDialog = showProgressDialog()
        val mapsStr = HashMap<String, String>()
        mapsStr["token"] = getToken()
        // Sends only the token to "vip"; the PersonalBean it returns carries the balance that
        // bindBalance needs.
        ApiClient.getInstance().request("vip", mapsStr)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<PersonalBean>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        this@PayActivity.showShortToast(msg)
                    }

                    override fun onSuccess(result: BaseResultBean<PersonalBean>) {
                        AppLog.debug(result.toString())
                        if (result.code == 200) {
                            //绑定数据
                            bindBalance(result.data)
                        } else {
                            this@PayActivity.showShortToast(result.msg)
                        }

                    }
                })
    }

    //绑定数据
    private fun bindBalance(data: PersonalBean) {
        //显示可用余额
        tv_pay_yuE.text = "（可用余额¥" + data.vip.vip_money + "）"

        // payType is read when the button is clicked, not when the listener is set, so the latest
        // row choice applies.
        tv_pay_buy.setOnClickListener {
            when (payType) {
                "1" ->
                    showShortToast("正在开发中！")
                "2" ->
                    showShortToast("正在开发中！")
                "3"
                -> {
                    // Amounts are compared as doubles. For example, order "30.5" against balance
                    // "50" gives 30.5 <= 50, so the order is submitted; against balance "20" the
                    // shortage toast is shown.
                    if (orderMoney.toDouble() <= data.vip.vip_money.orEmpty().toDouble()) {
                        submitOrder()
                    } else {
                        showShortToast("余额不够哦！")
                    }
                }
                else ->
                    return@setOnClickListener
            }
        }
    }

    //提交支付
    private fun submitOrder() {
        // Sends token, order number and current payType to "pay", using its own progress dialog.
        val progressDialog = showProgressDialog()
        val maps = HashMap<String, String>()
        maps["token"] = getToken()
        maps["ordernum"] = orderNumber
        maps["paytype"] = payType
        ApiClient.getInstance().request("pay", maps)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        this@PayActivity.showShortToast(msg)
                    }

                    override fun onSuccess(result: BaseResultBean<String>) {
                        AppLog.debug(result.toString())
                        if (result.code == 200) {
                            //支付类型：1=微信支付，2=支付宝支付，3=余额支付
                            if (payType != "2") {
                                this@PayActivity.showShortToast("支付成功")
                                finish()
                            }
                        } else {
                            this@PayActivity.showShortToast(result.msg)
                        }
                    }
                })
    }

}

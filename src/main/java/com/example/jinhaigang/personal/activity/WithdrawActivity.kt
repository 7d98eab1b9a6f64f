/*
 * Runs a withdrawal screen that first fetches the member's balance, minimum withdrawal amount and
 * saved payout details from the "vip" endpoint, then binds them into the form. All click handlers
 * for the "all", method-choice and submit controls are attached only after that fetch succeeds
 * with code 200, so the form cannot be submitted before the data arrives. The chosen method lives
 * in txType, which controls both which fields validateInput checks and which fields submitWithdraw
 * sends. Both requests register their subscriptions in the shared disposables collection and pass
 * the same progress dialog to the transformer and the callback.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.text.InputFilter
import android.view.View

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
import com.example.jinhaigang.util.ui.PriceInputFilter

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : BaseActivity() {

    // Holds the payout method: "1" selects the Alipay fields, and any other value takes the
    // bank-card branch. It starts as "1", so the Alipay fields are validated and sent unless the
    // user taps the bank row.
    private var txType: String = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
    }

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "提现"
        // Assigning a new array replaces any filters already set on this field with a single
        // PriceInputFilter.
        edt_withdraw_price.filters = arrayOf<InputFilter>(PriceInputFilter())
        loadVipInfo()
    }

    private fun loadVipInfo() {
        val dialog = showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        ApiClient.getInstance().request("vip", params).compose(LoadingTransformer.create(dialog)).subscribe(object : ApiCallback<BaseResultBean<PersonalBean>>(this@WithdrawActivity, dialog) {
            override fun onSubscribed(disposable: Disposable) {
                // The subscription is kept in the activity's disposables, the same collection the
                // submit request uses.
                disposables.add(disposable)
            }

            override fun onFailure(msg: String) {
                showShortToast(msg)
            }

            override fun onSuccess(baseBean: BaseResultBean<PersonalBean>) {
                AppLog.debug(baseBean.toString())
                // Only code 200 binds the data. Any other code just shows the server message,
                // leaving the fields empty and the buttons without listeners set here.
                if (baseBean.code == 200) {
                    bindVipData(baseBean.data)
                } else {
                    showShortToast(baseBean.msg)
                }
            }
        })
    }

    /*点击提交按钮*/
    private fun submitWithdraw() {
        val dialog = showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        // The amount is sent as trimmed text, not as a parsed number.
        params["tx_money"] = edt_withdraw_price.text.toString().trim()
        params["tx_type"] = txType
        // Both branches fill the same five keys, so the request always has the same key set. The
        // keys for the method not chosen are sent as empty strings.
        if (txType == "1") {
            params["name"] = edt_withdraw_alipayName.text.toString().trim()
            params["tel"] = edt_withdraw_alipayPhone.text.toString().trim()
            params["bank"] = ""
            params["bankuser"] = ""
            params["banknumber"] = ""
        } else {
            params["name"] = ""
            params["tel"] = ""
            params["bank"] = edt_withdraw_kaihuhang.text.toString().trim()
            params["bankuser"] = edt_withdraw_chikaren.text.toString().trim()
            params["banknumber"] = edt_withdraw_kahao.text.toString().trim()
        }
        // Posts to the "vip" / "tixian" endpoint, using the same dialog and subscription handling
        // as loadVipInfo.
        ApiClient.getInstance().request("vip", "tixian", params).compose(LoadingTransformer.create(dialog)).subscribe(object : ApiCallback<BaseResultBean<String>>(this@WithdrawActivity, dialog) {
            override fun onSubscribed(disposable: Disposable) {
                disposables.add(disposable)
            }

            override fun onFailure(msg: String) {
                showShortToast(msg)
            }

            override fun onSuccess(baseBean: BaseResultBean<String>) {
                AppLog.debug(baseBean.toString())
                // On success the server message is shown and the screen closes. Any other code
                // only shows the message and keeps the form open for another try.
                if (baseBean.code == 200) {
                    showShortToast(baseBean.msg)
                    finish()
                } else {
                    showShortToast(baseBean.msg)
                }
            }
        })
    }

    /*用户提交时，验证输入框的值合法性*/
    private fun validateInput(): Boolean {
        // Checks only the fields of the selected method, in order. The first empty one gets its
        // own toast and returns false.
        if (txType == "1") {
            if (edt_withdraw_alipayName.text.toString().isEmpty()) {
                showShortToast("请填写您的姓名")
                return false
            } else if (edt_withdraw_alipayPhone.text.toString().isEmpty()) {
                showShortToast("请填写您支付宝绑定的手机号")
                return false
            }

        } else {
            if (edt_withdraw_kaihuhang.text.toString().isEmpty()) {
                showShortToast("请填写开户行名称")
                return false
            } else if (edt_withdraw_chikaren.text.toString().isEmpty()) {
                showShortToast("请填写持卡人姓名")
                return false
            } else if (edt_withdraw_kahao.text.toString().isEmpty()) {
                showShortToast("请填写银行卡号")
                return false
            }
        }
        return true
    }

    /*设置提现方式*/
    fun switchInput(type: String) {
        // Only records the type; the callers in bindVipData update the check boxes and panels
        // themselves.
        txType = type
    }

    /*设置提现相关信息*/
    private fun bindVipData(data: PersonalBean) {
        // The minimum goes into the hint, so a min_money of "10" shows "最低10元起提".
        edt_withdraw_price.hint = "最低${data.tixian.min_money}元起提"
        tv_withdraw_price.text = data.vip.vip_money
        /*设置支付宝收款相关内容*/
        edt_withdraw_alipayName.setText(data.tixian.zhifubao.name)
        edt_withdraw_alipayPhone.setText(data.tixian.zhifubao.tel)
        /*设置银行卡收款相关内容*/
        edt_withdraw_kaihuhang.setText(data.tixian.bank.bank)
        edt_withdraw_chikaren.setText(data.tixian.bank.bankuser)
        edt_withdraw_kahao.setText(data.tixian.bank.banknumber)
        /*点击全部获得可取价格*/
        tv_withdraw_allPrice.setOnClickListener {
            // Fills the amount with the whole balance that was loaded, not a value fetched again.
            edt_withdraw_price.setText(data.vip.vip_money)
        }
        /*选择支付宝*/
        lin_withdraw_zhifubao.setOnClickListener {
            /*当txType=1时，代表选中支付宝*/
            switchInput("1")
            // The two check boxes are set by hand to act as a single choice, and the matching
            // input panel is shown.
            cb_withdraw_zhifubao.isChecked = true
            cb_withdraw_yinlian.isChecked = false
            lin_withdraw_type1.visibility = View.VISIBLE
            lin_withdraw_type2.visibility = View.GONE
        }
        /*选择银联*/
        lin_withdraw_yinlian.setOnClickListener {
            switchInput("2")
            cb_withdraw_zhifubao.isChecked = false
            cb_withdraw_yinlian.isChecked = true
            lin_withdraw_type1.visibility = View.GONE
            lin_withdraw_type2.visibility = View.VISIBLE
        }
        /*点击提交*/
        tv_withdraw_buy.setOnClickListener {
            if (edt_withdraw_price.text.toString() == "" || edt_withdraw_price.text.toString().toDouble() < data.tixian.min_money.toDouble()) {
                showShortToast("最低${data.tixian.min_money}元起提")
            } else if (validateInput()) {
                submitWithdraw()
            }
        }
    }
}

/*
 * Drives a sign-up screen: initData wires the listeners, and the code button sends the trimmed
 * phone to an SMS request whose success starts a 60-second countdown on that button. The submit
 * button calls submitRegister only when validateInput passes every check. submitRegister posts the
 * phone, code, password and company name, and closes the screen on a 200 result. Both network
 * calls follow one pattern: they open a progress dialog, pass it to LoadingTransformer and to the
 * ApiCallback, and add the subscription to the inherited disposables. countDownTimer is the only
 * state kept across calls, and onDestroy cancels it.
 */
package com.example.jinhaigang.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {
    // Holds the most recently started countdown so onDestroy can cancel it; it stays null until an
    // SMS request returns 200, and each later successful send replaces the reference.
    private var countDownTimer: CountDownTimer? = null

    // True while the password field shows plain text; it starts false, meaning masked.
    private var passwordVisible = false

    override fun initData() {
        // 返回
        img_register_back.setOnClickListener { finish() }
        // 返回登录
        tv_register_login.setOnClickListener { finish() }
        // 获取验证码
        tv_register_getCode.setOnClickListener {
            // Only the length is checked, after trimming: eleven characters with spaces around
            // them are trimmed and sent, while 10 or 12 characters show the toast and no request
            // is made.
            val phone = edt_register_phone.text.toString().trim()
            if (phone.length == 11) {
                sendSmsCode(phone)
            } else {
                showShortToast("请输入正确手机号码")
            }
        }
        // 小眼睛
        img_register_password.setOnClickListener {
            // The flag is read before it is flipped: true means the text is visible, so it is
            // masked again; false reveals it.
            if (passwordVisible) {
                edt_register_password.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                edt_register_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            passwordVisible = !passwordVisible
        }
        // 注册
        tv_register_register.setOnClickListener {
            // validateInput shows its own toast on the first failed check, so nothing is sent and
            // no further message appears.
            if (validateInput()) {
                submitRegister()
            }
        }
        // 隐私政策
        tv_register_xieyi.setOnClickListener {
            // The web view receives its page title and address as the extras title and url.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", "http://app.example/api/Lxwm/yszc")
            startActivity(intent)
        }
    }

    // Checks run in a fixed order and stop at the first failure, so each press shows one toast:
    // phone, code, password, confirmation, equality of the two passwords, the agreement box, then
    // the company or store name.
    private fun validateInput(): Boolean {
        if (edt_register_phone.text.toString().isEmpty()) {
            showShortToast("请输入手机号码")
            return false
        }
        if (edt_register_code.text.toString().isEmpty()) {
            showShortToast("请输入验证码")
            return false
        }
        if (edt_register_password.text.toString().isEmpty()) {
            showShortToast("请输入密码")
            return false
        }
        if (edt_register_newPassword.text.toString().isEmpty()) {
            showShortToast("请输入确认密码")
            return false
        }
        // The comparison uses the untrimmed text, while submitRegister sends the trimmed value.
        if (edt_register_password.text.toString() != edt_register_newPassword.text.toString()) {
            showShortToast("两次密码不一致")
            return false
        }
        if (!cv_register_xieyi.isChecked) {
            showShortToast("请勾选用户协议及隐私政策")
            return false
        }

        if (edt_register_mendian.text.toString().isEmpty()) {
            showShortToast("请输入您的公司/或门店名称")
            return false
        }
        return true
    }

    // Each field is trimmed before it goes into the form map, which is sent under the single name
    // zhuce, unlike the two-name call in sendSmsCode.
    private fun submitRegister() {
        val dialog = showProgressDialog()
        val params: MutableMap<String, String> = HashMap()
        params["vip_tel"] = edt_register_phone.text.toString().trim()
        params["regcode"] = edt_register_code.text.toString().trim()
        params["vip_pwd"] = edt_register_password.text.toString().trim()
        params["gsname"] = edt_register_mendian.text.toString().trim()
        ApiClient.getInstance().request("zhuce", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    // A 200 code shows the server message and finishes the screen; any other code
                    // shows the message and keeps the form filled for correction.
                    if (bean.code == 200) {
                        this@RegisterActivity.showShortToast(bean.msg)
                        finish()
                    } else {
                        this@RegisterActivity.showShortToast(bean.msg)
                    }
                }

                // A failure reported by ApiCallback is only shown as a toast, and the screen stays
                // open.
                override fun onFailure(msg: String) {
                    this@RegisterActivity.showShortToast(msg)
                }

                // Keeps the subscription in the activity's disposables collection together with
                // the others held there.
                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }
            })
    }

    // The synthetic view references used in initData and the callbacks resolve against this
    // layout, so it must be set first.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips this when no code was ever sent; otherwise cancelling stops further onTick
        // and onFinish calls on this activity's views.
        countDownTimer?.cancel()
    }

    // 开始倒计时
    private fun startCountdown() {
        // Counts 60000 ms in 1000 ms steps. Each tick disables the button and shows the whole
        // seconds left, e.g. 59500 ms left gives 59. onFinish re-enables the button with a resend
        // label.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                tv_register_getCode.isEnabled = false
                tv_register_getCode.text = "已发送(${millisUntilFinished / 1000})"
            }

            override fun onFinish() {
                tv_register_getCode.isEnabled = true
                tv_register_getCode.text = "重新获取验证码"
            }
        }.start()
    }

    // 发送短信验证码（注册）
    private fun sendSmsCode(phone: String) {
        // The request sends only the phone under the names zhuce and regcode. The countdown starts
        // only on a 200 code, so after a failed send the button stays enabled for another try.
        val dialog = showProgressDialog()
        val params: MutableMap<String, String> = HashMap()
        params["phone"] = phone
        ApiClient.getInstance().request("zhuce", "regcode", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    if (bean.code == 200) {
                        startCountdown()
                        this@RegisterActivity.showShortToast("短信已发送，请注意查收")
                    } else {
                        this@RegisterActivity.showShortToast(bean.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@RegisterActivity.showShortToast(msg)
                }

                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }
            })
    }
}

/*
 * Runs the change-password screen. The user requests an SMS code for an 11-character phone number,
 * then submits the phone, the code and a new password. Both requests go through ApiClient to the
 * "zhdl" module behind a progress dialog, add their Disposable to disposables, and treat result
 * code 200 as success. A successful code request starts a 60-second countdown that disables the
 * resend button. A successful submit shows the server message and closes the screen.
 */
package com.example.jinhaigang.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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

/** 修改密码 */
class ChangePassActivity : BaseActivity() {
    /**
     * Null until a code request succeeds, hence the safe calls in startCountDown and onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pass)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.img_change_pass).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_change_pass_getCode).setOnClickListener {
            val phone = findViewById<EditText>(R.id.edt_change_pass_phone).text.toString().trim()
            // Only the length of the trimmed text is checked, so any 11 characters pass. The
            // submit path checks only that each field is non-blank.
            if (phone.length != 11) {
                showShortToast(this, "请输入正确手机号码")
                return@setOnClickListener
            }

            requestSmsCode(phone)
        }

        findViewById<TextView>(R.id.tv_change_pass_qd)
            .setOnClickListener {
                // Fields are checked in order (phone, code, password), stopping at the first empty
                // or blank one with a single toast, since each is sent trimmed.
                if (validateForm()) submitPassword()
            }
    }

    private fun validateForm(): Boolean {
        if (findViewById<EditText>(R.id.edt_change_pass_phone).text.toString().trim().isEmpty()) {
            showShortToast(this, "请输入手机号码")
            return false
        }

        if (findViewById<EditText>(R.id.edt_change_pass_code).text.toString().trim().isEmpty()) {
            showShortToast(this, "请输入验证码")
            return false
        }

        if (findViewById<EditText>(R.id.edt_change_pass_password).text.toString().trim().isEmpty()) {
            showShortToast(this, "请输入密码")
            return false
        }
        return true
    }

    /**
     * Reads the three fields again instead of reusing validateForm's values. Each is trimmed to
     * match what validation checked, then sent as vip_tel, telcode and vip_pwd.
     */
    private fun submitPassword() {
        val dialog = showProgressDialog(this)
        val map = hashMapOf<String, String>()
        map["vip_tel"] = findViewById<EditText>(R.id.edt_change_pass_phone).text.toString().trim()
        map["telcode"] = findViewById<EditText>(R.id.edt_change_pass_code).text.toString().trim()
        map["vip_pwd"] = findViewById<EditText>(R.id.edt_change_pass_password).text.toString().trim()

        ApiClient.getInstance().request("zhdl", "savepwd", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(result: BaseResultBean<String>) {
                        AppLog.debug(result.toString())

                        // A code other than 200 leaves the form filled in so the user can correct
                        // it and resubmit. onFailure covers errors that ApiCallback reports
                        // itself.
                        if (result.code == 200) {
                            showShortToast(this@ChangePassActivity, result.msg)
                            finish()
                        } else {
                            showShortToast(this@ChangePassActivity, result.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@ChangePassActivity, msg)
                    }
                })
    }

    private fun startCountDown() {
        //倒计时
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_change_pass_getCode).isEnabled = true
                findViewById<TextView>(R.id.tv_change_pass_getCode).text = "重新获取验证码"
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_change_pass_getCode).isEnabled = false
                findViewById<TextView>(R.id.tv_change_pass_getCode).text =
                    "已发送(" + millisUntilFinished / 1000 + ")"
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick or onFinish calls from reaching this activity's views
        // after it is destroyed.
        countDownTimer?.cancel()
    }

    /**
     * Sends the number as "phone" to "savecode". The countdown starts only on code 200, so a
     * failed request leaves the button enabled for another try.
     */
    private fun requestSmsCode(phone: String) {
        val dialog = showProgressDialog(this)

        val map = hashMapOf<String, String>()
        map["phone"] = phone

        ApiClient.getInstance().request("zhdl", "savecode", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(result: BaseResultBean<String>) {
                        AppLog.debug(result.toString())

                        if (result.code == 200) {
                            startCountDown()
                            showShortToast(this@ChangePassActivity, "短信已发送，请注意查收")
                        } else {
                            showShortToast(this@ChangePassActivity, result.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@ChangePassActivity, msg)
                    }
                })
    }
}

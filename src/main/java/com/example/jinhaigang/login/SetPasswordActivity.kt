/*
 * Serves two password flows, chosen by the type extra. When type equals Login, the account details
 * from the intent are kept and the old-password row is hidden; any other value shows that row and
 * sends the typed old password. type is set in initViews and read by initData and submitPassword,
 * so it must be filled first. On a 200 result the Login flow sets the token in AppConfig, stores
 * the account fields in preferences and calls ActivityCollector.finishAll; the other flow shows a
 * toast and closes.
 */
package com.example.jinhaigang.login

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.example.jinhaigang.R
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getPreferences
import com.example.jinhaigang.common.getUserPhone
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.ActivityCollector
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_set_password.*

class SetPasswordActivity : BaseActivity() {

    // 类型
    var type: String = ""
        private set

    // This field and the three account fields below are copied from the intent only in the Login
    // flow; otherwise they stay empty. They are written to preferences after a successful save.
    var token: String = ""
        private set

    var userId: String = ""
        private set

    var userPhone: String = ""
        private set

    var userName: String = ""
        private set

    var userLogo: String = ""
        private set

    override fun initViews() {
        super.initViews()
        // This extra is read without a default, unlike the account extras; any value other than
        // Login selects the change flow.
        type = intent.getStringExtra("type")
        if (type == "Login") {
            token = intent.getStringExtra("token") ?: ""
            userId = intent.getStringExtra("USER_ID") ?: ""
            userPhone = intent.getStringExtra("USER_PHONE") ?: ""
            userName = intent.getStringExtra("USER_NAME") ?: ""
            userLogo = intent.getStringExtra("USER_LOGO") ?: ""
        }
    }

    override fun initData() {
        img_head_left.setOnClickListener { finish() }

        // 页面类型区分
        if (type == "Login") {
            tv_head_title.text = "设置密码"
            // The old password row is hidden in the Login flow, and for that flow submitPassword
            // sends an empty old password.
            lin_set_password_oldPassword.visibility = View.GONE
        } else {
            tv_head_title.text = "修改密码"
            lin_set_password_oldPassword.visibility = View.VISIBLE
        }

        // Each eye toggle has its own local flag, captured by its click lambda, so the flags live
        // as long as the listeners; all three start false, meaning masked.
        var oldPasswordVisible = false
        var passwordVisible = false
        var newPasswordVisible = false
        // 小眼睛
        img_set_password_password1.setOnClickListener {
            if (oldPasswordVisible) {
                edt_set_password_oldPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                edt_set_password_oldPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            oldPasswordVisible = !oldPasswordVisible
        }
        img_set_password_password2.setOnClickListener {
            if (passwordVisible) {
                edt_set_password_password.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                edt_set_password_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            passwordVisible = !passwordVisible
        }
        img_set_password_password3.setOnClickListener {
            if (newPasswordVisible) {
                edt_set_password_newpassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                edt_set_password_newpassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            newPasswordVisible = !newPasswordVisible
        }
        // 下一步
        tv_set_password_next.setOnClickListener {
            if (validateInput()) {
                submitPassword()
            }
        }
    }

    // Length is checked before equality, and the checks stop at the first failure, e.g. a
    // five-character password is rejected before the confirmation is compared. Length counts the
    // untrimmed text.
    private fun validateInput(): Boolean {
        val newPassword = edt_set_password_password.text.toString()
        val confirmPassword = edt_set_password_newpassword.text.toString()
        if (newPassword.length < 6) {
            showShortToast("密码不能小于6位")
            return false
        }
        if (confirmPassword != newPassword) {
            showShortToast("请确认两次密码一致")
            return false
        }
        return true
    }

    // Both new-password fields are sent with a flow-specific part: Login uses the phone from the
    // intent, an empty old password and pwd_type 2; the change flow uses getUserPhone, the typed
    // old password and pwd_type 1.
    private fun submitPassword() {
        val dialog = showProgressDialog()
        val params: MutableMap<String, String> = HashMap()
        params["vip_pwd"] = edt_set_password_password.text.toString().trim()
        params["vip_pwds"] = edt_set_password_newpassword.text.toString().trim()

        if (type == "Login") {
            params["vip_tel"] = userPhone
            params["vip_pwd_old"] = ""
            params["pwd_type"] = "2"
        } else {
            params["vip_tel"] = getUserPhone()
            params["vip_pwd_old"] = edt_set_password_oldPassword.text.toString().trim()
            params["pwd_type"] = "1"
        }
        ApiClient.getInstance().request("zhdl", "editpwd", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, dialog) {

                override fun onSuccess(bean: BaseResultBean<String>) {
                    AppLog.debug(bean.toString())
                    if (bean.code == 200) {
                        // The token goes to AppConfig first, then the account fields go to
                        // preferences through apply(), which updates the in-memory values at once
                        // and writes to disk in the background before the activities are finished.
                        if (type == "Login") {
                            AppConfig.setToken(token)
                            this@SetPasswordActivity.getPreferences().edit()
                                .putString("token", token)
                                .putString("USER_ID", userId)
                                .putString("USER_PHONE", userPhone)
                                .putString("USER_NAME", userName)
                                .putString("USER_LOGO", userLogo)
                                .apply()
                            // This activity is among those passed to finishAll, because onCreate
                            // added it to ActivityCollector.
                            ActivityCollector.finishAll()
                        } else {
                            this@SetPasswordActivity.showShortToast("修改成功")
                            finish()
                        }
                    } else {
                        // A non-200 code shows the server message and keeps every field as typed.
                        this@SetPasswordActivity.showShortToast(bean.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@SetPasswordActivity.showShortToast(msg)
                }

                override fun onSubscribed(disposable: Disposable) {
                    disposables.add(disposable)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)
        // Registering here adds this screen to the activities ActivityCollector tracks, so the
        // finishAll call after a Login-flow save reaches it.
        ActivityCollector.addActivity(this)
    }
}

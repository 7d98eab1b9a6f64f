/*
 * Runs the login screen, which signs a user in with a phone number plus either an SMS code or a
 * password. Both modes share one input field, and `loginType` records which mode is active.
 * `initData` wires the tab switches and buttons. `validateInput` gates `submitLogin`, which posts
 * to the server and then either routes to SetPasswordActivity or stores the session and closes
 * every activity registered in ActivityCollector. `requestSmsCode` starts a 60-second countdown on
 * success, and a one-time agreement dialog is shown until the user accepts it.
 */
package com.example.jinhaigang.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getPreferences
import com.example.jinhaigang.common.highlightText
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.model.LoginBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.ActivityCollector
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Kept in a field so that `onDestroy` can cancel a countdown still running. It is null until
    // the first SMS code request succeeds.
    private var countDownTimer: CountDownTimer? = null
    // "1" means SMS-code login and "2" means password login. It starts at "1", is switched by the
    // two tab listeners, and decides which request field `edt_login_password` fills.
    var loginType = "1"

    // The checks run in a fixed order (phone, then code or password, then the agreement box), and
    // only the first failure is shown as a toast. Only emptiness is tested here, so a phone of any
    // length passes.
    private fun validateInput(): Boolean {
        if (edt_login_phone.text.toString().isEmpty()) {
            showShortToast("请输入手机号码")
            return false
        }
        if (edt_login_password.text.toString().isEmpty()) {
            if (loginType == "1") {
                showShortToast("请输入验证码")
            } else {
                showShortToast("请输入密码")
            }
            return false
        }
        if (!cv_login_xieyi.isChecked) {
            showShortToast("请勾选用户协议及隐私政策")
            return false
        }
        return true
    }

    // The shared input goes into exactly one of `telcode` or `vip_pwd`, and the other is sent as
    // an empty string. For example, in mode "2" with input "abc", the request sends `telcode=""`
    // and `vip_pwd="abc"`. Only the phone number is trimmed.
    private fun submitLogin() {
        val progressDialog = showProgressDialog()
        val code: String
        val mima: String
        if (loginType=="1"){
            code=edt_login_password.text.toString()
            mima=""
        }else{
            mima=edt_login_password.text.toString()
            code=""
        }
        val params=HashMap<String,String>()
        params["logintype"]=loginType
        params["telcode"]=code
        params["vip_pwd"]=mima
        params["vip_tel"]=edt_login_phone.text.toString().trim()
        ApiClient.getInstance().request("zhdl",params)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object:ApiCallback<BaseResultBean<LoginBean>>(this,progressDialog){
                    // The subscription is added to the activity's `disposables` collection, which
                    // is declared outside this class.
                    override fun onSubscribed(d: Disposable) {
                                disposables.add(d)
                    }

                    override fun onSuccess(t: BaseResultBean<LoginBean>) {
                        AppLog.debug(t.toString())
                        // Any code other than 200 shows the server's `msg`, and nothing is stored.
                        if (t.code==200){
                            val loginBean=t.data
                            // When `ispwd` is 0, no token is saved. The login data is passed to
                            // SetPasswordActivity as extras, with `vip_username` sent under both
                            // NIKE_NAME and USER_NAME, and this screen stays open.
                            if (loginBean.ispwd==0){
                                val intent = Intent()
                                intent.putExtra("type","Login")
                                intent.putExtra("token", loginBean.token)
                                intent.putExtra("USER_ID", loginBean.vip_id)
                                intent.putExtra("USER_PHONE", loginBean.vip_tel)
                                intent.putExtra("NIKE_NAME", loginBean.vip_username)
                                intent.putExtra("USER_NAME", loginBean.vip_username)
                                intent.putExtra("USER_LOGO", loginBean.vip_userlogo)
                                startActivityWithIntent(this@LoginActivity,SetPasswordActivity::class.java,intent)
                            }else{
                                // Otherwise the token goes to AppConfig and is also written to
                                // preferences with the user fields. After that, `finishAll` closes
                                // every activity registered with ActivityCollector, including this
                                // one, which registers itself in `onCreate`.
                                AppConfig.setToken(t.data.token)
                                getPreferences().edit()
                                        .putString("token", loginBean.token)
                                        .putString("USER_ID", loginBean.vip_id)
                                        .putString("USER_PHONE", loginBean.vip_tel)
                                        .putString("USER_NAME", loginBean.vip_username)
                                        .putString("USER_LOGO", loginBean.vip_userlogo)
                                        .apply()
                                showShortToast("登录成功")
                                ActivityCollector.finishAll()
                            }

                        }else{
                            showShortToast(t.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                })
    }


    // Counts down 60 s in 1 s ticks. Each tick disables the code button so it can't request again,
    // and `onFinish` enables it with a retry label.
    private fun startCountdown(){
       countDownTimer=object : CountDownTimer(60*1000,1000){
            override fun onFinish() {
                tv_login_code.isEnabled=true
                tv_login_code.text="重新获取验证码"
            }
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                tv_login_code.isEnabled=false
                // The seconds shown use integer division. For example, 45800 ms left shows
                // "已发送(45)".
                tv_login_code.text="已发送("+millisUntilFinished/1000+")"
            }

        }
        countDownTimer?.start()
    }

    /**
     * 展示用户协议及隐私政策弹窗
     */
    private fun showProtocolDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_protocol, null, false)
        // The dialog can't be dismissed by back or an outside touch, so the user must pick agree
        // or disagree.
        val dialog = AlertDialog.Builder(this).setView(view).create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        val textView: TextView = view.findViewById(R.id.tv_dialog_protocol_xieyi)
        // Colours the span of the text that starts at "《" and ends at "，".
        highlightText(textView, startChar = "《", endChar = "，", colorRes = R.color.yellowF1)

        view.findViewById<TextView>(R.id.tv_dialog_protocol_xieyi).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", "http://app.example/api/Lxwm/yszc")
            startActivity(intent)
        }

        view.findViewById<TextView>(R.id.btn_dialog_protocol_ty).setOnClickListener {
            // Agreeing stores isXieYi, so onCreate stops showing the dialog.
            accountPrefer.edit().putBoolean("isXieYi", true).apply()
            dialog.dismiss()
            // 同意
        }

        // Refusing the agreement closes the login screen without storing `isXieYi`, so the dialog
        // appears again on the next launch.
        view.findViewById<TextView>(R.id.btn_dialog_protocol_bty).setOnClickListener {
            // 不同意
            finish()
            dialog.dismiss()
        }
    }

    override fun initData() {
        img_login_back.setOnClickListener { finish() }
        // The SMS-code tab highlights itself, shows its underline, sets mode "1", shows the code
        // button, and shows the input as plain text.
        tv_login_typePhone.setOnClickListener {
            highlightText(tv_login_typePhone, colorRes = R.color.yellowF1)
            highlightText(tv_login_typePassWord, colorRes = R.color.black33)

            view_login_typePhone.visibility = View.VISIBLE
            view_login_typePassWord.visibility = View.GONE

            loginType="1"
            tv_login_code.visibility = View.VISIBLE

            edt_login_password.hint = "请输入验证码"
            img_login_password.setImageResource(R.drawable.yzm)
            // Setting a transformation method can move the cursor, so the next line puts it back
            // at the end of the text.
            edt_login_password.transformationMethod= HideReturnsTransformationMethod.getInstance()
            edt_login_password.setSelection(edt_login_password.text.toString().length)
        }

        // The password tab mirrors the SMS tab: it sets mode "2", hides the code button, and masks
        // the input.
        tv_login_typePassWord.setOnClickListener {
            highlightText(tv_login_typePhone, colorRes = R.color.black33)
            highlightText(tv_login_typePassWord, colorRes = R.color.yellowF1)

            view_login_typePhone.visibility = View.GONE
            view_login_typePassWord.visibility = View.VISIBLE

            loginType="2"

            tv_login_code.visibility = View.GONE

            edt_login_password.hint = "请输入密码"
            img_login_password.setImageResource(R.drawable.mm)
            edt_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edt_login_password.setSelection(edt_login_password.text.toString().length)
        }

        tv_login_register.setOnClickListener{
            val intent =Intent(this,RegisterActivity::class.java)
            startActivity(intent)
        }

        tv_login_code.setOnClickListener {
            val phone=edt_login_phone.text.toString().trim()
            // The only check is that the trimmed number has exactly 11 characters; the characters
            // are not checked to be digits.
            if (phone.length==11){
                requestSmsCode(phone)
            }else{
                showShortToast("请输入正确手机号码")
            }

        }

        tv_login_login.setOnClickListener {
            // A request is sent only when `validateInput` passes.
            if (validateInput()){
                submitLogin()
            }
        }

        tv_login_xieyi.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", "http://app.example/api/Lxwm/yszc")
            startActivity(intent)
        }

        tv_login_forget_pass.setOnClickListener {
            val intent =Intent(this,ChangePassActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        ActivityCollector.addActivity(this)
        // The protocol dialog appears until isXieYi is true. It can't be cancelled, so it is still
        // up when the user comes back to this screen.
        if (!accountPrefer.getBoolean("isXieYi", false)) {
            showProtocolDialog()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops timer callbacks from changing `tv_login_code` after the activity
        // is destroyed.
        countDownTimer?.cancel()
    }


    // This is a named "Account" preferences file, opened on first use. It is read in `onCreate`
    // and written when the user agrees in the dialog.
    private val accountPrefer by lazy{
        getSharedPreferences("Account", Context.MODE_PRIVATE)
    }
    private fun requestSmsCode(phone:String) {
        val progressDialog = showProgressDialog()
        val params=HashMap<String,String>()
        params["phone"]=phone
        // This uses the same "zhdl" endpoint as login, but with a "logincode" argument and only
        // the phone number. A 200 reply starts the countdown; any other reply shows the server's
        // message.
        ApiClient.getInstance().request("zhdl","logincode",params)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object:ApiCallback<BaseResultBean<String>>(this,progressDialog){
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(t: BaseResultBean<String>) {
                        AppLog.debug(t.toString())
                         if (t.code==200){
                             startCountdown()
                             showShortToast("短信已发送，请注意查收")
                         }else{
                             showShortToast(t.msg)
                         }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                })
    }


}

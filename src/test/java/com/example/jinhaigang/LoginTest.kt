/*
 * Drives the login, registration and password screens against a fresh shop server in each test.
 * Helpers fill and tap the login form, fetch the SMS code the server recorded for a phone, and
 * accept the agreement beforehand so that its dialog does not cover the form. Each test then
 * checks the toasts, the activities started, what lands in the "application" preferences and what
 * the server's store holds afterwards. Refusals the screens make on their own are read from the
 * latest toast at once, while answers from the server are awaited.
 */
package com.example.jinhaigang

import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.example.jinhaigang.login.ChangePassActivity
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.login.RegisterActivity
import com.example.jinhaigang.login.SetPasswordActivity
import com.example.jinhaigang.login.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        // Each test gets its own server; its store holds the sent codes and the members that the
        // assertions read.
        server = TestServer.fresh()
    }

    /**
     * Writes the same isXieYi flag that the agreement dialog's accept button sets (see
     * agreementIsAskedOnceAndKept), so LoginActivity starts without the dialog.
     */
    private fun agreed() = prefs("Account").edit().putBoolean("isXieYi", true).commit()

    private fun codeSentTo(activity: LoginActivity, phone: String): String {
        activity.type(R.id.edt_login_phone, phone)
        activity.click(R.id.tv_login_code)
        waitForToast("短信已发送，请注意查收")
        // The code button's label turning to its sent countdown shows that the screen took the
        // request, beyond the toast alone.
        assertTrue(activity.findViewById<TextView>(R.id.tv_login_code).text.startsWith("已发送("))
        // The code is read back from the server's store, so no test depends on its value; !! fails
        // if nothing was recorded for this phone.
        return server.store.codes[phone]!!
    }

    private fun logIn(activity: LoginActivity, phone: String, secret: String) {
        activity.type(R.id.edt_login_phone, phone)
        // This field takes the SMS code in code mode and the password once tv_login_typePassWord
        // has been tapped.
        activity.type(R.id.edt_login_password, secret)
        // The box is ticked on every call because login is refused while it is unticked (see
        // smsLoginRefusalsAreShown).
        activity.findViewById<CheckBox>(R.id.cv_login_xieyi).isChecked = true
        activity.click(R.id.tv_login_login)
    }

    private fun passwordMode(): LoginActivity {
        // agreed runs before the start so that no dialog lies over the mode switch.
        agreed()
        return start(LoginActivity::class.java).also { it.click(R.id.tv_login_typePassWord) }
    }

    @Test
    fun agreementIsAskedOnceAndKept() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_dialog_protocol_xieyi).performClick()
        // The protocol link in the dialog opens WebViewActivity, passing the page as the url
        // extra.
        val page = login.get().nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://app.example/api/Lxwm/yszc", page.getStringExtra("url"))
        // Replaying the lifecycle of a return from another screen must not show the dialog again,
        // so the shown count stays at one.
        login.pause().stop().restart().start().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        dialog.findViewById<TextView>(R.id.btn_dialog_protocol_ty).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(prefs("Account").getBoolean("isXieYi", false))
        // A new login screen after accepting shows no dialog of its own, which keeps the count at
        // one.
        start(LoginActivity::class.java)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun refusingTheAgreementClosesLogin() {
        val login = start(LoginActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_dialog_protocol_bty).performClick()
        assertTrue(login.isFinishing)
    }

    @Test
    fun logInBySmsCode() {
        agreed()
        val login = start(LoginActivity::class.java)
        val code = codeSentTo(login, "13800000001")
        logIn(login, "13800000001", code)
        waitForToast("登录成功")
        val stored = prefs("application")
        // The stored token must equal the server's token for that member, and the stored id and
        // name come from the server's reply.
        assertEquals(server.store.memberByTel("13800000001").token, stored.getString("token", ""))
        assertEquals("1", stored.getString("USER_ID", ""))
        assertEquals("张三", stored.getString("USER_NAME", ""))
        assertTrue(login.isFinishing)
    }

    @Test
    fun smsLoginRefusalsAreShown() {
        agreed()
        val login = start(LoginActivity::class.java)
        // Seven digits are refused by the screen before any request, so the toast is read at once
        // rather than awaited.
        login.type(R.id.edt_login_phone, "1380000")
        login.click(R.id.tv_login_code)
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast())
        logIn(login, "13800000001", "123")
        // logIn ticked the box; unticking it and tapping again gives the agreement refusal, also
        // without a request.
        login.findViewById<CheckBox>(R.id.cv_login_xieyi).isChecked = false
        login.click(R.id.tv_login_login)
        assertEquals("请勾选用户协议及隐私政策", ShadowToast.getTextOfLatestToast())
        codeSentTo(login, "13800000001")
        // A code that differs from the one sent is refused by the server: no token is stored and
        // the screen stays open.
        logIn(login, "13800000001", "000000x")
        waitForToast("验证码错误")
        assertEquals("", prefs("application").getString("token", ""))
        assertFalse(login.isFinishing)
    }

    @Test
    fun logInByPassword() {
        val login = passwordMode()
        // A wrong password is refused first; the member's seed password then logs in on the same
        // screen.
        logIn(login, "13800000001", "wrong1")
        waitForToast("手机号或密码错误")
        logIn(login, "13800000001", "123456")
        waitForToast("登录成功")
        assertEquals(server.store.memberByTel("13800000001").token, prefs("application").getString("token", ""))
    }

    @Test
    fun aNewMemberSetsAFirstPasswordThenIsLoggedIn() {
        agreed()
        val login = start(LoginActivity::class.java)
        // This phone has no password yet, so the code login leads to SetPasswordActivity instead
        // of finishing.
        logIn(login, "13900000002", codeSentTo(login, "13900000002"))
        waitFor("the set-password screen") { shadowOf(login).peekNextStartedActivity() != null }
        val next = login.nextStarted()!!
        assertEquals(SetPasswordActivity::class.java.name, next.component!!.className)
        // The type extra "Login" makes it a first-password form titled for setting; "My" in
        // changePasswordChecksTheOldOne makes it a change form that also asks for the old
        // password.
        assertEquals("Login", next.getStringExtra("type"))
        val set = start(SetPasswordActivity::class.java, next)
        assertEquals("设置密码", set.findViewById<TextView>(R.id.tv_head_title).text.toString())
        set.type(R.id.edt_set_password_password, "abc123")
        set.type(R.id.edt_set_password_newpassword, "abc123")
        set.click(R.id.tv_set_password_next)
        waitFor("the login to be stored") { prefs("application").getString("token", "") != "" }
        // The token handed over in the intent extra is what gets stored once the password is set.
        assertEquals(next.getStringExtra("token"), prefs("application").getString("token", ""))
        assertEquals("abc123", server.store.memberByTel("13900000002").vip_pwd)
        assertTrue(set.isFinishing)
    }

    @Test
    fun registerThenLogInWithThePassword() {
        val register = start(RegisterActivity::class.java)
        register.type(R.id.edt_register_phone, "13700000003")
        register.click(R.id.tv_register_getCode)
        waitForToast("短信已发送，请注意查收")
        register.type(R.id.edt_register_code, server.store.codes["13700000003"]!!)
        register.type(R.id.edt_register_password, "pass123")
        register.type(R.id.edt_register_newPassword, "pass124")
        register.findViewById<CheckBox>(R.id.cv_register_xieyi).isChecked = true
        register.type(R.id.edt_register_mendian, "新门店")
        register.click(R.id.tv_register_register)
        // A mismatched confirmation is refused on the device, so the latest toast is read without
        // waiting.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast())
        register.type(R.id.edt_register_newPassword, "pass123")
        register.click(R.id.tv_register_register)
        waitForToast("注册成功")
        assertTrue(register.isFinishing)
        // The shop name typed into edt_register_mendian is saved on the server as the member's
        // gsname.
        assertEquals("新门店", server.store.memberByTel("13700000003").gsname)
        val login = passwordMode()
        logIn(login, "13700000003", "pass123")
        waitForToast("登录成功")
    }

    @Test
    fun forgottenPasswordIsReplaced() {
        val change = start(ChangePassActivity::class.java)
        change.type(R.id.edt_change_pass_phone, "13800000001")
        change.click(R.id.tv_change_pass_getCode)
        waitForToast("短信已发送，请注意查收")
        change.type(R.id.edt_change_pass_code, server.store.codes["13800000001"]!!)
        change.type(R.id.edt_change_pass_password, "newpass1")
        change.click(R.id.tv_change_pass_qd)
        waitForToast("修改成功")
        assertTrue(change.isFinishing)
        val login = passwordMode()
        logIn(login, "13800000001", "123456")
        // After the change the old password is refused and only the new one logs in.
        waitForToast("手机号或密码错误")
        logIn(login, "13800000001", "newpass1")
        waitForToast("登录成功")
    }

    @Test
    fun changePasswordChecksTheOldOne() {
        // SetPasswordActivity in "My" mode names the member through this USER_PHONE preference.
        prefs("application").edit().putString("USER_PHONE", "13800000001").commit()
        val intent = android.content.Intent().putExtra("type", "My")
        val set = start(SetPasswordActivity::class.java, intent)
        assertEquals("修改密码", set.findViewById<TextView>(R.id.tv_head_title).text.toString())
        set.type(R.id.edt_set_password_oldPassword, "000000")
        set.type(R.id.edt_set_password_password, "12345")
        set.type(R.id.edt_set_password_newpassword, "12345")
        set.click(R.id.tv_set_password_next)
        // Five characters are refused on the device before the old password is checked.
        assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast())
        set.type(R.id.edt_set_password_password, "654321")
        set.type(R.id.edt_set_password_newpassword, "654321")
        set.click(R.id.tv_set_password_next)
        // A wrong old password is refused by the server; the right one then goes through with the
        // new password still in the fields, and the store shows it.
        waitForToast("原密码错误")
        set.type(R.id.edt_set_password_oldPassword, "123456")
        set.click(R.id.tv_set_password_next)
        waitForToast("修改成功")
        assertEquals("654321", server.store.memberByTel("13800000001").vip_pwd)
    }

    @Test
    fun aFailedRequestReachesTheFailureHook() {
        // With the server stopped, the code request fails at the connection.
        TestServer.stop()
        agreed()
        val login = start(LoginActivity::class.java)
        login.type(R.id.edt_login_phone, "13800000001")
        login.click(R.id.tv_login_code)
        // The failure reaches the user as a toast naming the server's host, and the assertion
        // below checks that no dialog, the loading one included, is left showing.
        waitFor("the failure message") { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1") == true }
        assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.isShowing })
    }

    @Test
    fun webViewShowsTheTitleAndLoadsTheUrl() {
        val intent = android.content.Intent().putExtra("title", "隐私政策").putExtra("url", "http://app.example/api/Lxwm/yszc")
        val page = start(WebViewActivity::class.java, intent)
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_head_title).text.toString())
        // The WebView must have been asked to load the url extra, which the shadow records as its
        // last loaded url.
        assertEquals("http://app.example/api/Lxwm/yszc", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}

/*
 * Robolectric tests for the personal-centre screens: profile, name change, member level, settings,
 * about page and feedback form. Each test gets a fresh ShopServer and often logs the seed member
 * in first. It drives an activity through shared helpers (start, click, type, waitFor, pickPhotos)
 * and checks the result in three places: the views, the next started Intent, and the server store
 * and shared preferences. The top-level helpers here are shared with other tests; the feedback
 * extensions are private to this class.
 */
package com.example.jinhaigang

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.example.jinhaigang.classif.activity.AddressListActivity
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.login.SetPasswordActivity
import com.example.jinhaigang.login.WebViewActivity
import com.example.jinhaigang.personal.activity.AboutUsActivity
import com.example.jinhaigang.personal.activity.ChangeNikenameActivity
import com.example.jinhaigang.personal.activity.FunctionalFeedbackActivity
import com.example.jinhaigang.personal.activity.MyMemberActivity
import com.example.jinhaigang.personal.activity.MyProfileActivity
import com.example.jinhaigang.personal.activity.SetupActivity
import com.example.jinhaigang.util.ui.TextProgressBar
import org.junit.Assert.assertArrayEquals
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
import java.io.File

/** Logs the seed member in as the login screen does: the token in the "application" prefs and in AppConfig. */
fun ShopServer.logIn(tel: String = "13800000001"): String {
    // The token is issued against the member found by phone, so the default tel must match a
    // seeded member, which is also the one the member property below reads.
    val token = store.issueToken(store.memberByTel(tel))
    // commit() writes synchronously, so the token is stored before any activity under test starts
    // and reads it.
    prefs("application").edit().putString("token", token).commit()
    AppConfig.setToken(token)
    return token
}

/** Taps the item at index in the list dialog shown last (the option picker's lists). */
fun pickFromLatestDialog(index: Int) {
    // The option picker's lists are support-library AlertDialogs, so a framework dialog at this
    // point fails the cast.
    val list = (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView
    // performItemClick needs a row view, so the adapter builds one for the index; position and id
    // are both the index.
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
}

/** Presses a button of the framework AlertDialog shown last. */
fun pressLatestDialog(which: Int) {
    (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(which).performClick()
    // Clicks may post work such as clearing caches, finishing or starting activities, so the main
    // looper is idled before callers assert on the outcome.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Returns the TextView's current text as a String, so assertions compare plain strings rather than
 * CharSequence instances.
 */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * The !! fails the test when nothing was started. The assertion then checks the component class
 * name, so the wrong screen fails here before any extras are read.
 */
fun <T : Activity> Activity.nextStarted(cls: Class<T>): Intent =
        nextStarted()!!.also { assertEquals(cls.name, it.component!!.className) }

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Reassigned before every test, so store contents such as uploads and feedbacks never carry
     * over between tests.
     */
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = TestServer.fresh()
    }

    /**
     * A getter rather than a stored value, so every access looks the member up again and sees
     * changes the app made through the server.
     */
    private val member get() = server.store.memberByTel("13800000001")

    @Test
    fun profileShowsTheMemberAndOpensItsScreens() {
        server.logIn()
        // Set on the store before the screen opens, so the assertion below shows the profile load
        // copies the logo into USER_LOGO.
        member.vip_userlogo = "upload/logo.png"
        val profile = start(MyProfileActivity::class.java)
        // The name arrives asynchronously from the server, so the test polls until it appears
        // before reading the other fields.
        waitFor("the profile") { profile.text(R.id.tv_my_profile_name) == "示例门店" }
        assertEquals("13800000001", profile.text(R.id.tv_my_profile_phone))
        assertEquals("upload/logo.png", prefs("application").getString("USER_LOGO", ""))
        assertEquals("示例门店", prefs("application").getString("USER_NAME", ""))
        profile.click(R.id.lin_my_member_nike)
        assertEquals("示例门店", profile.nextStarted(ChangeNikenameActivity::class.java).getStringExtra("vip_nikename"))
        profile.click(R.id.lin_my_profile_grade)
        profile.nextStarted(MyMemberActivity::class.java)
        profile.click(R.id.lin_my_profile_password)
        assertEquals("My", profile.nextStarted(SetPasswordActivity::class.java).getStringExtra("type"))
    }

    @Test
    fun profileRefusedWithoutLogin() {
        start(MyProfileActivity::class.java)
        // No logIn call, so no token is stored and the screen only shows the refusal toast.
        waitForToast("请先登录")
    }

    @Test
    fun avatarIsPickedUploadedAndSaved() {
        server.logIn()
        val picked = photo("face.jpg", byteArrayOf(1, 2, 3, 4))
        // A second photo makes the picker offer a choice, so the "1/1" label shows the avatar
        // picker allows a single selection.
        photo("other.jpg")
        val profile = start(MyProfileActivity::class.java)
        waitFor("the profile") { profile.text(R.id.tv_my_profile_name) == "示例门店" }
        profile.click(R.id.lin_my_profile_logo)
        assertEquals("已选 1/1", pickPhotos(profile, picked))
        waitForToast("上传成功")
        val src = member.vip_userlogo
        assertTrue(src, src.startsWith("upload/") && src.endsWith(".jpg"))
        // The uploaded bytes are stored under the same key the member's logo now holds, which
        // shows the saved logo is the uploaded file.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), server.store.uploads[src])
        assertEquals(src, prefs("application").getString("USER_LOGO", ""))
    }

    @Test
    fun companyNameIsSavedAndShownOnTheProfile() {
        server.logIn()
        // The current name is passed in the extra the profile sends, and the edit field starts
        // with it.
        val change = start(ChangeNikenameActivity::class.java, Intent().putExtra("vip_nikename", "示例门店"))
        assertEquals("示例门店", change.text(R.id.edt_change_nikename_name))
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.tv_head_right).visibility)
        // The padded input is stored as "新公司", so the name is trimmed before it is sent.
        change.type(R.id.edt_change_nikename_name, "  新公司 ")
        change.click(R.id.tv_head_right)
        waitForToast("修改成功")
        assertTrue(change.isFinishing)
        assertEquals("新公司", member.gsname)
        val profile = start(MyProfileActivity::class.java)
        waitFor("the new name") { profile.text(R.id.tv_my_profile_name) == "新公司" }
    }

    @Test
    fun blankCompanyNameIsNotSent() {
        server.logIn()
        val change = start(ChangeNikenameActivity::class.java, Intent().putExtra("vip_nikename", "示例门店"))
        // Whitespace-only input trims to empty. The screen stays open, shows no dialog and leaves
        // gsname unchanged.
        change.type(R.id.edt_change_nikename_name, "   ")
        change.click(R.id.tv_head_right)
        assertFalse(change.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("示例门店", member.gsname)
    }

    @Test
    fun memberLevelShowsGrowthAndRules() {
        server.logIn()
        val level = start(MyMemberActivity::class.java)
        waitFor("the level") { level.text(R.id.tv_my_member_gradeName) == "普通会员" }
        assertEquals("示例门店", level.text(R.id.tv_my_member_name))
        assertEquals("LV1", level.text(R.id.tv_my_member_grade1))
        assertEquals("LV1", level.text(R.id.tv_my_member_grade2))
        assertEquals("LV2", level.text(R.id.tv_my_member_grade3))
        // The seed member has spent 300.00 towards a 1000.00 threshold for the next level.
        assertEquals("消费额：300.00/1000.00", level.text(R.id.tv_my_member_xiaofeie))
        // 300.00 / 1000.00 gives a progress of 0.3, compared with a small tolerance because it is
        // a floating-point value.
        assertEquals(0.3, level.findViewById<TextProgressBar>(R.id.tpb_my_member_grade).progress, 1e-9)
        assertEquals("http://shop.example/api/Lxwm/vipremark",
                shadowOf(level.findViewById<WebView>(R.id.webV_my_member)).lastLoadedUrl)
    }

    @Test
    fun settingsOpenTheirPages() {
        val setup = start(SetupActivity::class.java)
        setup.click(R.id.lin_setup_shdz)
        assertEquals("personal", setup.nextStarted(AddressListActivity::class.java).getStringExtra("type"))
        setup.click(R.id.lin_setup_yjfk)
        setup.nextStarted(FunctionalFeedbackActivity::class.java)
        setup.click(R.id.lin_setup_cjwt)
        val faq = setup.nextStarted(WebViewActivity::class.java)
        assertEquals("常见问题", faq.getStringExtra("title"))
        assertEquals("http://shop.example/api/Lxwm/cjwt", faq.getStringExtra("url"))
        setup.click(R.id.lin_setup_gywm)
        setup.nextStarted(AboutUsActivity::class.java)
    }

    @Test
    fun cacheSizeIsShownAndCleared() {
        // 3 * 1024 = 3072 bytes in the cache directory, shown below as 3.0KB.
        val cached = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "page.bin").apply { writeBytes(ByteArray(3 * 1024)) }
        val setup = start(SetupActivity::class.java)
        assertEquals("现占空间3.0KB", setup.text(R.id.tv_setup_qchc))
        setup.click(R.id.lin_setup_qchc)
        // In this confirmation dialog the negative button performs the action; the logout test
        // relies on the same button.
        pressLatestDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(cached.exists())
        assertEquals("现占空间0.0KB", setup.text(R.id.tv_setup_qchc))
    }

    @Test
    fun logOutClearsTheLoginAndOpensLogin() {
        server.logIn()
        // An extra key written to "application" proves the whole file is cleared on logout, not
        // just the token.
        prefs("application").edit().putString("USER_NAME", "张三").commit()
        // Used to check that logout leaves the "Account" preferences intact.
        prefs("Account").edit().putString("SHOPID", "1").commit()
        val setup = start(SetupActivity::class.java)
        setup.click(R.id.tv_setup_tcdl)
        pressLatestDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(setup.isFinishing)
        assertTrue(prefs("application").all.isEmpty())
        assertEquals("1", prefs("Account").getString("SHOPID", ""))
        setup.nextStarted(LoginActivity::class.java)
    }

    @Test
    fun aboutUsOpensIntroductionAndAgreement() {
        val about = start(AboutUsActivity::class.java)
        about.click(R.id.lin_about_us_rjjs)
        val intro = about.nextStarted(WebViewActivity::class.java)
        assertEquals("软件介绍", intro.getStringExtra("title"))
        assertEquals("http://shop.example/api/Lxwm/rjjs", intro.getStringExtra("url"))
        about.click(R.id.lin_about_us_yszc)
        val agreement = about.nextStarted(WebViewActivity::class.java)
        assertEquals("用户协议", agreement.getStringExtra("title"))
        assertEquals("http://shop.example/api/Lxwm/yszc", agreement.getStringExtra("url"))
    }

    /**
     * Lists every view inside the nine-photo layout; tests find add, delete and photo cells by
     * contentDescription.
     */
    private fun FunctionalFeedbackActivity.cells() = views(findViewById(R.id.feedback_add_photos))
    /**
     * The layout's current photo paths, in display order.
     */
    private fun FunctionalFeedbackActivity.photos() = findViewById<BGASortableNinePhotoLayout>(R.id.feedback_add_photos).data

    /**
     * Fills every required field; picking index 1 of the type list sets the type shown as "功能建议".
     */
    private fun FunctionalFeedbackActivity.fillIn() {
        click(R.id.tv_functional_feedback_type)
        pickFromLatestDialog(1)
        type(R.id.edt_functional_feedback_msg, "页面打不开，请尽快处理")
        type(R.id.edt_functional_feedback_name, "张三")
        type(R.id.edt_functional_feedback_phone, "13800000001")
    }

    @Test
    fun feedbackWithPhotosIsUploadedAndSubmitted() {
        val a = photo("a.jpg", byteArrayOf(7))
        val b = photo("b.png", byteArrayOf(8, 9))
        val feedback = start(FunctionalFeedbackActivity::class.java)
        feedback.fillIn()
        assertEquals("功能建议", feedback.text(R.id.tv_functional_feedback_type))
        // The description "页面打不开，请尽快处理" is 11 characters: five, a comma, then five more.
        assertEquals("11/200", feedback.text(R.id.tv_functional_feedback_nums))
        feedback.cells().single { it.contentDescription == "添加图片" }.performClick()
        pickPhotos(feedback, a, b)
        assertEquals(setOf(a.absolutePath, b.absolutePath), feedback.photos().toSet())
        feedback.click(R.id.btn_functional_feedback)
        waitForToast("提交成功，感谢您的反馈")
        assertTrue(feedback.isFinishing)
        val sent = server.store.feedbacks.single()
        assertEquals("功能建议", sent.fk_type)
        assertEquals("页面打不开，请尽快处理", sent.remark)
        assertEquals("张三", sent.name)
        assertEquals("13800000001", sent.tel)
        // fk_img is a comma-joined list of upload keys. Byte arrays compare by identity, so each
        // upload becomes a List and the two are compared as a set, ignoring order.
        val uploaded = sent.fk_img.split(",").map { server.store.uploads[it]!!.toList() }.toSet()
        assertEquals(setOf(listOf<Byte>(7), listOf<Byte>(8, 9)), uploaded)
    }

    @Test
    fun feedbackPhotosArePreviewedAndRemoved() {
        val shots = (1..3).map { photo("s$it.jpg") }
        val feedback = start(FunctionalFeedbackActivity::class.java)
        feedback.cells().single { it.contentDescription == "添加图片" }.performClick()
        pickPhotos(feedback, shots[0], shots[1])
        feedback.cells().single { it.contentDescription == "添加图片" }.performClick()
        // After two photos only one slot is left, so the picker reports 1/1, and the add cell then
        // disappears at three.
        assertEquals("已选 1/1", pickPhotos(feedback, shots[2]))
        assertTrue(feedback.cells().none { it.contentDescription == "添加图片" })
        (feedback.cells().first { it.contentDescription == shots[0].absolutePath }.parent as View).performClick()
        val asked = shadowOf(feedback).nextStartedActivityForResult
        val preview = start(BGAPhotoPickerPreviewActivity::class.java, asked.intent)
        // Unchecking the single CheckBox deselects the previewed photo, shots[0]; the result then
        // leaves shots[1] and shots[2].
        preview.views().filterIsInstance<CheckBox>().single().performClick()
        preview.views().filterIsInstance<Button>().single { it.text == "完成" }.performClick()
        // The preview's result is fed back to the feedback activity by hand, because each activity
        // here is started separately.
        shadowOf(feedback).receiveResult(asked.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertEquals(listOf(shots[1].absolutePath, shots[2].absolutePath), feedback.photos())
        // The second delete cell belongs to shots[2], which leaves only shots[1].
        feedback.cells().filter { it.contentDescription == "删除" }[1].performClick()
        assertEquals(listOf(shots[1].absolutePath), feedback.photos())
    }

    @Test
    fun feedbackRefusesMissingFields() {
        val feedback = start(FunctionalFeedbackActivity::class.java)
        // Submits and checks the latest toast. Each later step fixes exactly one field, so the
        // toasts must follow the validation order: type, description, length, name, phone.
        fun refused(toast: String) {
            feedback.click(R.id.btn_functional_feedback)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        refused("请选择反馈问题的类型")
        feedback.click(R.id.tv_functional_feedback_type)
        pickFromLatestDialog(3)
        refused("请输入问题描述")
        feedback.type(R.id.edt_functional_feedback_msg, "太慢了")
        // "太慢了" is 3 characters, under the 10-character minimum; the next text has 13 characters
        // and passes.
        refused("请输入10字以上的问题描述")
        feedback.type(R.id.edt_functional_feedback_msg, "打开商品页面太慢了，请优化")
        refused("请输入联系人姓名")
        feedback.type(R.id.edt_functional_feedback_name, "张三")
        refused("请输入手机号码")
        // The phone is never entered, so every submit was refused, nothing reached the server and
        // the screen stayed open.
        assertTrue(server.store.feedbacks.isEmpty())
        assertFalse(feedback.isFinishing)
    }
}

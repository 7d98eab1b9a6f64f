/*
 * Tests the start chain, the main screen's four tabs, the search screen and the product list
 * against a fresh shop server under Robolectric. Top-level helpers build the state of a returning
 * user. chooseShop writes the chosen shop into the "Account" preferences, ShopServer.member logs
 * the seed member in, and main starts MainActivity and waits until the home page has products.
 * Every screen goes through Screens so that the @After step can destroy it, and timers such as the
 * home countdown do not outlive a test. Assertions read the texts of rows and views, the extras of
 * intents the screens start, and the server's store after a request.
 */
package com.example.jinhaigang

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.jinhaigang.cart.CartFragment
import com.example.jinhaigang.classif.ClassifFragment
import com.example.jinhaigang.classif.activity.OrderSettlementActivity
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.home.activity.LimitedTimeActivity
import com.example.jinhaigang.login.WebViewActivity
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.personal.PersonalFragment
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
import android.support.v4.widget.DrawerLayout
import shopserver.Store
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.getUserShops
import com.example.jinhaigang.common.setUserShops
import com.example.jinhaigang.home.HomeFragment
import com.example.jinhaigang.home.activity.ProductListActivity
import com.example.jinhaigang.home.activity.SearchForActivity
import com.example.jinhaigang.home.activity.SearchListActivity
import com.example.jinhaigang.home.activity.SelectShopActivity
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.login.SplashActivity
import com.example.jinhaigang.model.UserShopBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.security.Permission
import java.time.Duration

// Helpers of the start chain, the main screen and its tabs (this file's tests).

private val app get() = RuntimeEnvironment.getApplication()

/**
 * These are the SHOPID and ShopName keys that picking a shop writes (see the first-run test), so
 * the splash and the main screen behave as for a shop already chosen.
 */
private fun chooseShop() = prefs("Account").edit().putString("SHOPID", "1").putString("ShopName", "一号店").commit()

/** The seed member logged in as the login screen leaves it (token, user id), with the shop it chose before. */
private fun ShopServer.member() {
    logIn()
    // The same user id the SMS login stores for the seed member.
    prefs("application").edit().putString("USER_ID", "1").commit()
    // The member's shop list holds shop 1, the one chooseShop picks, so the main screen keeps
    // them; aMemberWithoutAShopIsSentToChooseOneWhichIsKeptForThem replaces it with shop 2 to take
    // the other path.
    app.setUserShops(arrayListOf(UserShopBean("1", "一号店")))
}

/** The main screens started in a test; destroyed after it. */
private object Screens {
    /**
     * Controllers are kept in start order until destroyAll; clearing the list afterwards means
     * none is carried into the next test.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    /**
     * setClass fills in the component, so a bare Intent and one taken from a started intent both
     * build cls; the passed intent itself is changed.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
            Robolectric.buildActivity(cls, intent.setClass(app, cls)).also { started.add(it) }.setup().get()

    fun destroyAll() {
        // Each screen is paused and stopped before it is destroyed, the order Android takes an
        // activity through.
        started.forEach { controller -> controller.pause().stop().destroy() }
        started.clear()
    }
}

/**
 * single throws when the fragment manager holds no fragment of type F or more than one, so a
 * missing tab page fails right here.
 */
private inline fun <reified F> MainActivity.fragment(): F = supportFragmentManager.fragments.filterIsInstance<F>().single()

private val MainActivity.pager get() = findViewById<ViewPager>(R.id.vp_main_home)

/** Taps a tab of the main screen and lets the pager show its page. */
private fun MainActivity.tab(id: Int) {
    // The click only tells the pager which page to show; laying out and idling the looper next let
    // it run the work it posted before a test reads that page.
    click(id)
    layOut(this)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The main screen as the splash opens it, with the home page loaded. */
private fun main(): MainActivity {
    val main = Screens.start(MainActivity::class.java)
    val hot = main.findViewById<RecyclerView>(R.id.rv_home_hot2)
    // rv_home_hot2 is the home page's paged list; tests that page it expect 10 rows once this wait
    // ends.
    waitFor("the home page") { hot.adapter!!.itemCount > 0 }
    return main
}

/** The latest dialog that is not the loading dialog. */
private fun shownDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.tv_dialog_progress) == null }

/**
 * Reads one text per adapter position through row, so the result follows the adapter's order and
 * count rather than what is on screen.
 */
private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).text(id) }

/** The start chain (splash, shop choice), the main screen and the search screen. */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    private lateinit var server: ShopServer
    /**
     * Read through the current server, so the property stays valid after setUp replaces it.
     */
    private val store get() = server.store

    @Before
    fun setUp() {
        server = TestServer.fresh()
        // Every test starts with no token, as a guest, until member() logs in.
        AppConfig.setToken("")
    }

    @After
    fun tearDown() = Screens.destroyAll()

    /**
     * The two location and two storage permissions the splash asks for; tests grant all four,
     * none, or the location pair alone.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Kept so that backFromTheSettings can replay the lifecycle of this same splash.
     */
    private lateinit var launched: ActivityController<SplashActivity>

    /** The launcher activity, started as the launcher starts it, with the network state a device broadcasts. */
    private fun launch(): SplashActivity {
        // Sticky, so the splash receives the last network state as soon as it registers for it.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The rest of the class assumes the manifest's launcher is SplashActivity, so a change
        // there fails here first.
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        launched = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return launched.get()
    }

    /** The user leaves for the settings screen and comes back. */
    private fun backFromTheSettings() = launched.pause().stop().restart().start().resume()

    /**
     * Just over the splash's two-second timer, so whatever it starts next has been started by now.
     */
    private fun afterTheTimer() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))

    @Test
    fun aFirstRunGoesFromTheLauncherThroughTheShopChoiceToTheMainScreen() {
        // With all four granted, no permission dialog holds up the start.
        shadowOf(app).grantPermissions(*permissions)
        val splash = launch()
        afterTheTimer()
        // With no shop chosen, the splash sends the user to the shop choice with type "splash" and
        // finishes itself.
        val choice = started(splash, SelectShopActivity::class.java)
        assertEquals("splash", choice.getStringExtra("type"))
        assertTrue(splash.isFinishing)

        val shops = Screens.start(SelectShopActivity::class.java, choice)
        val rows = shops.findViewById<RecyclerView>(R.id.rv_select_shop)
        // The server holds two shops; the list fills once its answer has been handled.
        waitFor("the shops") { rows.adapter!!.itemCount == 2 }
        assertEquals("选择门店", shops.text(R.id.tv_head_title))
        assertEquals(listOf("一号店", "二号店"), rows.texts(R.id.tv_item_select_shop_shopName))
        assertEquals("上海市徐汇区示例路2号", rows.row(1).text(R.id.tv_item_select_shop_shopCity))
        // Tapping the second row stores its id and name under the keys chooseShop writes.
        rows.row(1).performClick()
        assertEquals("2", prefs("Account").getString("SHOPID", ""))
        assertEquals("二号店", prefs("Account").getString("ShopName", ""))
        // A guest's shop list stays empty; the pick is only kept for a member (see
        // aMemberWithoutAShopIsSentToChooseOneWhichIsKeptForThem).
        assertTrue(app.getUserShops().isEmpty())
        // Coming from the "splash" type, the choice goes on to start the main screen.
        started(shops, MainActivity::class.java)
    }

    @Test
    fun withAShopChosenTheSplashOpensTheMainScreen() {
        chooseShop()
        shadowOf(app).grantPermissions(*permissions)
        val splash = launch()
        afterTheTimer()
        // The splash starts the main screen without a type extra, unlike the shop choice.
        assertNull(started(splash, MainActivity::class.java).getStringExtra("type"))
    }

    @Test
    fun withoutANetworkTheSplashShowsTheNetworkDialogAndWaits() {
        // With no active network, the splash shows its network dialog instead of going on.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        shadowOf(app).grantPermissions(*permissions)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("网络不给力，请检查网络设置", dialog.text(R.id.tv_dialog_title))
        dialog.click(R.id.btn_dialog_positive)
        // The dialog's positive button opens the system settings.
        assertEquals(Settings.ACTION_SETTINGS, splash.nextStarted()!!.action)
        afterTheTimer()
        // Even after the timer nothing further is started: the splash waits for the user to come
        // back.
        assertNull(splash.nextStarted())
    }

    @Test
    fun refusedPermissionsShowTheirDialogsAndTheAppStillStarts() {
        // Nothing granted: the location dialog comes first and the storage one follows it.
        val splash = launch()
        var dialog = shownDialog()
        assertEquals("为了能够正常使用本应用,请授予定位权限", dialog.text(R.id.tv_dialog_permission_content))
        // Refusing closes each dialog, and after both refusals the start still goes on to the shop
        // choice.
        dialog.click(R.id.btn_dialog_permission_negative)
        assertFalse(dialog.isShowing)
        dialog = shownDialog()
        assertTrue(dialog.text(R.id.tv_dialog_permission_content).contains("存储"))
        dialog.click(R.id.btn_dialog_permission_negative)
        afterTheTimer()
        started(splash, SelectShopActivity::class.java)
    }

    @Test
    fun theSettingsButtonOfAPermissionDialogOpensTheAppsSettingsAndTheStartGoesOnOnReturn() {
        val splash = launch()
        // The positive button opens this app's details page, given as a package: URI, and the
        // start halts meanwhile.
        shownDialog().click(R.id.btn_dialog_permission_positive)
        val settings = splash.nextStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        afterTheTimer()
        assertNull(splash.nextStarted())
        // location allowed in the settings: back in the app, storage is asked next
        shadowOf(app).grantPermissions(*permissions.take(2).toTypedArray())
        // Replaying the return makes the splash check again; with location now granted, only the
        // storage dialog remains.
        backFromTheSettings()
        val storage = shownDialog()
        assertTrue(storage.text(R.id.tv_dialog_permission_content).contains("存储"))
        storage.click(R.id.btn_dialog_permission_positive)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, splash.nextStarted()!!.action)
        shadowOf(app).grantPermissions(*permissions)
        // With all four granted at the second return, the timer leads on to the shop choice.
        backFromTheSettings()
        afterTheTimer()
        started(splash, SelectShopActivity::class.java)
    }

    @Test
    fun aMemberWithoutAShopIsSentToChooseOneWhichIsKeptForThem() {
        chooseShop()
        server.member()
        // Shop 1 is chosen but the member's list names only shop 2, so the main screen sends them
        // to choose with type "home".
        app.setUserShops(arrayListOf(UserShopBean("2", "二号店")))
        val main = main()
        val choice = started(main, SelectShopActivity::class.java)
        assertEquals("home", choice.getStringExtra("type"))
        val shops = Screens.start(SelectShopActivity::class.java, choice)
        val rows = shops.findViewById<RecyclerView>(R.id.rv_select_shop)
        waitFor("the shops") { rows.adapter!!.itemCount == 2 }
        rows.row(1).performClick()
        // From the "home" type, the choice finishes back to the main screen instead of starting
        // it.
        assertTrue(shops.isFinishing)
        assertEquals(listOf(UserShopBean("2", "二号店"), UserShopBean("1", "二号店")), app.getUserShops())
        assertEquals("2", prefs("Account").getString("SHOPID", ""))
    }

    @Test
    fun theTabsSwitchThePagesWhichDoNotSwipe() {
        chooseShop()
        val main = main()
        val tabs = listOf(R.id.lin_main_home, R.id.lin_main_classif, R.id.lin_main_cart, R.id.lin_main_personal)
        // A tab counts as selected only when both of its first two children are selected.
        fun selected() = tabs.map { main.findViewById<ViewGroup>(it).let { tab -> tab.getChildAt(0).isSelected && tab.getChildAt(1).isSelected } }
        assertEquals(listOf(true, false, false, false), selected())
        main.tab(R.id.lin_main_cart)
        // The cart is the third tab, so the pager shows page index 2.
        assertEquals(2, main.pager.currentItem)
        assertEquals(listOf(false, false, true, false), selected())
        main.tab(R.id.lin_main_personal)
        assertEquals(3, main.pager.currentItem)
        assertEquals(listOf(false, false, false, true), selected())
        // A touch-down well inside the page; both calls returning false show the pager takes no
        // part in swipes, so pages change only through the tabs.
        val swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600f, 300f, 0)
        assertFalse(main.pager.onInterceptTouchEvent(swipe))
        assertFalse(main.pager.onTouchEvent(swipe))
        main.tab(R.id.lin_main_home)
        assertEquals(0, main.pager.currentItem)
        assertEquals(listOf(true, false, false, false), selected())
    }

    @Test
    fun aMemberIsOfferedTheShopsCouponsAndClaimsThemAll() {
        chooseShop()
        server.member()
        val main = main()
        // A member with a shop chosen is offered that shop's coupons in a dialog as the main
        // screen opens.
        val dialog = shownDialog()
        val coupons = dialog.findViewById<RecyclerView>(R.id.rv_dialog_coupon)
        assertEquals(listOf("5.00/", "10.00/"), coupons.texts(R.id.tv_item_dialog_coupon_price))
        assertEquals("[满50.00可用]", coupons.row(0).text(R.id.tv_item_dialog_coupon_manjian))
        // One button claims every offered coupon at once.
        dialog.click(R.id.btn_dialog_coupon)
        waitForToast("领取成功")
        assertFalse(dialog.isShowing)
        // The member already holds four coupons (see aGuestClaimingTheCouponsIsSentToLogin), so
        // the claim brings them to six and the last two are the new ones.
        val claimed = store.coupons.filter { it.coupon_user_uid == "1" }.takeLast(2)
        assertEquals(listOf("满50减5", "满100减10"), claimed.map { it.coupon_user_cname })
        // The offer with id 81 has one fewer left after the claim; the test expects 99.
        assertEquals(99, store.offers.single { it.coupon_id == 81 }.coupon_synum)
        // Claiming keeps the user on the main screen.
        assertNull(main.nextStarted())
        // claimed once: not offered again
        val again = Screens.start(MainActivity::class.java)
        // The badge showing the two cart rows marks the second main screen as loaded; by then no
        // coupon dialog other than the first one may be showing.
        waitFor("the cart badge") { again.text(R.id.tv_main_gwcNum) == "2" }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.rv_dialog_coupon) != null && it !== dialog })
    }

    @Test
    fun aMemberSeesTheCartBadgeAndAGuestNeither() {
        chooseShop()
        // As a guest, the main screen shows no cart badge and no coupon dialog.
        main().also { guest ->
            assertEquals(View.GONE, guest.findViewById<View>(R.id.tv_main_gwcNum).visibility)
            assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.rv_dialog_coupon) != null })
        }
        server.member()
        val main = main()
        // After member(), a second main screen shows the badge with the member's two cart rows.
        waitFor("the cart badge") { main.findViewById<View>(R.id.tv_main_gwcNum).visibility == View.VISIBLE }
        assertEquals("2", main.text(R.id.tv_main_gwcNum))
    }

    @Test
    fun aGuestClaimingTheCouponsIsSentToLogin() {
        chooseShop()
        server.member()
        val main = main()
        val dialog = shownDialog()
        // The token is dropped after the dialog appeared, so the claim is made as a guest: login
        // starts, the dialog closes, and the member's four coupons stay four.
        AppConfig.setToken("")
        dialog.click(R.id.btn_dialog_coupon)
        started(main, LoginActivity::class.java)
        assertFalse(dialog.isShowing)
        assertEquals(4, store.coupons.count { it.coupon_user_uid == "1" })
    }

    @Test
    fun theProductListsClassifyButtonSwitchesToTheClassifyTab() {
        chooseShop()
        val main = main()
        // "31" is the fruits category that ProductListTest also lists.
        val list = Screens.start(ProductListActivity::class.java, Intent().putExtra("searchContent", "").putExtra("classif", "31"))
        // The list's classify button finishes it and turns the main screen to page 1, where the
        // classify tab then loads its three categories.
        list.click(R.id.img_product_list_classif)
        assertTrue(list.isFinishing)
        assertEquals(1, main.pager.currentItem)
        assertTrue(main.findViewById<ViewGroup>(R.id.lin_main_classif).getChildAt(1).isSelected)
        val top = main.fragment<ClassifFragment>().view!!.findViewById<RecyclerView>(R.id.rv_classif_top)
        waitFor("the categories") { top.adapter!!.itemCount == 3 }
    }

    @Test
    fun backOnceShowsTheHintAndTwiceWithinThreeSecondsExits() {
        chooseShop()
        val main = main()
        // onKeyDown is called directly with a back key-down event, as the activity would receive
        // it.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Three seconds of idled time pass, so the next press counts as a first press again and
        // only shows the hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The reset makes sure the hint read next comes from this press and not the earlier one.
        ShadowToast.reset()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // the second press within 3 s ends the process: the exit is caught here
        val exit = object : SecurityManager() {
            // Every other check passes, the one setSecurityManager(null) makes in the finally
            // block included, so only the exit is stopped.
            override fun checkPermission(perm: Permission) {}
            // System.exit consults checkExit before ending the process; throwing here turns the
            // exit into an exception that carries its status.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        }
        @Suppress("DEPRECATION")
        System.setSecurityManager(exit)
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
            // Reached only if the third press, within 3 s of the second, made no exit call.
            throw AssertionError("the app did not exit")
        } catch (e: SecurityException) {
            // The app exits with status 0.
            assertEquals("exit 0", e.message)
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        // The screen is also finishing.
        assertTrue(main.isFinishing)
    }

    // search

    private fun search(): SearchForActivity {
        val search = Screens.start(SearchForActivity::class.java)
        // The three hot terms arriving from the server mark the screen as loaded.
        waitFor("the hot terms") { search.findViewById<RecyclerView>(R.id.rv_search_forHot).adapter!!.itemCount == 3 }
        return search
    }

    private fun SearchForActivity.searchFromTheKeyboard(term: String) {
        type(R.id.edt_search_for, term)
        findViewById<View>(R.id.edt_search_for).requestFocus()
        // Focus followed by IME_ACTION_DONE on the field is the path a keyboard's done key takes.
        findViewById<TextView>(R.id.edt_search_for).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun theSearchScreenShowsTheHotTermsWhichSearchAtOnce() {
        chooseShop()
        val search = search()
        val hot = search.findViewById<RecyclerView>(R.id.rv_search_forHot)
        assertEquals(listOf("苹果", "牛奶", "香蕉"), hot.texts(R.id.tv_search_for_name))
        // A hot term searches as it is and is not added to the history, which stays empty.
        hot.row(1).performClick()
        val results = started(search, SearchListActivity::class.java)
        // An empty classif means the search is not limited to a category.
        assertEquals(listOf("牛奶", ""), listOf(results.getStringExtra("searchContent"), results.getStringExtra("classif")))
        assertEquals("", prefs("Account").getString("history", ""))
    }

    @Test
    fun aSearchFromTheKeyboardIsKeptInTheHistoryNewestFirst() {
        chooseShop()
        val search = search()
        // A keyboard search trims the term, " 橙 " becomes "橙", and then empties the field.
        search.searchFromTheKeyboard(" 橙 ")
        assertEquals("橙", started(search, SearchListActivity::class.java).getStringExtra("searchContent"))
        assertEquals("", search.text(R.id.edt_search_for))
        search.searchFromTheKeyboard("牛奶")
        started(search, SearchListActivity::class.java)
        // The history is one comma-joined string, newest first with a comma after each term: after
        // 橙 and then 牛奶 it reads "牛奶,橙,".
        assertEquals("牛奶,橙,", prefs("Account").getString("history", ""))
        // A new search screen reads the history back from the preferences into rv_search_for.
        val again = search()
        val history = again.findViewById<RecyclerView>(R.id.rv_search_for)
        assertEquals(listOf("牛奶", "橙"), history.texts(R.id.tv_search_for_name))
        history.row(1).performClick()
        assertEquals("橙", started(again, SearchListActivity::class.java).getStringExtra("searchContent"))
        // Searching a history term again moves it to the front without adding a second copy:
        // "橙,牛奶,".
        assertEquals("橙,牛奶,", prefs("Account").getString("history", ""))
    }

    @Test
    fun theGoButtonSearchesTheTextAsTypedWithoutHistory() {
        chooseShop()
        val search = search()
        search.type(R.id.edt_search_for, " 苹果")
        search.click(R.id.tv_search_for_go)
        // The go button passes the text untrimmed, leading space included, and writes no history.
        assertEquals(" 苹果", started(search, SearchListActivity::class.java).getStringExtra("searchContent"))
        assertEquals("", prefs("Account").getString("history", ""))
        search.click(R.id.ig_search_for_finish)
        assertTrue(search.isFinishing)
    }
}

/** Products added to the store: more of a category of shop 1, so that it has a second page. */
private fun ShopServer.moreProducts(category: Int, count: Int) {
    for (i in 1..count) store.products.add(Store.Product().apply {
        // Ids are 200 + category × 20 + i, keeping each category's additions apart: category 1
        // with 11 products gets ids 221 to 231, and category 2 gets 241 to 251.
        id = 200 + category * 20 + i
        merchant = 1
        pro_categoryid = category
        pro_title = "示例$category-$i"
        pro_price = "1.00"
        pro_oldprice = "2.00"
        // Each added product has one spec whose id is the product id as text, priced 1.00 with 9
        // in stock.
        guige.add(Store.Spec().apply { skulistid = "$id"; skuname = "一份"; skuprice = "1.00"; skukucun = 9 })
    })
}

/**
 * The spec list inside a product's add-to-cart dialog.
 */
private fun specs(dialog: Dialog): RecyclerView = dialog.findViewById(R.id.rv_dialog_product_details)

/** The four tabs of the main screen. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private lateinit var server: ShopServer
    private val store get() = server.store

    @Before
    fun setUp() {
        server = TestServer.fresh()
        AppConfig.setToken("")
        // Every test starts as a guest with shop 1 chosen, so the main screen opens on the home
        // page without the shop choice.
        chooseShop()
    }

    @After
    fun tearDown() = Screens.destroyAll()

    private fun MainActivity.home() = fragment<HomeFragment>().view!!

    // Taps the tab and returns the root view of its fragment; any id other than classify or cart
    // gives the personal page.
    private fun MainActivity.page(tab: Int): View {
        tab(tab)
        return when (tab) {
            R.id.lin_main_classif -> fragment<ClassifFragment>()
            R.id.lin_main_cart -> fragment<CartFragment>()
            else -> fragment<PersonalFragment>()
        }.view!!
    }

    // home

    @Test
    fun theHomePageShowsTheShopsDataAndPagesMoreProducts() {
        val main = main()
        val home = main.home()
        assertEquals("一号店", home.text(R.id.tv_home_shopName))
        // The banner pager has two pages, and lin_vp_home holds one child for each page.
        assertEquals(2, home.findViewById<ViewPager>(R.id.vp_home).adapter!!.count)
        assertEquals(2, home.findViewById<LinearLayout>(R.id.lin_vp_home).childCount)
        assertEquals(listOf("红富士苹果", "海南香蕉", "纯牛奶"), home.findViewById<RecyclerView>(R.id.rv_home_hot1).texts(R.id.tv_item_product_list_name))
        assertEquals(listOf("今日热搜", "限时秒杀", "近期新品", "批量代采"),
                home.findViewById<RecyclerView>(R.id.rv_home_classif).texts(R.id.tv_item_home_classif_name))
        // The countdown is expected to start at 04 hours 59 minutes; its seconds are only checked
        // for changing.
        assertEquals(listOf("04", "59"), listOf(home.text(R.id.tv_home_hour), home.text(R.id.tv_home_minute)))
        val second = home.text(R.id.tv_home_second)
        waitFor("the countdown to tick") { home.text(R.id.tv_home_second) != second }
        val more = home.findViewById<RecyclerView>(R.id.rv_home_hot2)
        // The paged list shows 10 products; scrolling loadM_home to its end fetches the next page,
        // which brings the list to 12.
        assertEquals(10, more.adapter!!.itemCount)
        scrollDown(main, R.id.loadM_home)
        waitFor("the second page") { more.adapter!!.itemCount == 12 }
        // Row 11 is the last row of the second page.
        assertEquals("橙汁饮料", more.row(11).text(R.id.tv_item_cart_product_name))
        // closed, the page counts no more
        Screens.destroyAll()
        // Waiting over a second and then idling lets any pending tick run after the screen is
        // gone.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCategoryStripOpensAProductListOfTheCategory() {
        val main = main()
        val top = main.home().findViewById<RecyclerView>(R.id.rv_home_top)
        // Four entries: 首页 ahead of the shop's three categories.
        waitFor("the categories") { top.adapter!!.itemCount == 4 }
        assertEquals(listOf("首页", "水果", "蔬菜", "酒水饮料"), top.texts(R.id.tv_item_product_list_classif_name))
        // The first entry opens nothing; the third opens the product list for classif "32" with an
        // empty search.
        top.row(0).performClick()
        assertNull(main.nextStarted())
        top.row(2).performClick()
        val list = started(main, ProductListActivity::class.java)
        assertEquals(listOf("", "32"), listOf(list.getStringExtra("searchContent"), list.getStringExtra("classif")))
    }

    @Test
    fun theHomeShortcutsOpenTheirScreens() {
        val main = main()
        val home = main.home()
        home.click(R.id.tv_home_shopName)
        // Tapping the shop name opens the shop choice in its "home" mode.
        assertEquals("home", started(main, SelectShopActivity::class.java).getStringExtra("type"))
        home.click(R.id.tv_home_search)
        started(main, SearchForActivity::class.java)
        val icons = home.findViewById<RecyclerView>(R.id.rv_home_classif)
        icons.row(0).performClick()
        // The first shortcut opens the product list with pro_type "1" and the third with "2"; the
        // second opens LimitedTimeActivity, and the fourth a WebViewActivity whose url names
        // merchant 1, the chosen shop.
        assertEquals(listOf("", "", "1"), started(main, ProductListActivity::class.java).let {
            listOf(it.getStringExtra("searchContent"), it.getStringExtra("classif"), it.getStringExtra("pro_type")) })
        icons.row(1).performClick()
        started(main, LimitedTimeActivity::class.java)
        icons.row(2).performClick()
        assertEquals("2", started(main, ProductListActivity::class.java).getStringExtra("pro_type"))
        icons.row(3).performClick()
        val bulk = started(main, WebViewActivity::class.java)
        assertEquals(listOf("批量代采", "http://shop.example/api/buy/index.html?merchant=1"), listOf(bulk.getStringExtra("title"), bulk.getStringExtra("url")))
        // rel_home_jrsx and rel_home_xsth repeat the first two shortcuts, and tv_home_topfenlei
        // turns to the classify page.
        home.click(R.id.rel_home_jrsx)
        assertEquals("1", started(main, ProductListActivity::class.java).getStringExtra("pro_type"))
        home.click(R.id.rel_home_xsth)
        started(main, LimitedTimeActivity::class.java)
        home.click(R.id.tv_home_topfenlei)
        assertEquals(1, main.pager.currentItem)
    }

    @Test
    fun callingTheShopAsksForThePhonePermissionThenOpensTheDialer() {
        val main = main()
        main.home().click(R.id.tv_home_kefu)
        // Without CALL_PHONE, calling the shop only toasts a request for it and starts nothing.
        assertEquals("请授予拨打电话权限", ShadowToast.getTextOfLatestToast())
        assertNull(main.nextStarted())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        main.home().click(R.id.tv_home_kefu)
        val dial = main.nextStarted()!!
        // Once the permission is granted, the dialer opens with the shop's number.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:02100000001"), listOf(dial.action, dial.dataString))
    }

    @Test
    fun aHomeProductOpensItsDetails() {
        val main = main()
        main.home().findViewById<RecyclerView>(R.id.rv_home_hot1).row(2).performClick()
        // Row 2 of rv_home_hot1 is product 10 and row 1 of rv_home_hot2 is product 2; the id
        // travels as a string extra.
        assertEquals("10", started(main, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
        main.home().findViewById<RecyclerView>(R.id.rv_home_hot2).row(1).performClick()
        assertEquals("2", started(main, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
    }

    @Test
    fun aHomeProductIsAddedToTheCartThroughItsSpecDialogStartingWithNoSpec() {
        server.member()
        val main = main()
        val hot = main.home().findViewById<RecyclerView>(R.id.rv_home_hot1)
        // The row's cart icon opens the spec dialog with no spec chosen: price and stock are the
        // product's, and the buy button is hidden.
        hot.row(0).click(R.id.img_item_product_list_gwc)
        var dialog = shownDialog()
        assertEquals(listOf("500g", "1kg"), specs(dialog).texts(R.id.tv_item_product_details_dailog_name))
        assertEquals(listOf("￥12.50", "库存：60件"), listOf(dialog.text(R.id.tv_dialog_product_details_price), dialog.text(R.id.tv_dialog_product_details_kucun)))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_dialog_product_details_buy).visibility)
        // Choosing 1kg shows its price, and jia raises the quantity to 2, so the store's new cart
        // line has spec 102 and num 2.
        specs(dialog).row(1).performClick()
        assertEquals(listOf("￥23.00", "已选：1kg"), listOf(dialog.text(R.id.tv_dialog_product_details_price), dialog.text(R.id.tv_dialog_product_details_guige)))
        dialog.click(R.id.tv_dialog_product_details_jia)
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("102", "2"), store.carts.single { it.proid == 1 }.let { listOf(it.guigeid, "${it.num}") })
        // The next product's dialog again starts with no spec, and adding is refused while the
        // dialog stays open.
        hot.row(1).click(R.id.img_item_product_list_gwc)
        dialog = shownDialog()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aGuestAddingToTheCartIsSentToLogin() {
        val main = main()
        main.home().findViewById<RecyclerView>(R.id.rv_home_hot1).row(0).click(R.id.img_item_product_list_gwc)
        val dialog = shownDialog()
        specs(dialog).row(0).performClick()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        // Even with a spec chosen, a guest is refused with a login prompt; login starts, the
        // dialog closes, and the store keeps its two cart rows.
        assertEquals("该功能需登录使用哦！", ShadowToast.getTextOfLatestToast())
        started(main, LoginActivity::class.java)
        assertFalse(dialog.isShowing)
        assertEquals(2, store.carts.size)
    }

    // classify

    @Test
    fun theClassifyTabListsTheProductsOfTheChosenCategory() {
        val main = main()
        val page = main.page(R.id.lin_main_classif)
        val top = page.findViewById<RecyclerView>(R.id.rv_classif_top)
        val left = page.findViewById<RecyclerView>(R.id.rv_classif_left)
        val right = page.findViewById<RecyclerView>(R.id.rv_classif_right)
        // The first category's first subcategory holds five products.
        waitFor("the products") { right.adapter!!.itemCount == 5 }
        assertEquals(listOf("水果", "蔬菜", "酒水饮料"), top.texts(R.id.tv_item_classif_top_name))
        assertEquals(listOf("鲜果", "进口水果"), left.texts(R.id.tv_item_classif_left_name))
        assertEquals("红富士苹果", right.row(0).text(R.id.tv_item_classif_righ_name))
        left.row(1).performClick()
        // The second subcategory has none: the no-data view shows and the list empties.
        waitFor("no products") { page.findViewById<View>(R.id.rel_classif_right_noData).visibility == View.VISIBLE }
        assertEquals(0, right.adapter!!.itemCount)
        top.row(1).performClick()
        // The second category brings its single subcategory and its four products.
        waitFor("the vegetables") { right.adapter!!.itemCount == 4 }
        assertEquals(listOf("时令蔬菜"), left.texts(R.id.tv_item_classif_left_name))
        assertEquals(listOf("西红柿", "黄瓜", "上海青", "土豆"), right.texts(R.id.tv_item_classif_righ_name))
        right.row(0).performClick()
        // Product 6 is the first of that list; the same id leads the recommended lists of the cart
        // and personal tabs.
        assertEquals("6", started(main, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
        page.click(R.id.tv_classif_search)
        started(main, SearchForActivity::class.java)
    }

    @Test
    fun aShopWithoutCategoriesHasAnEmptyClassifyTab() {
        // Moving every category to shop 2 leaves shop 1 with none.
        store.categories.forEach { it.merchant = 2 }
        val page = main().page(R.id.lin_main_classif)
        // The loading dialog closing marks the category answer as handled.
        waitFor("the categories asked") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertEquals(0, page.findViewById<RecyclerView>(R.id.rv_classif_top).adapter!!.itemCount)
    }

    @Test
    fun anotherCategoryIsPagedFromItsFirstPage() {
        server.moreProducts(1, 11)
        server.moreProducts(2, 11)
        val main = main()
        val page = main.page(R.id.lin_main_classif)
        val right = page.findViewById<RecyclerView>(R.id.rv_classif_right)
        // Five fruits plus the 11 added make 16, shown 10 at a time, so the second page adds 6.
        waitFor("the fruits") { right.adapter!!.itemCount == 10 }
        flingToEnd(right)
        waitFor("the second page of fruits") { right.adapter!!.itemCount == 16 }
        page.findViewById<RecyclerView>(R.id.rv_classif_top).row(1).performClick()
        // Switching category must restart at page 1: 10 rows with 西红柿 first, then 15 after the
        // next page, the four vegetables plus the 11 added.
        waitFor("the vegetables") { right.adapter!!.itemCount == 10 && right.row(0).text(R.id.tv_item_classif_righ_name) == "西红柿" }
        flingToEnd(right)
        waitFor("the second page of vegetables") { right.adapter!!.itemCount == 15 }
    }

    @Test
    fun aClassifiedProductIsAddedToTheCartThroughItsSpecDialogStartingWithNoSpec() {
        server.member()
        val main = main()
        val right = main.page(R.id.lin_main_classif).findViewById<RecyclerView>(R.id.rv_classif_right)
        waitFor("the products") { right.adapter!!.itemCount == 5 }
        right.row(2).click(R.id.img_item_classif_righ_gwc)
        var dialog = shownDialog()
        specs(dialog).row(1).performClick()
        // Row 2 is product 3, whose second spec, 105, costs 45.00.
        assertEquals("￥45.00", dialog.text(R.id.tv_dialog_product_details_price))
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        assertEquals("105", store.carts.single { it.proid == 3 }.guigeid)
        right.row(0).click(R.id.img_item_classif_righ_gwc)
        dialog = shownDialog()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
        // The dialog with no spec chosen added nothing for product 1.
        assertTrue(store.carts.none { it.proid == 1 })
    }

    // cart

    private fun cart(): Pair<MainActivity, View> {
        server.member()
        val main = main()
        val page = main.page(R.id.lin_main_cart)
        // The member's two cart rows mark the cart as loaded.
        waitFor("the cart") { page.findViewById<RecyclerView>(R.id.rv_cart).adapter!!.itemCount == 2 }
        return main to page
    }

    @Test
    fun theCartTabListsTheCartAndPagesTheRecommendedProducts() {
        val (main, page) = cart()
        val rows = page.findViewById<RecyclerView>(R.id.rv_cart)
        assertEquals("一号店", page.text(R.id.tv_cart_shopName))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.lin_cart_bottom).visibility)
        // Each cart row shows the name, the unit price and the quantity.
        assertEquals(listOf("海南香蕉", "￥6.80", "2"), listOf(R.id.tv_item_cart_productname, R.id.tv_item_cart_price, R.id.tv_item_cart_num).map { rows.row(0).text(it) })
        val recommended = page.findViewById<RecyclerView>(R.id.rv_cart_product)
        assertEquals(10, recommended.adapter!!.itemCount)
        scrollDown(main, R.id.loadM_cart_product)
        // The recommended list pages like the home list: 10 rows, then 12.
        waitFor("the second page") { recommended.adapter!!.itemCount == 12 }
        recommended.row(0).performClick()
        assertEquals("6", started(main, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
    }

    @Test
    fun aGuestsCartTabIsEmptyButRecommends() {
        val main = main()
        val page = main.page(R.id.lin_main_cart)
        val recommended = page.findViewById<RecyclerView>(R.id.rv_cart_product)
        waitFor("the recommended products") { recommended.adapter!!.itemCount == 10 }
        // A guest's cart shows the no-data view and hides the checkout bar, while the recommended
        // list still loads.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.lin_cart_noData).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.lin_cart_bottom).visibility)
    }

    @Test
    fun cartQuantitiesChangeWithAMinimumOfOne() {
        val (_, page) = cart()
        val rows = page.findViewById<RecyclerView>(R.id.rv_cart)
        // jia raises row 0, cart 51, from 2 to 3 on the server, and the row shows the new quantity
        // once the reply has been handled.
        rows.row(0).click(R.id.img_item_cart_jia)
        waitFor("the new quantity") { rows.row(0).text(R.id.tv_item_cart_num) == "3" }
        assertEquals(3, store.carts.single { it.car_id == 51 }.num)
        // jian on a row at quantity 1 is refused on the device, and the store keeps 1.
        rows.row(1).click(R.id.img_item_cart_jian)
        assertEquals("最少购买1件哦！", ShadowToast.getTextOfLatestToast())
        assertEquals(1, store.carts.single { it.car_id == 52 }.num)
    }

    @Test
    fun selectedCartRowsAreTotalledAndCheckedOut() {
        // 2 × 9.95 and 1 × 9.90: 19.90 + 9.90, a sum that binary fractions miss
        store.product(2).spec("103").skuprice = "9.95"
        store.product(10).spec("112").skuprice = "9.90"
        val (main, page) = cart()
        val rows = page.findViewById<RecyclerView>(R.id.rv_cart)
        // Checkout with nothing selected is refused.
        page.click(R.id.tv_cart_buy)
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast())
        rows.row(0).click(R.id.cb_item_cart)
        // Ticking row 0 alone gives 2 × 9.95 = 19.90.
        assertEquals("19.90", page.text(R.id.tv_cart_allPrice))
        // lin_cart_allNum selects every row, adding 1 × 9.90 for 29.80.
        page.click(R.id.lin_cart_allNum)
        assertEquals("29.80", page.text(R.id.tv_cart_allPrice))
        page.click(R.id.tv_cart_buy)
        val lines = started(main, OrderSettlementActivity::class.java).getParcelableArrayListExtra<PlaceOrderBean>("list")!!
        // The checkout screen receives the selected rows as PlaceOrderBean parcels in cart order,
        // carrying the changed spec prices.
        assertEquals(listOf(PlaceOrderBean("2", 2, "海南香蕉", "upload/p2.jpg", "500g", "9.95", "103", "1"),
                PlaceOrderBean("10", 1, "纯牛奶", "upload/p10.jpg", "250ml*12", "9.90", "112", "1")), lines)
    }

    @Test
    fun deletingInEditModeRefreshesTheCartAndTheBadge() {
        val (main, page) = cart()
        val rows = page.findViewById<RecyclerView>(R.id.rv_cart)
        waitFor("the badge") { main.text(R.id.tv_main_gwcNum) == "2" }
        // tv_cart_del switches to edit mode, where the two bottom buttons read 完成 and 删除.
        page.click(R.id.tv_cart_del)
        assertEquals(listOf("完成", "删除"), listOf(page.text(R.id.tv_cart_del), page.text(R.id.tv_cart_buy)))
        rows.row(0).click(R.id.cb_item_cart)
        // Deleting asks for confirmation, and the dialog's negative button is the one that carries
        // out the delete.
        page.click(R.id.tv_cart_buy)
        (shownDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitForToast("删除成功")
        // The list reloads with only cart 52 left, and the main screen's badge follows with 1.
        waitFor("the cart without the row") { rows.adapter!!.itemCount == 1 }
        waitFor("the badge") { main.text(R.id.tv_main_gwcNum) == "1" }
        assertEquals(listOf(52), store.carts.map { it.car_id })
        // the last row deleted too, a recommended product added comes back in checkout mode
        emptyAndRefill(page, ::shownDialog)
    }

    @Test
    fun aRecommendedProductIsAddedToTheCartFromTheCartTab() {
        val (_, page) = cart()
        val recommended = page.findViewById<RecyclerView>(R.id.rv_cart_product)
        recommended.row(0).click(R.id.img_item_cart_product_gwc)
        var dialog = shownDialog()
        specs(dialog).row(0).performClick()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        // Row 0 of the recommended list is product 6, whose first spec is 108.
        assertEquals("108", store.carts.single { it.proid == 6 }.guigeid)
        recommended.row(1).click(R.id.img_item_cart_product_gwc)
        dialog = shownDialog()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
    }

    // personal

    private val entries = listOf(R.id.tv_personal_grade, R.id.img_personal_setUp, R.id.img_personal_message, R.id.rel_personal_go,
            R.id.lin_personal_wdsc, R.id.rel_personal_lljl, R.id.lin_personal_wdtd, R.id.rel_personal_yqhy, R.id.rel_personal_ye,
            R.id.rel_personal_yhq, R.id.rel_personal_wdqb, R.id.rel_personal_sqtx, R.id.lin_percent_wddd, R.id.lin_personal_qb,
            R.id.lin_personal_dfk, R.id.lin_personal_dfh, R.id.lin_personal_dsh, R.id.lin_personal_ywc, R.id.lin_personal_sh)

    @Test
    fun aGuestSeesTheGuestHeaderAndEveryEntrySendsToLogin() {
        val main = main()
        val page = main.page(R.id.lin_main_personal)
        val grid = page.findViewById<RecyclerView>(R.id.rv_personal_tuijian)
        waitFor("the recommended products") { grid.adapter!!.itemCount == 10 }
        // A guest's header shows the login prompt and the shop's name.
        assertEquals(listOf("马上登录", "示例商城"), listOf(page.text(R.id.tv_personal_name), page.text(R.id.tv_personal_grade)))
        // Every entry, the call button included, sends a guest to login instead.
        for (entry in entries + R.id.tv_personal_kefu) {
            page.click(entry)
            started(main, LoginActivity::class.java)
        }
    }

    private fun memberPage(): Pair<MainActivity, View> {
        server.member()
        val main = main()
        val page = main.page(R.id.lin_main_personal)
        // The member's name in the header marks the page as loaded.
        waitFor("the member's header") { page.text(R.id.tv_personal_name) == "示例门店" }
        return main to page
    }

    @Test
    fun aMemberSeesTheirHeaderWhichLoadingMoreProductsKeeps() {
        val (main, page) = memberPage()
        // The grade, the collection and team counts, the balance, the coupon count and the shop
        // text all come from the member's data.
        assertEquals(listOf("等级：LV1", "2", "2", "500.00", "2", "一号店客服为您诚挚服务，欢迎购买"),
                listOf(R.id.tv_personal_grade, R.id.tv_personal_wdsc, R.id.tv_personal_wdtd, R.id.tv_personal_ye, R.id.tv_personal_yhq,
                        R.id.tv_personal_mendian).map { page.text(it) })
        for (badge in listOf(R.id.tv_personal_xiaoxiNum, R.id.tv_personal_dfkNum, R.id.tv_personal_dfhNum, R.id.tv_personal_dshNum)) {
            assertEquals(View.VISIBLE, page.findViewById<View>(badge).visibility)
        }
        assertEquals(listOf("2", "1"), listOf(page.text(R.id.tv_personal_xiaoxiNum), page.text(R.id.tv_personal_dfkNum)))
        val grid = page.findViewById<RecyclerView>(R.id.rv_personal_tuijian)
        assertEquals(10, grid.adapter!!.itemCount)
        scrollDown(main, R.id.loadM_personal_tuijian)
        waitFor("the second page") { grid.adapter!!.itemCount == 12 }
        // Loading the next page of recommended products leaves the member's header as it was.
        assertEquals("示例门店", page.text(R.id.tv_personal_name))
        page.click(R.id.rel_personal_go)
        started(main, MyProfileActivity::class.java)
        grid.row(0).performClick()
        assertEquals("6", started(main, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
    }

    @Test
    fun aMembersEntriesOpenTheirScreens() {
        val (main, page) = memberPage()
        val screens = listOf(MyMemberActivity::class.java, SetupActivity::class.java, MessageActivity::class.java, MyProfileActivity::class.java,
                MyCollectionActivity::class.java, BrowseRecordsActivity::class.java, MyTeamActivity::class.java, MyPromotionActivity::class.java,
                MyPromotionActivity::class.java, CouponActivity::class.java, MyPromotionActivity::class.java, WithdrawActivity::class.java)
        // The first twelve entries open the screens listed in that order; the last seven open
        // MyOrderActivity with these type extras, so entry i from 12 on reads orders[i - 12].
        val orders = listOf("0", "0", "1", "8", "2", "3", "6")
        entries.forEachIndexed { i, entry ->
            page.click(entry)
            if (i < screens.size) {
                val intent = started(main, screens[i])
                // CouponActivity opened from this page gets type "PersonalFragment".
                if (screens[i] == CouponActivity::class.java) assertEquals("PersonalFragment", intent.getStringExtra("type"))
            } else {
                assertEquals(orders[i - screens.size], started(main, MyOrderActivity::class.java).getStringExtra("type"))
            }
        }
    }

    @Test
    fun aMemberCallsTheShopAfterGrantingThePhonePermission() {
        val (main, page) = memberPage()
        page.click(R.id.tv_personal_kefu)
        assertEquals("请授予拨打电话权限", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        page.click(R.id.tv_personal_kefu)
        // Once CALL_PHONE is granted, the member's call reaches the dialer with the shop's number.
        assertEquals("tel:02100000001", main.nextStarted()!!.dataString)
    }

    @Test
    fun aRecommendedProductIsAddedToTheCartFromThePersonalTab() {
        val (_, page) = memberPage()
        val grid = page.findViewById<RecyclerView>(R.id.rv_personal_tuijian)
        grid.row(1).click(R.id.img_item_cart_product_gwc)
        var dialog = shownDialog()
        specs(dialog).row(0).performClick()
        dialog.click(R.id.tv_dialog_product_details_jia)
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        // Row 1 of the grid is product 11; its first spec 113 with the quantity raised once gives
        // a cart line with num 2.
        assertEquals(listOf("113", "2"), store.carts.single { it.proid == 11 }.let { listOf(it.guigeid, "${it.num}") })
        grid.row(0).click(R.id.img_item_cart_product_gwc)
        dialog = shownDialog()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
    }
}

/** The product list that the home page opens. */
@RunWith(RobolectricTestRunner::class)
class ProductListTest {
    private lateinit var server: ShopServer
    private val store get() = server.store

    @Before
    fun setUp() {
        server = TestServer.fresh()
        AppConfig.setToken("")
        // Every test starts as a guest with shop 1 chosen.
        chooseShop()
    }

    @After
    fun tearDown() = Screens.destroyAll()

    private fun list(classif: String): ProductListActivity {
        // Opens the list for one category with an empty search and waits for its first rows.
        val list = Screens.start(ProductListActivity::class.java, Intent().putExtra("searchContent", "").putExtra("classif", classif))
        waitFor("the products") { list.rows().adapter!!.itemCount > 0 }
        return list
    }

    private fun ProductListActivity.rows() = findViewById<RecyclerView>(R.id.rv_product_list)

    private fun ProductListActivity.titles() = rows().texts(R.id.tv_item_product_list_name)

    /**
     * The five products of category "31" in their default order.
     */
    private val fruits = listOf("红富士苹果", "海南香蕉", "赣南脐橙", "阳光玫瑰葡萄", "奶油草莓")

    @Test
    fun theChosenCategoryStaysChosenAcrossPagesAndSorts() {
        // Eleven more products make the category too long for one page: 10 rows, then 15.
        server.moreProducts(2, 11)
        val list = list("32")
        val top = list.findViewById<RecyclerView>(R.id.rv_product_list_top)
        assertEquals(listOf("水果", "蔬菜", "酒水饮料"), top.texts(R.id.tv_item_product_list_classif_name))
        // The marker view is shown only on the chosen category, here the second, "32".
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { top.row(it).findViewById<View>(R.id.view_item_product_list_classif_top).visibility })
        assertEquals(listOf("时令蔬菜"), list.findViewById<RecyclerView>(R.id.rv_product_list_right).texts(R.id.tv_item_product_list_right_name))
        assertEquals(10, list.rows().adapter!!.itemCount)
        flingToEnd(list.rows())
        waitFor("the second page") { list.rows().adapter!!.itemCount == 15 }
        // Neither page holds a fruit: paging keeps the category.
        assertTrue(list.titles().none { it in fruits })
        list.click(R.id.lin_product_list_jaige)
        // Sorting by price keeps the category as well, with 西红柿 dearest.
        waitFor("the dearest first") { list.titles().first() == "西红柿" }
        assertTrue(list.titles().none { it in fruits })
        top.row(0).performClick()
        // Tapping the first category switches the list to the fruits and the drawer to their
        // subcategories.
        waitFor("the fruits") { list.titles().toSet() == fruits.toSet() }
        assertEquals(listOf("鲜果", "进口水果"), list.findViewById<RecyclerView>(R.id.rv_product_list_right).texts(R.id.tv_item_product_list_right_name))
    }

    @Test
    fun aShopWithoutCategoriesListsThePassedCategory() {
        store.categories.forEach { it.merchant = 2 }
        val list = list("31")
        // With no categories for the shop, the list still shows the category passed in, and the
        // top strip is empty.
        assertEquals(fruits, list.titles())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.rv_product_list_top).adapter!!.itemCount)
    }

    @Test
    fun theDrawerNarrowsToASubcategoryAndResetsToTheCategory() {
        val list = list("31")
        assertEquals(fruits, list.titles())
        list.click(R.id.lin_product_list_suanxuan)
        val sons = list.findViewById<RecyclerView>(R.id.rv_product_list_right)
        // The drawer's second subcategory, applied with tv_product_list_wc, has no products.
        sons.row(1).performClick()
        list.click(R.id.tv_product_list_wc)
        waitFor("no products") { list.findViewById<View>(R.id.rel_product_list_noData).visibility == View.VISIBLE }
        // tv_product_list_cz goes back to the whole category's five products and unselects the
        // subcategory.
        list.click(R.id.tv_product_list_cz)
        waitFor("the category again") { list.rows().adapter!!.itemCount == 5 }
        assertFalse(sons.row(1).findViewById<View>(R.id.tv_item_product_list_right_name).isSelected)
    }

    @Test
    fun theSortPopupAndTheSalesAndPriceButtonsOrderTheList() {
        val list = list("31")
        // Opens the sort popup and taps row i of its list, taken from the latest popup window.
        fun option(i: Int) {
            list.click(R.id.lin_product_list_moren)
            (shadowOf(app).latestPopupWindow.contentView as RecyclerView).row(i).performClick()
        }
        list.click(R.id.lin_product_list_moren)
        assertEquals(listOf("默认排序", "新品优先", "评论数从低到高"),
                (shadowOf(app).latestPopupWindow.contentView as RecyclerView).texts(R.id.tv_item_product_list_pauxu))
        option(1)
        assertEquals("新品优先", list.text(R.id.tv_product_list_moren))
        waitFor("the newest first") { list.titles().first() == "奶油草莓" }
        option(2)
        // For the third option the label shows a shortened text.
        assertEquals("评论", list.text(R.id.tv_product_list_moren))
        waitFor("the fewest reviews first") { list.titles() == listOf("红富士苹果", "赣南脐橙", "阳光玫瑰葡萄", "奶油草莓", "海南香蕉") }
        list.click(R.id.lin_product_list_xiaoliang)
        waitFor("the best sellers first") { list.titles().first() == "海南香蕉" }
        // The first price tap sorts dearest first with the jiagexia icon, and the second tap sorts
        // cheapest first.
        list.click(R.id.lin_product_list_jaige)
        waitFor("the dearest first") { list.titles().first() == "阳光玫瑰葡萄" }
        assertEquals(R.drawable.jiagexia, shadowOf(list.findViewById<ImageView>(R.id.img_product_list_jaige).drawable).createdFromResId)
        list.click(R.id.lin_product_list_jaige)
        waitFor("the cheapest first") { list.titles().first() == "海南香蕉" }
        option(0)
        // The default option restores the initial order and the jaige icon.
        waitFor("the default order") { list.titles() == fruits }
        assertEquals(R.drawable.jaige, shadowOf(list.findViewById<ImageView>(R.id.img_product_list_jaige).drawable).createdFromResId)
    }

    @Test
    fun theSearchFieldSearchesWithinTheCategory() {
        val list = list("31")
        list.type(R.id.edt_product_list_search, "橙")
        list.findViewById<View>(R.id.edt_product_list_search).requestFocus()
        list.findViewById<TextView>(R.id.edt_product_list_search).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A search from the field's done key is limited to the category, leaving the one matching
        // fruit.
        waitFor("the matching fruit") { list.titles() == listOf("赣南脐橙") }
        list.click(R.id.edt_product_list_search)
        // A tap on the field opens the search screen.
        started(list, SearchForActivity::class.java)
    }

    @Test
    fun aListedProductOpensItsDetailsAndIsAddedToTheCartStartingWithNoSpec() {
        server.member()
        val list = list("31")
        list.rows().row(0).performClick()
        // Row 0 is product 1, passed to its details screen as the ProductId string.
        assertEquals("1", started(list, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
        list.rows().row(2).click(R.id.img_item_product_list_gwc)
        var dialog = shownDialog()
        assertEquals(listOf("500g", "2.5kg"), specs(dialog).texts(R.id.tv_item_product_details_dailog_name))
        specs(dialog).row(1).performClick()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        assertEquals("105", store.carts.single { it.proid == 3 }.guigeid)
        list.rows().row(0).click(R.id.img_item_product_list_gwc)
        dialog = shownDialog()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        // The first product's dialog opens with no spec chosen, so adding is refused.
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
    }
}

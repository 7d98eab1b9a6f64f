/*
 * Drives the shop screens under Robolectric against an in-process ShopServer and checks both what
 * each screen shows and what its `Store` records afterwards. ShopTest covers product details,
 * favourites, the spec dialog, the cart, checkout with coupons and addresses, the flash sale and
 * search. OrdersTest covers orders, coupons, favourites, viewing history and messages for a member
 * who is always logged in. Each test gets a new server in `setUp`, so assertions on seeded data
 * (six orders, two cart rows, favourites 3 and 6) hold in every test whatever earlier tests
 * changed. The file-level `latestDialog` and `specs` functions are shared by both classes so that
 * every test reads dialogs the same way.
 */
package com.example.jinhaigang

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.cart.activity.CartActivity
import com.example.jinhaigang.cart.activity.SuccessfullyOrderedActivity
import com.example.jinhaigang.classif.activity.AddressListActivity
import com.example.jinhaigang.classif.activity.OrderSettlementActivity
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.home.activity.LimitedTimeActivity
import com.example.jinhaigang.home.activity.SearchListActivity
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.AddresBean
import com.example.jinhaigang.model.OrderXxBean
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.personal.activity.ApplyAfterSalesActivity
import com.example.jinhaigang.personal.activity.BrowseRecordsActivity
import com.example.jinhaigang.personal.activity.CouponActivity
import com.example.jinhaigang.personal.activity.DetailedDetailsActivity
import com.example.jinhaigang.personal.activity.EvaluationActivity
import com.example.jinhaigang.personal.activity.LogisticsActivity
import com.example.jinhaigang.personal.activity.MessageActivity
import com.example.jinhaigang.personal.activity.MyCollectionActivity
import com.example.jinhaigang.personal.activity.MyOrderActivity
import com.example.jinhaigang.personal.activity.OrderDetailsActivity
import com.example.jinhaigang.personal.activity.PayActivity
import com.example.jinhaigang.personal.activity.PostReviewActivity
import com.example.jinhaigang.util.ui.TextProgressBar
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.Store

/** Product details, cart, checkout and the order placed. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * Reassigned before every test, so no test sees the cart, orders or favourites another test
     * changed.
     */
    private lateinit var server: ShopServer
    /**
     * A getter rather than a stored value, so `store` always reads the server created in the
     * current `setUp`.
     */
    private val store get() = server.store

    @Before
    fun setUp() {
        // Seeded data the tests count on includes six orders, cart rows 51 and 52, favourites 3
        // and 6 and history entry 10.
        server = TestServer.fresh()
        // An empty token makes every test start as a guest. Tests that act for a member call
        // `logIn` first, and `aGuestIsSentToLogin` relies on this reset.
        AppConfig.setToken("")
        // The shop name stored here is what the details screen puts in its shipping line and the
        // cart puts in its header.
        prefs("Account").edit().putString("SHOPID", "1").putString("ShopName", "一号店").commit()
    }

    @Test
    fun detailsShowTheProductAndRecordItInTheHistory() {
        // Logging in here makes the view get recorded in the history, which the assertion at the
        // end of this block checks.
        logIn()
        val details = details("1")
        assertEquals("￥12.50", details.text(R.id.tv_product_details_price))
        assertEquals("市场价￥15.00", details.text(R.id.tv_product_details_noprice))
        assertEquals("库存：60", details.text(R.id.tv_product_details_kucun))
        assertEquals("销量：120", details.text(R.id.tv_product_details_xiaoliang))
        assertEquals("商品评价（0）", details.text(R.id.tv_product_details_pinglu))
        // The badge counts the member's two seeded cart rows and is shown only because it is
        // non-zero.
        assertEquals("2", details.text(R.id.tv_product_details_gwcNum))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.tv_product_details_gwcNum).visibility)
        assertEquals("由一号店发货,并提供售后服务", details.text(R.id.tv_product_details_shopNames))
        // History entries have `api_type` 2. Product 10 was already in the seed, and product 1 has
        // just been added by opening its details.
        assertEquals(listOf(1, 10), store.collects.filter { it.api_type == 2 }.map { it.pro_id }.sorted())
        // the description and the shipping dialog load over https, keep to it and follow no link elsewhere
        details.click(R.id.tv_product_details_yunfei)
        for (web in listOf(details.findViewById<WebView>(R.id.web_product_details), latestDialog().findViewById(R.id.webV_dialog_fuwu))) {
            val page = shadowOf(web).lastLoadedUrl
            assertTrue(page, page.startsWith("https://shop.example/api/product/"))
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
            assertFalse(web.settings.allowFileAccess)
            // The http link is offered to the client. The page must stay on the last https page,
            // which shows the client refused to load it.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://shop.example/api/product/other_h5")
            assertEquals(page, shadowOf(web).lastLoadedUrl)
        }
        details.click(R.id.tv_product_details_pinglu)
        // Tapping the review count opens the review list for this product, and the id is passed as
        // the `ProductId` extra.
        started(details, EvaluationActivity::class.java).also { assertEquals("1", it.getStringExtra("ProductId")) }
        details.click(R.id.rel_product_details_gwc)
        started(details, CartActivity::class.java)
    }

    @Test
    fun collectThenUncollect() {
        logIn()
        val details = details("2")
        val icon = details.findViewById<ImageView>(R.id.img_product_details_sc)
        // Product 2 is not in the seeded favourites, so the icon starts unselected.
        assertEquals(R.drawable.collect_unselect, shadowOf(icon.drawable).createdFromResId)
        details.click(R.id.rel_product_details_sc)
        // The collect request runs in the background, so the test waits for the icon to change
        // instead of asserting straight away.
        waitFor("the collected icon") { shadowOf(icon.drawable).createdFromResId == R.drawable.collect_select }
        // Favourites have `api_type` 1. The new favourite goes after the seeded 3 and 6, so the
        // store keeps insertion order.
        assertEquals(listOf(3, 6, 2), store.collects.filter { it.api_type == 1 }.map { it.pro_id })
        details.click(R.id.rel_product_details_sc)
        waitFor("the uncollected icon") { shadowOf(icon.drawable).createdFromResId == R.drawable.collect_unselect }
        // Un-collecting removes only product 2 and leaves the seeded favourites in their order.
        assertEquals(listOf(3, 6), store.collects.filter { it.api_type == 1 }.map { it.pro_id })
    }

    @Test
    fun aGuestIsSentToLogin() {
        // No `logIn` here, so the token is still the empty one set in `setUp`.
        val details = details("2")
        details.click(R.id.rel_product_details_sc)
        // The favourite button checks the token first and sends a guest to login without calling
        // the server.
        assertEquals("该功能需登录使用哦！", ShadowToast.getTextOfLatestToast())
        started(details, LoginActivity::class.java)
        details.click(R.id.tv_product_details_gwc)
        val dialog = latestDialog()
        // A spec is chosen so that the add is not refused for a missing spec. That way the login
        // redirect is the only reason nothing is added.
        specs(dialog).getChildAt(0).performClick()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        started(details, LoginActivity::class.java)
        // Neither attempt reached the store: the cart still holds its two seeded rows, and the
        // favourites are unchanged.
        assertEquals(2, store.carts.size)
        assertEquals(listOf(3, 6), store.collects.filter { it.api_type == 1 }.map { it.pro_id })
    }

    @Test
    fun theSpecDialogAddsTheChosenSpecAndQuantityToTheCart() {
        logIn()
        val details = details("1")
        details.click(R.id.tv_product_details_guige)
        val dialog = latestDialog()
        // Adding without a chosen spec is refused with a toast and leaves the dialog open.
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
        specs(dialog).getChildAt(1).performClick()
        // Choosing spec 1 switches the dialog's price, stock and label to that spec's own values,
        // here 23.00, 20 and 1kg.
        assertEquals("￥23.00", dialog.text(R.id.tv_dialog_product_details_price))
        assertEquals("库存：20件", dialog.text(R.id.tv_dialog_product_details_kucun))
        assertEquals("已选：1kg", dialog.text(R.id.tv_dialog_product_details_guige))
        // Minus at quantity 1 does nothing, so the quantity never drops below 1. The steps that
        // follow go 1 → 2 → 3 → 2.
        dialog.click(R.id.tv_dialog_product_details_jian)
        assertEquals("1", dialog.text(R.id.tv_dialog_product_details_num))
        dialog.click(R.id.tv_dialog_product_details_jia)
        dialog.click(R.id.tv_dialog_product_details_jia)
        dialog.click(R.id.tv_dialog_product_details_jian)
        assertEquals("2", dialog.text(R.id.tv_dialog_product_details_num))
        dialog.click(R.id.tv_dialog_product_details_gwc)
        // The dialog closes only after the add succeeds.
        waitForToast("加入购物车成功")
        assertFalse(dialog.isShowing)
        val added = store.carts.single { it.proid == 1 }
        // Spec index 1 of product 1 is stored under guigeid "102", together with the quantity of 2
        // reached above.
        assertEquals("102", added.guigeid)
        assertEquals(2, added.num)
        // opened again, the dialog shows the choice, and a new choice replaces it
        fun chosen(dialog: Dialog) = (0..1).map { specs(dialog).getChildAt(it).findViewById<View>(R.id.tv_item_product_details_dailog_name).isSelected }
        details.click(R.id.tv_product_details_guige)
        val again = latestDialog()
        // The dialog reopens with the spec that was just added to the cart.
        assertEquals(listOf(false, true), chosen(again))
        specs(again).getChildAt(0).performClick()
        // Closing with the X button does not undo the new choice.
        again.click(R.id.img_dialog_product_details_x)
        details.click(R.id.tv_product_details_guige)
        val third = latestDialog()
        // The third dialog opens with spec 0 ("500g"), which was chosen in the dialog that was
        // closed. A choice sticks even without an add.
        assertEquals("已选：500g", third.text(R.id.tv_dialog_product_details_guige))
        assertEquals(listOf(true, false), chosen(third))
    }

    @Test
    fun buyNowTakesTheChosenLineToCheckout() {
        logIn()
        // Clears spec 101's own price so the dialog has to fall back to the product price, 12.50,
        // which is the same figure the details page shows.
        store.product(1).spec("101").skuprice = ""
        val details = details("1")
        details.click(R.id.tv_product_details_buy)
        val dialog = latestDialog()
        specs(dialog).getChildAt(0).performClick()
        assertEquals("￥12.50", dialog.text(R.id.tv_dialog_product_details_price))
        // One plus from the starting quantity 1 gives the quantity 2 carried in the checkout line.
        dialog.click(R.id.tv_dialog_product_details_jia)
        dialog.click(R.id.tv_dialog_product_details_buy)
        // Buy now goes straight to checkout with one line, without touching the cart.
        val checkout = started(details, OrderSettlementActivity::class.java)
        val line = checkout.getParcelableArrayListExtra<PlaceOrderBean>("list")!!.single()
        // The line carries the fallback price "12.50", spec 101 and quantity 2. That is the same
        // value as `apples`, so the checkout tests start from what this path produces.
        assertEquals(PlaceOrderBean("1", 2, "红富士苹果", "upload/p1.jpg", "500g", "12.50", "101", "1"), line)
        // An ordinary purchase sets no `special_order` extra. The flash sale sets it to "2".
        assertNull(checkout.getStringExtra("special_order"))
    }

    @Test
    fun theCartListsItsRowsAndPagesTheRecommendedProducts() {
        logIn()
        val cart = start(CartActivity::class.java)
        val rows = cart.findViewById<RecyclerView>(R.id.rv_cart)
        // The two seeded cart rows load in the background, so the test waits for them before
        // asserting.
        waitFor("the cart") { rows.adapter!!.itemCount == 2 }
        assertEquals("购物车", cart.text(R.id.tv_head_title))
        assertEquals("一号店", cart.text(R.id.tv_cart_shopName))
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.lin_cart_bottom).visibility)
        assertEquals("海南香蕉", rows.row(0).text(R.id.tv_item_cart_productname))
        // Row 0 is cart row 51, which holds two units.
        assertEquals("￥6.80", rows.row(0).text(R.id.tv_item_cart_price))
        assertEquals("2", rows.row(0).text(R.id.tv_item_cart_num))
        val recommended = cart.findViewById<RecyclerView>(R.id.rv_cart_product)
        // The recommended list shows a first page of 10 products.
        assertEquals(10, recommended.adapter!!.itemCount)
        // Scrolling the load-more container to its bottom fetches the next page, which brings the
        // list to 12.
        scrollDown(cart, R.id.loadM_cart_product)
        waitFor("the second page") { recommended.adapter!!.itemCount == 12 }
        recommended.row(0).performClick()
        started(cart, ProductDetailsActivity::class.java).also { assertEquals("6", it.getStringExtra("ProductId")) }
    }

    @Test
    fun quantityChangesAreSentAndTheMinimumIsOne() {
        logIn()
        val cart = start(CartActivity::class.java)
        val rows = cart.findViewById<RecyclerView>(R.id.rv_cart)
        waitFor("the cart") { rows.adapter!!.itemCount == 2 }
        // The plus button sends the new quantity to the server. The row shows 3 only after the
        // reply, and so does the store.
        rows.row(0).click(R.id.img_item_cart_jia)
        waitFor("the new quantity") { rows.row(0).text(R.id.tv_item_cart_num) == "3" }
        assertEquals(3, store.carts.single { it.car_id == 51 }.num)
        rows.row(0).click(R.id.img_item_cart_jian)
        waitFor("the new quantity") { rows.row(0).text(R.id.tv_item_cart_num) == "2" }
        // Row 1 is cart row 52 with one unit. Minus there is refused on the device with a toast,
        // so the store keeps 1.
        rows.row(1).click(R.id.img_item_cart_jian)
        assertEquals("最少购买1件哦！", ShadowToast.getTextOfLatestToast())
        assertEquals(1, store.carts.single { it.car_id == 52 }.num)
    }

    @Test
    fun selectingRowsSumsTheTotal() {
        logIn()
        // 2 × 9.95 and 1 × 9.90: 19.90 + 9.90, a sum that binary fractions miss
        store.product(2).spec("103").skuprice = "9.95"
        // Row 0 is product 2 with spec 103 and two units, and row 1 is product 10 with spec 112
        // and one unit. The totals below are worked from these prices.
        store.product(10).spec("112").skuprice = "9.90"
        val cart = start(CartActivity::class.java)
        val rows = cart.findViewById<RecyclerView>(R.id.rv_cart)
        waitFor("the cart") { rows.adapter!!.itemCount == 2 }
        // Nothing is selected at first, so the total is 0.00.
        assertEquals("0.00", cart.text(R.id.tv_cart_allPrice))
        rows.row(0).click(R.id.cb_item_cart)
        assertEquals("19.90", cart.text(R.id.tv_cart_allPrice))
        // One row of two selected does not tick the select-all box.
        assertFalse(cart.findViewById<CheckBox>(R.id.cv_cart_allNum).isChecked)
        // Select-all ticks every row and sums them: 19.90 + 9.90 = 29.80, and the row 1 checkbox
        // turns on with it.
        cart.click(R.id.lin_cart_allNum)
        assertEquals("29.80", cart.text(R.id.tv_cart_allPrice))
        assertTrue(cart.findViewById<CheckBox>(R.id.cv_cart_allNum).isChecked)
        assertTrue(rows.row(1).findViewById<CheckBox>(R.id.cb_item_cart).isChecked)
        // Tapping select-all again clears every row and returns the total to 0.00.
        cart.click(R.id.lin_cart_allNum)
        assertEquals("0.00", cart.text(R.id.tv_cart_allPrice))
        assertFalse(rows.row(0).findViewById<CheckBox>(R.id.cb_item_cart).isChecked)
    }

    @Test
    fun editModeDeletesTheSelectedRows() {
        logIn()
        val cart = start(CartActivity::class.java)
        val rows = cart.findViewById<RecyclerView>(R.id.rv_cart)
        waitFor("the cart") { rows.adapter!!.itemCount == 2 }
        // The delete toggle switches the cart into edit mode. The toggle then reads 完成, and the
        // buy button turns into a delete button.
        cart.click(R.id.tv_cart_del)
        assertEquals("完成", cart.text(R.id.tv_cart_del))
        assertEquals("删除", cart.text(R.id.tv_cart_buy))
        rows.row(0).click(R.id.cb_item_cart)
        cart.click(R.id.tv_cart_buy)
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitForToast("删除成功")
        waitFor("the cart without the row") { rows.adapter!!.itemCount == 1 }
        // Only cart row 52 is left, so the delete removed exactly the selected row 51.
        assertEquals(listOf(52), store.carts.map { it.car_id })
        // the last row deleted too, a recommended product added comes back in checkout mode
        emptyAndRefill(cart.window.decorView, ::latestDialog)
    }

    @Test
    fun checkoutTakesTheSelectedRows() {
        logIn()
        val cart = start(CartActivity::class.java)
        val rows = cart.findViewById<RecyclerView>(R.id.rv_cart)
        waitFor("the cart") { rows.adapter!!.itemCount == 2 }
        cart.click(R.id.tv_cart_buy)
        // Checking out with nothing selected is refused with a toast.
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast())
        rows.row(1).click(R.id.cb_item_cart)
        cart.click(R.id.tv_cart_buy)
        // Only the selected row 1 (cart row 52) is passed to checkout, carrying its product,
        // quantity, spec and price as a `PlaceOrderBean`.
        val line = started(cart, OrderSettlementActivity::class.java).getParcelableArrayListExtra<PlaceOrderBean>("list")!!.single()
        assertEquals(PlaceOrderBean("10", 1, "纯牛奶", "upload/p10.jpg", "250ml*12", "59.00", "112", "1"), line)
    }

    @Test
    fun aRecommendedProductIsAddedThroughTheSpecDialogStartingWithNoSpec() {
        logIn()
        val cart = start(CartActivity::class.java)
        val recommended = cart.findViewById<RecyclerView>(R.id.rv_cart_product)
        waitFor("the recommended products") { recommended.adapter!!.itemCount == 10 }
        recommended.row(0).click(R.id.img_item_cart_product_gwc)
        var dialog = latestDialog()
        // A dialog opened from the recommended list offers only add to cart, so buy now is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_dialog_product_details_buy).visibility)
        specs(dialog).getChildAt(0).performClick()
        // A spec is chosen for product 6 and the dialog is closed without adding anything.
        dialog.click(R.id.img_dialog_product_details_x)
        recommended.row(1).click(R.id.img_item_cart_product_gwc)
        dialog = latestDialog()
        // The dialog for the next product (11) starts with no spec, so a choice made for one
        // product does not carry over to another.
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
        specs(dialog).getChildAt(0).performClick()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        // Spec index 0 of product 11 is stored as guigeid "113", and product 6 never reaches the
        // cart.
        assertEquals("113", store.carts.single { it.proid == 11 }.guigeid)
        assertTrue(store.carts.none { it.proid == 6 })
    }

    // checkout

    private fun checkout(vararg lines: PlaceOrderBean): OrderSettlementActivity {
        val checkout = start(OrderSettlementActivity::class.java, Intent().putParcelableArrayListExtra("list", arrayListOf(*lines)))
        waitFor("the address and the coupons") { checkout.text(R.id.tv_order_settlement_youhuiquan).isNotEmpty() }
        return checkout
    }

    /**
     * One line of two units of spec 101 at 12.50 each, so 25.00 in total. It is the same line that
     * buy now produces.
     */
    private val apples = PlaceOrderBean("1", 2, "红富士苹果", "upload/p1.jpg", "500g", "12.50", "101", "1")

    @Test
    fun checkoutAppliesACouponAndPlacesTheOrder() {
        logIn()
        // A cart row holding the ordered spec and quantity, used to check that placing the order
        // removes matching cart rows.
        store.carts.add(Store.CartItem().apply { car_id = 53; userid = 1; merchant = 1; proid = 1; guigeid = "101"; num = 2 })
        // lines of 19.90 and 9.90, a sum that binary fractions miss
        val two = checkout(PlaceOrderBean("5", 1, "奶油草莓", "upload/p5.jpg", "一盒", "19.90", "107", "1"),
                PlaceOrderBean("3", 1, "赣南脐橙", "upload/p3.jpg", "500g", "9.90", "104", "1"))
        assertEquals(listOf("￥29.80", "￥29.80"), listOf(two.text(R.id.tv_order_settlement_xiaoji), two.text(R.id.tv_order_settlement_allPrice)))
        // This second checkout, with only the apples, is the one the test goes on to order.
        val checkout = checkout(apples)
        assertEquals("订单结算", checkout.text(R.id.tv_head_title))
        assertEquals("张三  13800000001", checkout.text(R.id.tv_order_settlement_addressName))
        assertEquals("江苏省 南京市 玄武区中山路1号", checkout.text(R.id.tv_order_settlement_address))
        // The total is 2 × 12.50 = 25.00.
        assertEquals("￥25.00", checkout.text(R.id.tv_order_settlement_allPrice))
        // The item count counts lines, not units: one line of two units shows 1.
        assertEquals("共1件商品", checkout.text(R.id.tv_order_settlement_allNum))
        // Only the seeded 满20减5 coupon suits 25.00; the 满100 one does not. That is the one usable
        // coupon.
        assertEquals("可用优惠券1张", checkout.text(R.id.tv_order_settlement_youhuiquan))
        checkout.click(R.id.lin_order_settlement_youhuiquan)
        val pick = shadowOf(checkout).nextStartedActivityForResult
        assertEquals(CouponActivity::class.java.name, pick.intent.component!!.className)
        // The coupon screen is opened for a result, with the checkout type and the current total
        // so it can mark coupons that cannot be used.
        assertEquals("OrderSettlementActivity", pick.intent.getStringExtra("type"))
        assertEquals("25.00", pick.intent.getStringExtra("allPrice"))
        // Result code 11 with the coupon id and amount is what `CouponActivity` itself returns in
        // `checkoutPicksAUsableCouponOnly`.
        shadowOf(checkout).receiveResult(pick.intent, 11, Intent().putExtra("coupon_user_id", "71").putExtra("coupon_user_price", "5.00"))
        assertEquals("-￥5.00", checkout.text(R.id.tv_order_settlement_youhuiquan))
        // The total after the coupon is 25.00 − 5.00 = 20.00.
        assertEquals("￥20.00", checkout.text(R.id.tv_order_settlement_allPrice))
        checkout.click(R.id.tv_order_settlement_add)
        // Placing the order closes checkout once the server has replied.
        waitFor("the order") { checkout.isFinishing }
        val order = store.orders.last()
        // The paid amount is the total minus the coupon: 20.00 = 25.00 − 5.00. `special_order` "1"
        // marks an ordinary order.
        assertEquals(listOf("20.00", "25.00", "5.00", "1"), listOf(order.order_paymoney, order.order_price, order.coupon_money, order.special_order))
        assertEquals(listOf(1 to 2), order.order_xx.map { it.list_proid to it.list_num })
        // Status 1 is the unpaid state, which the order list shows with cancel and pay buttons.
        assertEquals(1, order.order_status)
        // The applied coupon is marked used (status "2"), and spec 101 loses the two units
        // ordered.
        assertEquals("2", store.coupons.single { it.coupon_user_id == "71" }.coupon_user_status)
        assertEquals(38, store.product(1).spec("101").skukucun)
        // Cart row 53 matched the ordered product and spec, so placing the order removed it.
        assertTrue(store.carts.none { it.car_id == 53 })

        // The success screen is started from the intent checkout sent, so it gets the amount and
        // order number checkout passed on.
        val success = start(SuccessfullyOrderedActivity::class.java, started(checkout, SuccessfullyOrderedActivity::class.java))
        assertEquals("20.00", success.text(R.id.tv_successfully_ordered_price))
        assertEquals("订单编号:  ${order.order_number}", success.text(R.id.tv_successfully_ordered_order_number))
        assertEquals("客服电话:  02100000001", success.text(R.id.tv_successfully_ordered_phone))
        success.click(R.id.tv_successfully_ordered_ddxx)
        assertEquals("${order.order_id}", started(success, OrderDetailsActivity::class.java).getStringExtra("order_id"))
        // Opening the order details from the success screen also closes the success screen.
        assertTrue(success.isFinishing)
    }

    @Test
    fun withoutAnAddressTheOrderIsRefusedUntilOneIsPicked() {
        logIn()
        // With no saved address, checkout has none to preselect.
        store.addresses.clear()
        val checkout = checkout(apples)
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.tv_order_settlement_noAddress).visibility)
        checkout.click(R.id.tv_order_settlement_add)
        assertEquals("还未选择地址哦！", ShadowToast.getTextOfLatestToast())
        // The refused order never reached the server, so the seeded six orders are all there is.
        assertEquals(6, store.orders.size)
        checkout.click(R.id.rv_order_settlement_address)
        val pick = shadowOf(checkout).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, pick.intent.component!!.className)
        // The address list is opened in its "select" mode, for a result.
        assertEquals("select", pick.intent.getStringExtra("type"))
        // The picked address is also added to the store under the same id "32" as the bean sent
        // back.
        store.addresses.add(Store.Address().apply { id = "32"; vip_id = 1; name = "李四"; tel = "13900000002"; city = "北京市 北京市 朝阳区"; cityxx = "示例街1号" })
        val picked = AddresBean("北京市 北京市 朝阳区", "示例街1号", "32", 0, 1, "李四", "13900000002")
        // Result code 2 with the address under the extra `key` fills in the address and hides the
        // no-address notice.
        shadowOf(checkout).receiveResult(pick.intent, 2, Intent().putExtra("key", picked))
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.tv_order_settlement_noAddress).visibility)
        assertEquals("李四  13900000002", checkout.text(R.id.tv_order_settlement_addressName))
        checkout.click(R.id.tv_order_settlement_add)
        waitFor("the order") { checkout.isFinishing }
        // No coupon was applied this time, so the full 25.00 is paid. The order records the picked
        // receiver.
        assertEquals(listOf("李四", "25.00"), store.orders.last().let { listOf(it.order_shouname, it.order_paymoney) })
    }

    // flash sale

    @Test
    fun theFlashSaleCountsDownAndBuysAtTheSalePrice() {
        // Built through a controller instead of `start` so the test can later drive the screen
        // through pause, stop and destroy.
        val screen = Robolectric.buildActivity(LimitedTimeActivity::class.java).setup()
        val sale = screen.get()
        val rows = sale.findViewById<RecyclerView>(R.id.rv_limited_time)
        waitFor("the flash sale") { rows.adapter!!.itemCount == 2 }
        waitFor("the countdown") { sale.text(R.id.tv_limited_time_shi) == "04" }
        assertEquals("限时特惠", sale.text(R.id.tv_head_title))
        assertEquals("红富士苹果", rows.row(0).text(R.id.tv_item_limited_time_name))
        assertEquals("￥9.90", rows.row(0).text(R.id.tv_item_limited_time_price))
        assertEquals("仅剩60件", rows.row(0).text(R.id.tv_item_limited_kucun))
        // The progress bar for row 0 is read as a fraction, within 0.001.
        assertEquals(0.25, rows.row(0).findViewById<TextProgressBar>(R.id.tpb_item_limited).progress, 0.001)
        rows.row(0).click(R.id.tv_item_limited_go)
        val dialog = latestDialog()
        // Flash-sale items can only be bought now, so add to cart is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_dialog_product_details_gwc).visibility)
        dialog.click(R.id.tv_dialog_product_details_buy)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
        specs(dialog).getChildAt(1).performClick()
        // In this dialog spec index 1 costs the sale price 19.90, not the 23.00 the ordinary spec
        // dialog shows.
        assertEquals("￥19.90", dialog.text(R.id.tv_dialog_product_details_price))
        dialog.click(R.id.tv_dialog_product_details_buy)
        // The test has not logged in yet, so buying sends the guest to login.
        assertEquals("该功能需登录使用哦！", ShadowToast.getTextOfLatestToast())
        started(sale, LoginActivity::class.java)
        logIn()
        // After logging in, the dialog is opened again and a spec is chosen again.
        rows.row(0).click(R.id.tv_item_limited_go)
        val again = latestDialog()
        specs(again).getChildAt(1).performClick()
        again.click(R.id.tv_dialog_product_details_buy)
        val buy = started(sale, OrderSettlementActivity::class.java)
        // `special_order` "2" marks a flash-sale purchase. An ordinary buy sends none.
        assertEquals("2", buy.getStringExtra("special_order"))
        assertEquals(PlaceOrderBean("1", 1, "红富士苹果", "upload/p1.jpg", "1kg", "19.90", "102", "1"), buy.getParcelableArrayListExtra<PlaceOrderBean>("list")!!.single())
        // Checkout is started from the intent the sale screen sent, so the sale flag reaches the
        // order.
        val checkout = start(OrderSettlementActivity::class.java, buy)
        waitFor("the address") { checkout.text(R.id.tv_order_settlement_addressName).isNotEmpty() }
        checkout.click(R.id.tv_order_settlement_add)
        waitFor("the order") { checkout.isFinishing }
        // The order keeps the sale price and the flag "2".
        assertEquals(listOf("19.90", "2"), store.orders.last().let { listOf(it.order_paymoney, it.special_order) })
        // closed, the screen counts no more
        screen.pause().stop().destroy()
        // The seconds shown just after destroy are the reference value.
        val left = sale.text(R.id.tv_limited_time_miao)
        // Sleeping just over a second means a countdown that was still running would have changed
        // the seconds by the time the looper is idled.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(left, sale.text(R.id.tv_limited_time_miao))
    }

    // search results

    private fun search(): Pair<SearchListActivity, RecyclerView> {
        val intent = Intent().putExtra("searchContent", "").putExtra("classif", "")
        val results = start(SearchListActivity::class.java, intent)
        val rows = results.findViewById<RecyclerView>(R.id.rv_search_list)
        waitFor("the results") { rows.adapter!!.itemCount == 10 }
        return results to rows
    }

    /**
     * Reads the product name of every row the adapter holds, in list order.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { row(it).text(R.id.tv_item_product_list_name) }

    @Test
    fun aNewSearchShowsTheMatchingProducts() {
        val (results, rows) = search()
        results.type(R.id.edt_search_list_search, "橙")
        results.findViewById<View>(R.id.edt_search_list_search).requestFocus()
        // The search runs from the keyboard's done action, not from a button.
        results.findViewById<TextView>(R.id.edt_search_list_search).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Two products match "橙", and row 1 is product 12.
        waitFor("the new results") { rows.adapter!!.itemCount == 2 }
        assertEquals(listOf("赣南脐橙", "橙汁饮料"), rows.titles())
        assertEquals("￥9.90", rows.row(0).text(R.id.tv_item_product_list_price))
        rows.row(1).performClick()
        assertEquals("12", started(results, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
        results.type(R.id.edt_search_list_search, "没有的东西")
        results.findViewById<TextView>(R.id.edt_search_list_search).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A search with no match shows the no-data view instead of rows.
        waitFor("no results") { results.findViewById<View>(R.id.rel_search_list_noData).visibility == View.VISIBLE }
    }

    @Test
    fun resultsAreSortedAsChosen() {
        val (results, rows) = search()
        // The first tap on the price header sorts dearest first and shows the `jiagexia` arrow.
        results.click(R.id.lin_search_list_jaige)
        waitFor("the dearest first") { rows.row(0).text(R.id.tv_item_product_list_name) == "纯牛奶" }
        assertEquals(R.drawable.jiagexia, shadowOf(results.findViewById<ImageView>(R.id.img_search_list_jaige).drawable).createdFromResId)
        // A second tap on the same header reverses the order to cheapest first.
        results.click(R.id.lin_search_list_jaige)
        waitFor("the cheapest first") { rows.row(0).text(R.id.tv_item_product_list_name) == "土豆" }
        results.click(R.id.lin_search_list_moren)
        // The default-order header opens a popup whose list is read through the application's
        // latest popup window.
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        assertEquals("默认排序", options.row(0).text(R.id.tv_item_product_list_pauxu))
        options.row(0).performClick()
        waitFor("the default order") { rows.row(0).text(R.id.tv_item_product_list_name) == "红富士苹果" }
        // The sales header sorts best sellers first.
        results.click(R.id.lin_search_list_xiaoliang)
        waitFor("the best sellers first") { rows.row(0).text(R.id.tv_item_product_list_name) == "西红柿" }
        results.click(R.id.lin_search_list_moren)
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView).row(2).performClick()
        assertEquals("评论", results.text(R.id.tv_search_list_moren))
        waitFor("the sales order kept over the review order") { rows.row(1).text(R.id.tv_item_product_list_name) == "矿泉水" }
    }

    @Test
    fun aResultIsAddedToTheCartThroughTheSpecDialogStartingWithNoSpec() {
        logIn()
        val (_, rows) = search()
        // A spec is chosen for row 0's product (product 1), and the dialog is closed without
        // adding.
        rows.row(0).click(R.id.img_item_product_list_gwc)
        var dialog = latestDialog()
        specs(dialog).getChildAt(1).performClick()
        dialog.click(R.id.img_dialog_product_details_x)
        // Row 2 is product 3, and its dialog starts with no spec.
        rows.row(2).click(R.id.img_item_product_list_gwc)
        dialog = latestDialog()
        dialog.click(R.id.tv_dialog_product_details_gwc)
        assertEquals("还未选择规格哦！", ShadowToast.getTextOfLatestToast())
        specs(dialog).getChildAt(1).performClick()
        dialog.click(R.id.tv_dialog_product_details_jia)
        dialog.click(R.id.tv_dialog_product_details_gwc)
        waitForToast("加入购物车成功")
        val added = store.carts.single { it.proid == 3 }
        // Spec index 1 of product 3 is guigeid "105". One plus from 1 gives quantity 2, and
        // product 1 never reaches the cart.
        assertEquals(listOf("105", "2"), listOf(added.guigeid, "${added.num}"))
        assertTrue(store.carts.none { it.proid == 1 })
    }

    // helpers

    private fun logIn() {
        val token = store.issueToken(store.memberByTel("13800000001"))
        prefs("application").edit().putString("token", token).commit()
        AppConfig.setToken(token)
    }

    /**
     * Opens the details page for one product id and returns once its name has loaded.
     */
    private fun details(id: String): ProductDetailsActivity {
        val details = start(ProductDetailsActivity::class.java, Intent().putExtra("ProductId", id))
        waitFor("the product") { details.text(R.id.tv_product_details_name).isNotEmpty() }
        return details
    }
}


/** The latest dialog that is not the loading dialog. */
private fun latestDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.tv_dialog_progress) == null }

/** The spec list of a product dialog, laid out. */
private fun specs(dialog: Dialog): RecyclerView = dialog.findViewById<RecyclerView>(R.id.rv_dialog_product_details).also { it.row(0) }

/** Orders, coupons, favourites, viewing history and messages of the logged-in member. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private lateinit var server: ShopServer
    private val store get() = server.store

    /**
     * Every test here runs as the seeded member, so unlike ShopTest there is no guest case.
     */
    @Before
    fun setUp() {
        server = TestServer.fresh()
        prefs("Account").edit().putString("SHOPID", "1").putString("ShopName", "一号店").commit()
        val token = store.issueToken(store.memberByTel("13800000001"))
        prefs("application").edit().putString("token", token).commit()
        AppConfig.setToken(token)
    }

    /**
     * Opens the details of one order and returns once its order number has loaded.
     */
    private fun order(id: Int): OrderDetailsActivity {
        val details = start(OrderDetailsActivity::class.java, Intent().putExtra("order_id", "$id"))
        waitFor("the order") { details.text(R.id.tv_order_details_ddh).isNotEmpty() }
        return details
    }

    /**
     * Confirms the latest dialog through its negative button. It casts to the support AlertDialog,
     * which these order screens use, unlike the framework one in the cart.
     */
    private fun confirm() = (latestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

    @Test
    fun anUnpaidOrderIsPaidOrCancelled() {
        val details = order(1)
        assertEquals("订单详情", details.text(R.id.tv_head_title))
        assertEquals("订单编号:  202406010001", details.text(R.id.tv_order_details_ddh))
        assertEquals("订单状态:  待付款", details.text(R.id.tv_order_details_type))
        // The receiver's phone number is shown with its middle digits masked.
        assertEquals("138****0001", details.text(R.id.tv_order_details_order_shouPhone))
        assertEquals("￥25.00", details.text(R.id.tv_order_details_order_paymoney))
        // An unpaid order offers pay on one button and cancel on the other.
        assertEquals("立即付款", details.text(R.id.tv_order_details_qrsh))
        details.click(R.id.tv_order_details_qrsh)
        // Pay passes the amount and the order number to the pay screen.
        val pay = started(details, PayActivity::class.java)
        assertEquals(listOf("25.00", "202406010001"), listOf(pay.getStringExtra("order_paymoney"), pay.getStringExtra("order_number")))
        assertEquals("取消订单", details.text(R.id.tv_order_details_ckwl))
        details.click(R.id.tv_order_details_ckwl)
        confirm()
        waitForToast("订单已取消")
        waitFor("the cancelled state") { details.text(R.id.tv_order_details_type) == "订单状态:  已取消" }
        // Cancelling sets status 4 and puts order 1's units back on spec 101, raising its stock to
        // 42.
        assertEquals(4, store.order(1).order_status)
        assertEquals(42, store.product(1).spec("101").skukucun)
        // A cancelled order shows no action buttons.
        assertEquals(View.GONE, details.findViewById<View>(R.id.lin_order_details_type).visibility)
    }

    @Test
    fun aShippedOrderIsTrackedAndItsReceiptConfirmed() {
        val details = order(3)
        assertEquals("订单状态:  待收货", details.text(R.id.tv_order_details_type))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.lin_order_details_wuliu).visibility)
        // A shipped order shows the tracking block and its tracking number.
        assertEquals("物流单号:  SF1000000001", details.text(R.id.tv_order_details_wldh))
        details.click(R.id.tv_order_details_wldhCell)
        val tracking = started(details, LogisticsActivity::class.java)
        // The tracking screen gets the carrier name and the tracking number as extras.
        assertEquals(listOf("顺丰速运", "SF1000000001"), listOf(tracking.getStringExtra("wl_name"), tracking.getStringExtra("wl_number")))
        assertEquals("确认收货", details.text(R.id.tv_order_details_qrsh))
        details.click(R.id.tv_order_details_qrsh)
        confirm()
        waitForToast("确认收货成功")
        waitFor("the received state") { details.text(R.id.tv_order_details_type) == "订单状态:  已完成" }
        // Confirming receipt sets status 3. The buttons then switch to after-sales and review.
        assertEquals(3, store.order(3).order_status)
        assertEquals("申请售后", details.text(R.id.tv_order_details_qrsh))
        assertEquals("立即评价", details.text(R.id.tv_order_details_ckwl))
    }

    @Test
    fun aReceivedOrderOffersReviewAfterSalesTheCourierAndItsProducts() {
        // The permission is granted up front so that tapping the contact cell starts the dialer at
        // once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val details = order(4)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.lin_order_details_peisong).visibility)
        assertEquals("配送人员:  李师傅", details.text(R.id.tv_order_details_pery))
        // On a received order, the `ckwl` button opens the review screen with the order's single
        // product line.
        details.click(R.id.tv_order_details_ckwl)
        val review = started(details, PostReviewActivity::class.java)
        assertEquals("4", review.getStringExtra("order_id"))
        assertEquals("纯牛奶", review.getParcelableArrayListExtra<OrderXxBean>("list")!!.single().pro_title)
        details.click(R.id.tv_order_details_qrsh)
        assertEquals("4", started(details, ApplyAfterSalesActivity::class.java).getStringExtra("order_id"))
        details.click(R.id.tv_order_details_lxfsCell)
        // The dialer intent is started after a delay, so the test waits for it before reading its
        // `tel:` data.
        waitFor("the dialer") { shadowOf(details).peekNextStartedActivity() != null }
        assertEquals("tel:13900000009", details.nextStarted()!!.data.toString())
        // Tapping a product row in the order opens that product, here product 10.
        details.findViewById<RecyclerView>(R.id.rv_order_details).row(0).performClick()
        assertEquals("10", started(details, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
    }

    @Test
    fun anAfterSalesRequestIsShown() {
        val details = order(6)
        assertEquals("订单状态:  售后申请中", details.text(R.id.tv_order_details_type))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.lin_order_details_shouhou).visibility)
        assertEquals("申请原因:  商品破损", details.text(R.id.tv_order_details_sqyy))
        assertEquals("外箱压坏，两瓶漏水", details.text(R.id.tv_order_details_msg))
        // An order under after-sales review offers no receipt button.
        assertEquals(View.GONE, details.findViewById<View>(R.id.tv_order_details_qrsh).visibility)
    }

    /**
     * Opens the order list for one tab type and returns once any rows have loaded.
     */
    private fun myOrders(type: String): Pair<MyOrderActivity, RecyclerView> {
        val orders = start(MyOrderActivity::class.java, Intent().putExtra("type", type))
        val rows = orders.findViewById<RecyclerView>(R.id.rv_my_order)
        waitFor("the orders") { rows.adapter!!.itemCount > 0 }
        return orders to rows
    }

    /**
     * Reads the order number line of every row the adapter holds.
     */
    private fun RecyclerView.numbers() = (0 until adapter!!.itemCount).map { row(it).text(R.id.tv_item_my_order_ddh) }

    /** The buttons each row shows, from the top of the list down. */
    private fun RecyclerView.buttons(): List<List<String>> {
        // Scrolls back to the top first so the rows are read from position 0 down. The two buttons
        // are read in the order `ckwl`, then `qrsh`.
        scrollToPosition(0)
        return (0 until adapter!!.itemCount).map { i ->
            val row = row(i)
            listOf(R.id.tv_item_my_order_ckwl, R.id.tv_item_my_order_qrsh).map { row.findViewById<TextView>(it) }
                    .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        }
    }

    @Test
    fun ordersAreListedByTabAndPaged() {
        // N14 to N7 in mixed states (status, shipping, after-sales, review), so that rows are reused across states
        val states = listOf(listOf(3, 2, 0, 1), listOf(2, 2, 0, 0), listOf(1, 1, 0, 0), listOf(2, 2, 0, 0), listOf(3, 2, 0, 1), listOf(3, 2, 0, 0), listOf(2, 2, 0, 0), listOf(3, 2, 1, 0))
        // `states[14 - n]` gives N14 the first entry and N7 the last. Newer orders are listed
        // first, so the list runs N14 … N7 and then the seeded orders 6 … 1.
        for (n in 7..14) store.orders.add(Store.Order().apply {
            order_id = n; order_number = "N$n"; order_userid = 1
            states[14 - n].let { order_status = it[0]; order_fh_status = it[1]; order_istk = it[2]; order_ispj = it[3] }
        })
        val review = listOf("立即评价")
        val shipped = listOf("确认收货")
        val unpaid = listOf("取消订单", "立即付款")
        // Rows 0–7 belong to N14 … N7 and rows 8–13 to seeded orders 6 … 1. For example, N12 with
        // status 1 shows the unpaid pair, and order 1 at the end shows it too.
        val all = listOf(review, shipped, unpaid, shipped, review, listOf(), shipped, listOf("申请售后"),
                listOf(), listOf(), listOf("立即评价", "申请售后"), shipped, listOf(), unpaid)
        val (orders, rows) = myOrders("0")
        assertEquals("我的订单", orders.text(R.id.tv_head_title))
        // The first page holds 10 of the 14 orders.
        assertEquals(10, rows.adapter!!.itemCount)
        assertEquals("订单号:N14", rows.row(0).text(R.id.tv_item_my_order_ddh))
        rows.row(0).performClick()
        assertEquals("14", started(orders, OrderDetailsActivity::class.java).getStringExtra("order_id"))
        flingToEnd(rows)
        // Flinging to the end loads the last 4 orders.
        waitFor("the second page") { rows.adapter!!.itemCount == 14 }
        assertEquals(all, rows.buttons())
        val tabs = orders.findViewById<RecyclerView>(R.id.rv_my_order_top)
        assertEquals(listOf("全部", "待发货", "待收货", "已完成", "售后"), (0..4).map { tabs.row(it).text(R.id.tv_item_my_order_top_name) })
        assertTrue(tabs.row(0).findViewById<View>(R.id.tv_item_my_order_top_name).isSelected)
        tabs.row(3).performClick()
        // The 已完成 tab lists the four new orders with status 3 (N14, N10, N9, N7), followed by the
        // seeded orders 6 and 4.
        waitFor("the received orders") { rows.adapter!!.itemCount == 6 }
        assertEquals(listOf("N14", "N10", "N9", "N7", "202406010006", "202406010004").map { "订单号:$it" }, rows.numbers())
        assertEquals("已完成", rows.row(5).text(R.id.tv_item_my_order_type))
        assertEquals(listOf(review, review, listOf(), listOf("申请售后"), listOf(), listOf("立即评价", "申请售后")), rows.buttons())
        tabs.row(0).performClick()
        // Going back to the all tab reloads from page 1, not from the 14 rows already shown.
        waitFor("page 1 of all orders") { rows.adapter!!.itemCount == 10 }
        flingToEnd(rows)
        waitFor("the second page again") { rows.adapter!!.itemCount == 14 }
        // The buttons match the first pass. Rows reused for other states must show each order's
        // own buttons.
        assertEquals(all, rows.buttons())
    }

    @Test
    fun aRowsButtonsCancelOrConfirm() {
        val (orders, rows) = myOrders("0")
        // With only the six seeded orders, newest first, row 5 is order 1, row 3 is order 3 and
        // row 2 is order 4.
        val unpaid = rows.row(5)
        assertEquals("待付款", unpaid.text(R.id.tv_item_my_order_type))
        unpaid.click(R.id.tv_item_my_order_ckwl)
        confirm()
        waitForToast("订单已取消")
        assertEquals(4, store.order(1).order_status)
        // After the cancel the list reloads, and the test waits until row 3 shows order 3 as
        // shipped.
        waitFor("the shipped order") { rows.row(3).text(R.id.tv_item_my_order_type) == "待收货" }
        rows.row(3).click(R.id.tv_item_my_order_qrsh)
        confirm()
        waitForToast("确认收货成功")
        assertEquals(3, store.order(3).order_status)
        // Once receipt is confirmed, row 3 shows completed.
        waitFor("the received order") { rows.row(3).text(R.id.tv_item_my_order_type) == "已完成" }
        rows.row(2).click(R.id.tv_item_my_order_ckwl)
        assertEquals("4", started(orders, PostReviewActivity::class.java).getStringExtra("order_id"))
    }

    /**
     * Opens the coupon screen with the given intent and returns once any rows have loaded.
     */
    private fun coupons(intent: Intent): Pair<CouponActivity, RecyclerView> {
        val screen = start(CouponActivity::class.java, intent)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_coupon)
        waitFor("the coupons") { rows.adapter!!.itemCount > 0 }
        return screen to rows
    }

    @Test
    fun couponsAreListedByState() {
        // In the "PersonalFragment" mode the screen lists the unused coupons first.
        val (screen, rows) = coupons(Intent().putExtra("type", "PersonalFragment"))
        assertEquals(listOf("满20.00减5.00", "满100.00减20.00"), (0..1).map { rows.row(it).text(R.id.tv_item_coupon_manjian) })
        assertEquals("￥5.00", rows.row(0).text(R.id.tv_item_coupon_price))
        assertEquals("一号店专属优惠券", rows.row(1).text(R.id.tv_item_coupon_name))
        screen.click(R.id.tv_coupon_yishiyong)
        waitFor("the used coupons") { rows.adapter!!.itemCount == 1 && rows.row(0).text(R.id.tv_item_coupon_manjian) == "满10.00减2.00" }
        assertTrue(screen.findViewById<View>(R.id.tv_coupon_yishiyong).isSelected)
        screen.click(R.id.tv_coupon_guoqi)
        waitFor("the expired coupons") { rows.row(0).text(R.id.tv_item_coupon_manjian) == "满30.00减3.00" }
        assertEquals(R.drawable.yiguoqi, shadowOf(rows.row(0).findViewById<ImageView>(R.id.img_item_coupon).drawable).createdFromResId)
        // Tapping a coupon in this mode does not close the screen.
        rows.row(0).performClick()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun checkoutPicksAUsableCouponOnly() {
        // The total "25.0" decides which coupons can be used: 满100 cannot, 满20 can.
        val (screen, rows) = coupons(Intent().putExtra("type", "OrderSettlementActivity").putExtra("allPrice", "25.0"))
        val tooHigh = rows.row(1)
        assertEquals(View.VISIBLE, tooHigh.findViewById<View>(R.id.img_item_coupon).visibility)
        // The coupon that needs too high a total carries the `bukeyong` mark, and tapping it does
        // nothing.
        assertEquals(R.drawable.bukeyong, shadowOf(tooHigh.findViewById<ImageView>(R.id.img_item_coupon).drawable).createdFromResId)
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.img_item_coupon).visibility)
        tooHigh.performClick()
        assertFalse(screen.isFinishing)
        rows.row(0).performClick()
        // Tapping a usable coupon closes the screen with result 11, the coupon id and its amount.
        assertTrue(screen.isFinishing)
        assertEquals(11, shadowOf(screen).resultCode)
        val picked = shadowOf(screen).resultIntent
        assertEquals(listOf("71", "5.00"), listOf(picked.getStringExtra("coupon_user_id"), picked.getStringExtra("coupon_user_price")))
    }

    @Test
    fun favouritesOpenAndAreDeletedAfterTheConfirm() {
        val screen = start(MyCollectionActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_my_collection)
        waitFor("the favourites") { rows.adapter!!.itemCount == 2 }
        assertEquals("我的收藏", screen.text(R.id.tv_head_title))
        // Row 1 is product 3. Deleting row 0 removes product 6 and leaves favourite 3.
        assertEquals(listOf("西红柿", "赣南脐橙"), (0..1).map { rows.row(it).text(R.id.tv_item_my_collection_name) })
        assertEquals("￥4.50", rows.row(0).text(R.id.tv_item_my_collection_price))
        rows.row(1).performClick()
        assertEquals("3", started(screen, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
        rows.row(0).click(R.id.img_item_my_collection_del)
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the favourite deleted") { rows.adapter!!.itemCount == 1 }
        assertEquals(listOf(3), store.collects.filter { it.api_type == 1 }.map { it.pro_id })
    }

    @Test
    fun historyOpensAndIsDeletedAfterTheConfirm() {
        val screen = start(BrowseRecordsActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_browse_records)
        waitFor("the history") { rows.adapter!!.itemCount == 1 }
        assertEquals("纯牛奶", rows.row(0).text(R.id.tv_item_my_collection_name))
        rows.row(0).performClick()
        assertEquals("10", started(screen, ProductDetailsActivity::class.java).getStringExtra("ProductId"))
        rows.row(0).click(R.id.img_item_my_collection_del)
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the empty history") { screen.findViewById<View>(R.id.rel_browse_records_noData).visibility == View.VISIBLE }
        // Only history entries are removed; the two favourites stay.
        assertTrue(store.collects.none { it.api_type == 2 })
        assertEquals(2, store.collects.size)
    }

    @Test
    fun aMessageOpensTheOrderOrTheLedgerEntryItNames() {
        val screen = start(MessageActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_message)
        waitFor("the messages") { rows.adapter!!.itemCount == 3 }
        // Messages are listed in this order: balance change, order shipped, welcome.
        assertEquals(listOf("余额变动", "订单已发货", "欢迎"), (0..2).map { rows.row(it).text(R.id.tv_item_message_title) })
        rows.row(1).performClick()
        // The shipped-order message opens order 3's details.
        assertEquals("3", started(screen, OrderDetailsActivity::class.java).getStringExtra("order_id"))
        rows.row(0).performClick()
        // The balance message opens the ledger entry with `mx_id` "1".
        assertEquals("1", started(screen, DetailedDetailsActivity::class.java).getStringExtra("mx_id"))
        rows.row(2).performClick()
        // The welcome message names nothing, so tapping it starts no screen.
        assertNull(screen.nextStarted())
    }
}


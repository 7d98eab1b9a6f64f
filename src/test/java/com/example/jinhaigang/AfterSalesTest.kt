/*
 * Drives the payment, review, review-list, after-sales, parcel-tracking and return screens under
 * Robolectric against an in-process ShopServer. Each test checks both what the screen shows and
 * what the server's Store recorded. setUp replaces and logs in the server before every test, so
 * the store and member getters always read the current one. The RecyclerView helpers lay lists out
 * at a fixed size so rows exist to inspect. unpickInPreview replays the photo picker's preview
 * round trip by hand: it starts the requested activity itself and passes its result back to the
 * screen.
 */
package com.example.jinhaigang

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.example.jinhaigang.model.OrderXxBean
import com.example.jinhaigang.personal.activity.ApplicationReturnActivity
import com.example.jinhaigang.personal.activity.ApplyAfterSalesActivity
import com.example.jinhaigang.personal.activity.EvaluationActivity
import com.example.jinhaigang.personal.activity.LogisticsActivity
import com.example.jinhaigang.personal.activity.PayActivity
import com.example.jinhaigang.personal.activity.PostReviewActivity
import com.example.jinhaigang.personal.activity.ReturnDetailsActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.Store
import java.io.File

/** Paying an order, reviews, parcel tracking and after-sales. */
@RunWith(RobolectricTestRunner::class)
class AfterSalesTest {
    /**
     * Reassigned in setUp before every test, so it is never read uninitialised inside a test.
     */
    private lateinit var server: ShopServer
    /**
     * Getters rather than stored values, so they follow the server replaced in setUp. member looks
     * the member up on every access, so changes such as vip_money are read live.
     */
    private val store get() = server.store
    private val member get() = store.memberByTel("13800000001")

    @Before
    fun setUp() {
        // A new server per test keeps orders, balances, ledger entries and reviews changed by one
        // test out of the next.
        server = TestServer.fresh()
        server.logIn()
    }


    private fun cells(grid: BGASortableNinePhotoLayout) = views(grid)

    /**
     * single() fails the test if the grid shows no add cell, e.g. once it is full, or if it shows
     * more than one.
     */
    private fun addCell(grid: BGASortableNinePhotoLayout) = cells(grid).single { it.contentDescription == "添加图片" }

    /** Taps the photo, unticks it in the preview the screen started and presses 完成; the screen gets the result. */
    private fun unpickInPreview(screen: Activity, grid: BGASortableNinePhotoLayout, photo: File) {
        (cells(grid).first { it.contentDescription == photo.absolutePath }.parent as View).performClick()
        // The tap only records a start-for-result request on the shadow; nothing is launched, so
        // the test starts the preview itself with that same intent.
        val asked = shadowOf(screen).nextStartedActivityForResult
        val preview = start(BGAPhotoPickerPreviewActivity::class.java, asked.intent)
        // The preview has one CheckBox, the tick for the shown photo; clicking it unticks that
        // photo.
        preview.views().filterIsInstance<CheckBox>().single().performClick()
        preview.views().filterIsInstance<Button>().single { it.text == "完成" }.performClick()
        // Handing the preview's result code and intent back through receiveResult is what lets the
        // screen rebuild its grid; without it the grid would keep the photo.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
    }

    private fun RecyclerView.laidOut(): RecyclerView {
        // A RecyclerView binds no rows until measured and laid out; an exact 480x800 pass makes it
        // bind the rows that fit.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return this
    }

    private fun RecyclerView.row(position: Int): View {
        // Scrolling first brings the position into the laid-out window; the !! fails the test if
        // the row still was not bound.
        scrollToPosition(position)
        laidOut()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.rowText(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    /** A fling to the end of the list: it scrolls down and comes to rest at the bottom. */
    private fun RecyclerView.flingToEnd() {
        // Starts at the top and scrolls far past the content so the list rests at its bottom.
        scrollToPosition(0)
        laidOut()
        scrollBy(0, 100_000)
        // The one-pixel smooth scroll puts the list into settling, and stopScroll returns it to
        // idle. Scroll listeners thus see the same state change as after a real fling, which the
        // paged tests need to load their next page.
        smoothScrollBy(0, 1)
        stopScroll()
    }

    // ---- paying

    /** PayActivity as the order screens start it. */
    private fun pay(orderId: Int): PayActivity {
        // Only the amount and order number go in as extras; the screen loads the balance itself,
        // hence the wait on tv_pay_yuE.
        val order = store.order(orderId)
        val screen = start(PayActivity::class.java, Intent()
                .putExtra("order_paymoney", order.order_paymoney).putExtra("order_number", order.order_number))
        waitFor("the balance") { screen.text(R.id.tv_pay_yuE).isNotEmpty() }
        return screen
    }

    @Test
    fun anOrderIsPaidFromTheBalance() {
        val screen = pay(1)
        assertEquals("订单支付", screen.text(R.id.tv_head_title))
        assertEquals("25.00", screen.text(R.id.tv_pay_price))
        assertEquals("（可用余额¥500.00）", screen.text(R.id.tv_pay_yuE))
        screen.click(R.id.lin_pay_yuE)
        // The three pay methods are exclusive: tapping the balance row leaves only its box ticked.
        assertEquals(listOf(false, false, true), listOf(R.id.cb_pay_wechat, R.id.cb_pay_aipay, R.id.cb_pay_yuE).map { screen.findViewById<CheckBox>(it).isChecked })
        screen.click(R.id.tv_pay_buy)
        waitForToast("支付成功")
        assertTrue(screen.isFinishing)
        // 500.00 balance minus the 25.00 order leaves 475.00.
        assertEquals(475.0, member.vip_money, 0.001)
        val order = store.order(1)
        // Status, shipping status, paid flag and pay type are expected as 2, 1, 1, 3 after a
        // balance payment.
        assertEquals(listOf(2, 1, 1, 3), listOf(order.order_status, order.order_fh_status, order.order_ispay, order.order_paytype))
        val entry = store.entries.last()
        // A ledger entry for member 1 carries the order number; its amount is compared separately
        // below with a tolerance.
        assertEquals(listOf("1", "2", "0", "202406010001"), listOf(entry.vip_id, "${entry.mx_type}", "${entry.tx_type}", entry.number))
        assertEquals(25.0, entry.amount, 0.001)
    }

    @Test
    fun aTooSmallBalanceAndTheOtherMethodsPayNothing() {
        // A balance of 20.00 is below the 25.00 order total.
        member.vip_money = 20.0
        val screen = pay(1)
        assertEquals("（可用余额¥20.00）", screen.text(R.id.tv_pay_yuE))
        // With no method chosen, WeChat is the default tick.
        assertTrue(screen.findViewById<CheckBox>(R.id.cb_pay_wechat).isChecked)
        screen.click(R.id.tv_pay_buy)
        assertEquals("正在开发中！", ShadowToast.getTextOfLatestToast())
        // Reset so the next assert proves the Alipay tap raised its own toast rather than reading
        // the leftover one.
        ShadowToast.reset()
        screen.click(R.id.lin_pay_aipay)
        screen.click(R.id.tv_pay_buy)
        assertEquals("正在开发中！", ShadowToast.getTextOfLatestToast())
        screen.click(R.id.lin_pay_yuE)
        screen.click(R.id.tv_pay_buy)
        // Choosing the balance is refused on the client because 20.00 < 25.00; the screen stays
        // open.
        assertEquals("余额不够哦！", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(20.0, member.vip_money, 0.001)
        assertEquals(1, store.order(1).order_status)
        // The ledger is expected to stay at five entries, so no payment line was written.
        assertEquals(5, store.entries.size)
    }

    @Test
    fun anOrderNoLongerUnpaidIsRefusedByTheServer() {
        // Order 2 is not awaiting payment, so the server refuses it even though the balance would
        // cover it.
        val screen = pay(2)
        screen.click(R.id.lin_pay_yuE)
        screen.click(R.id.tv_pay_buy)
        waitForToast("该订单不是待付款订单")
        assertFalse(screen.isFinishing)
        assertEquals(500.0, member.vip_money, 0.001)
    }

    // ---- reviews

    /** PostReviewActivity as the order screens start it for a received order. */
    private fun postReview(orderId: Int): PostReviewActivity {
        val gson = Gson()
        // Each order line is round-tripped through Gson into OrderXxBean, the type sent in the
        // "list" Parcelable extra, as the screen expects.
        val lines = store.order(orderId).order_xx.map { gson.fromJson(gson.toJson(it), OrderXxBean::class.java) }
        return start(PostReviewActivity::class.java, Intent()
                .putExtra("order_id", "$orderId").putParcelableArrayListExtra("list", ArrayList(lines)))
    }

    @Test
    fun aReviewWithGradeTextAndPhotosIsStoredAndShownForTheProduct() {
        val shot = photo("milk.jpg", byteArrayOf(5, 6))
        val box = photo("box.jpg", byteArrayOf(7))
        val screen = postReview(4)
        assertEquals("发表评价", screen.text(R.id.tv_head_title))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_post_review)
        assertEquals(1, rv.adapter!!.itemCount)
        var row = rv.row(0)
        val stars = row.findViewById<RatingBar>(R.id.rb_item_post_review)
        // The rating starts at 3 stars, shown as 好评; dropping to 2 relabels the grade 中评.
        assertEquals(3f, stars.rating)
        assertEquals("好评", row.findViewById<TextView>(R.id.tv_item_post_review_grade).text.toString())
        stars.rating = 2f
        assertEquals("中评", row.findViewById<TextView>(R.id.tv_item_post_review_grade).text.toString())
        row.findViewById<TextView>(R.id.edt_item_post_review).text = "牛奶很新鲜"
        addCell(row.findViewById(R.id.feedback_item_post_review)).performClick()
        pickPhotos(screen, shot, box)
        // The row is fetched again after picking because rebinding may replace the view; the typed
        // text must survive that.
        row = rv.row(0)
        assertEquals(listOf(shot.absolutePath, box.absolutePath), row.findViewById<BGASortableNinePhotoLayout>(R.id.feedback_item_post_review).data)
        assertEquals("牛奶很新鲜", row.findViewById<TextView>(R.id.edt_item_post_review).text.toString())
        // a photo that can't be read: the user is told, the other is uploaded, nothing is posted
        box.delete()
        screen.click(R.id.tv_rv_post_review)
        assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast())
        waitFor("the other photo uploaded") { screen.imagePaths[0].size == 1 }
        assertTrue(store.reviews.none { it.remark == "牛奶很新鲜" })
        // sent again with both photos readable
        box.writeBytes(byteArrayOf(7))
        screen.click(R.id.tv_rv_post_review)
        waitForToast("评价成功")
        assertTrue(screen.isFinishing)
        val review = store.reviews.last()
        // Expected: product 10, order 4, user 1 and grade 2 from the stars set above.
        assertEquals(listOf(10, 4, 1, 2), listOf(review.proid, review.orderid, review.uid, review.fen))
        assertEquals("牛奶很新鲜", review.remark)
        val images = review.img.split(",")
        // img is a comma-joined list of upload keys; compared as a set because the upload order is
        // not fixed.
        assertEquals(setOf(listOf<Byte>(5, 6), listOf<Byte>(7)), images.map { store.uploads[it]!!.toList() }.toSet())
        // Reviewing moves order_ispj from 1 to 2 and raises the product's review count to 1.
        assertEquals(2, store.order(4).order_ispj)
        assertEquals(1, store.product(10).pl_num)

        // The product's review list must then show the new review's text, author and photos.
        val reviews = start(EvaluationActivity::class.java, Intent().putExtra("ProductId", "10"))
        val list = reviews.findViewById<RecyclerView>(R.id.rv_evaluation)
        waitFor("the review") { list.adapter!!.itemCount == 1 }
        assertEquals("牛奶很新鲜", list.rowText(0, R.id.tv_item_evaluation_msg))
        assertEquals("张三", list.rowText(0, R.id.tv_item_evaluation_name))
        assertEquals(images, list.row(0).findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).data)
    }

    @Test
    fun aReviewWithoutTextIsNotSent() {
        val screen = postReview(4)
        // Whitespace alone counts as no text.
        screen.findViewById<RecyclerView>(R.id.rv_post_review).row(0).findViewById<TextView>(R.id.edt_item_post_review).text = "  "
        screen.click(R.id.tv_rv_post_review)
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // The order stays unreviewed (1) and the review count is unchanged.
        assertEquals(1, store.order(4).order_ispj)
        assertEquals(4, store.reviews.size)
    }

    @Test
    fun reviewsAreListedByGradeWithTheCountsAndPaged() {
        // Ten grade-1 reviews for product 2, ids 201 to 210, dated earlier than the seeded ones,
        // push the list past one page of ten.
        for (i in 1..10) store.reviews.add(Store.Review().apply {
            id = 200 + i; proid = 2; uid = 2; fen = 1; remark = "好吃$i"; addtime = "2024-04-%02d 08:00:00".format(i)
        })
        val screen = start(EvaluationActivity::class.java, Intent().putExtra("ProductId", "2"))
        assertEquals("评价", screen.text(R.id.tv_head_title))
        val tabs = screen.findViewById<RecyclerView>(R.id.rv_evaluation_top)
        val list = screen.findViewById<RecyclerView>(R.id.rv_evaluation)
        waitFor("the first page") { list.adapter!!.itemCount == 10 }
        // The tab labels carry per-grade counts; 好评11 includes the ten added here.
        assertEquals(listOf("全部", "好评11", "中评1", "差评1"), (0..3).map { tabs.rowText(it, R.id.tv_item_evaluation_top_name) })
        // Newest first, so the first row is a seeded review, not one of the added ones.
        assertEquals("到货时已经熟过头了", list.rowText(0, R.id.tv_item_evaluation_msg))
        assertEquals("2024-05-22 11:00:00", list.rowText(0, R.id.tv_item_evaluation_time))
        list.flingToEnd()
        // The first page holds 10 rows; the fling loads the remaining 3 for 13.
        waitFor("the second page") { list.adapter!!.itemCount == 13 }

        // The 差评 tab filters the list to its single review and becomes the only selected tab.
        tabs.row(3).performClick()
        waitFor("the bad reviews") { list.adapter!!.itemCount == 1 }
        assertTrue(tabs.row(3).findViewById<TextView>(R.id.tv_item_evaluation_top_name).isSelected)
        assertFalse(tabs.row(0).findViewById<TextView>(R.id.tv_item_evaluation_top_name).isSelected)
        assertEquals("张三", list.rowText(0, R.id.tv_item_evaluation_name))

        tabs.row(1).performClick()
        waitFor("the good reviews") { list.adapter!!.itemCount == 10 }
        assertEquals("香蕉很新鲜，甜", list.rowText(0, R.id.tv_item_evaluation_msg))
        val photos = list.row(0).findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation)
        assertEquals(listOf("upload/pl/101_1.jpg", "upload/pl/101_2.jpg"), photos.data)
        (cells(photos).first { it.contentDescription == "upload/pl/101_2.jpg" }.parent as View).performClick()
        assertEquals(BGAPhotoPreviewActivity::class.java.name, screen.nextStarted()!!.component!!.className)
        list.flingToEnd()
        // Eleven good reviews make two pages: 10, then 1 more after the fling.
        waitFor("the good reviews' second page") { list.adapter!!.itemCount == 11 }
    }

    @Test
    fun aProductWithoutReviewsShowsTheEmptyView() {
        val screen = start(EvaluationActivity::class.java, Intent().putExtra("ProductId", "8"))
        // Product 8 has no reviews, so the list stays empty and the empty view shows.
        waitFor("the empty view") { screen.findViewById<View>(R.id.rel_evaluation_noData).visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rv_evaluation).adapter!!.itemCount)
    }

    // ---- after-sales

    private fun afterSales(orderId: Int) =
            start(ApplyAfterSalesActivity::class.java, Intent().putExtra("order_id", "$orderId"))

    private fun ApplyAfterSalesActivity.fillIn() {
        // The type field opens a dialog; item 2 fills in 少件/漏发/发错货.
        click(R.id.tv_apply_after_sales_type)
        pickFromLatestDialog(2)
        type(R.id.edt_apply_after_sales_msg, "少发了一箱")
        type(R.id.edt_apply_after_sales_name, "张三")
        type(R.id.edt_apply_after_sales_phone, "13800000001")
    }

    @Test
    fun anAfterSalesRequestWithPhotosIsRecorded() {
        val shots = listOf(photo("a1.jpg", byteArrayOf(1)), photo("a2.jpg", byteArrayOf(2)), photo("a3.jpg", byteArrayOf(3)))
        val screen = afterSales(4)
        assertEquals("申请售后", screen.text(R.id.tv_head_title))
        screen.fillIn()
        assertEquals("少件/漏发/发错货", screen.text(R.id.tv_apply_after_sales_type))
        val grid = screen.findViewById<BGASortableNinePhotoLayout>(R.id.feedback_add_photos)
        addCell(grid).performClick()
        pickPhotos(screen, *shots.toTypedArray())
        // After three photos the grid offers no add cell.
        assertTrue(cells(grid).none { it.contentDescription == "添加图片" })
        unpickInPreview(screen, grid, shots[0])
        assertEquals(listOf(shots[1].absolutePath, shots[2].absolutePath), grid.data)
        // After unpicking shots[0], the second delete button belongs to shots[2], leaving only
        // shots[1].
        cells(grid).filter { it.contentDescription == "删除" }[1].performClick()
        assertEquals(listOf(shots[1].absolutePath), grid.data)
        // a photo that can't be read is not sent, and the user is told
        shots[1].delete()
        screen.click(R.id.btn_apply_after_sales)
        assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        shots[1].writeBytes(byteArrayOf(2))
        screen.click(R.id.btn_apply_after_sales)
        waitForToast("售后申请已提交，请等待处理")
        assertTrue(screen.isFinishing)
        val order = store.order(4)
        // The order's order_istk becomes 2 and order_shouhou holds the request; img is a single
        // upload key.
        assertEquals(2, order.order_istk)
        val request = order.order_shouhou
        assertEquals(listOf("少件/漏发/发错货", "少发了一箱", "张三", "13800000001"), listOf(request.type, request.remark, request.name, request.tel))
        assertEquals(listOf<Byte>(2), store.uploads[request.img]!!.toList())
    }

    @Test
    fun anAfterSalesRequestNeedsEachFieldAndAnOrderThatAllowsIt() {
        val screen = afterSales(4)
        // Presses submit and expects the given toast as the refusal.
        fun refused(toast: String) {
            screen.click(R.id.btn_apply_after_sales)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Fields are checked in order (type, description, name, phone); each empty one stops the
        // submit before the next is checked.
        refused("请选择申请类型")
        screen.click(R.id.tv_apply_after_sales_type)
        pickFromLatestDialog(0)
        refused("请输入问题描述")
        screen.type(R.id.edt_apply_after_sales_msg, "牛奶漏了")
        refused("请输入联系人姓名")
        screen.type(R.id.edt_apply_after_sales_name, "张三")
        refused("请输入手机号码")
        assertNull(store.order(4).order_shouhou)
        assertFalse(screen.isFinishing)

        // Order 1 is unpaid, so even a fully filled form is refused by the server.
        val unpaid = afterSales(1)
        unpaid.fillIn()
        unpaid.click(R.id.btn_apply_after_sales)
        waitForToast("该订单不能申请售后")
        assertFalse(unpaid.isFinishing)
        assertNull(store.order(1).order_shouhou)
    }

    // ---- tracking

    private fun tracking(number: String) = start(LogisticsActivity::class.java, Intent()
            .putExtra("wl_name", "顺丰速运").putExtra("wl_number", number))

    @Test
    fun aParcelShowsItsTrackingStepsNewestFirst() {
        val screen = tracking("SF1000000001")
        assertEquals("物流详情", screen.text(R.id.tv_head_title))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_logistics)
        waitFor("the steps") { rv.adapter!!.itemCount == 4 }
        // Steps are listed newest first: row 0 is the latest delivery step and row 3 the pickup.
        assertEquals("【南京市】快件交给李师傅，正在派送途中", rv.rowText(0, R.id.item_logistics_AcceptStation))
        assertEquals("2024-06-02 14:20:00", rv.rowText(0, R.id.item_logistics_AcceptTime))
        assertEquals("【上海市】顺丰速运 已收取快件", rv.rowText(3, R.id.item_logistics_AcceptStation))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_logistics_noData).visibility)
    }

    @Test
    fun aParcelWithoutStepsShowsTheEmptyView() {
        // A number with no steps leaves the list empty and shows the empty view.
        val screen = tracking("SF9999999999")
        waitFor("the empty view") { screen.findViewById<View>(R.id.tv_logistics_noData).visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rv_logistics).adapter!!.itemCount)
    }

    // ---- return screens

    @Test
    fun theReturnScreenTakesPhotosAndOpensTheDetails() {
        val shots = listOf(photo("r1.jpg"), photo("r2.jpg"))
        // Started with no extras; photos can be picked, unpicked in the preview and deleted down
        // to an empty grid.
        val screen = start(ApplicationReturnActivity::class.java)
        assertEquals("申请退货", screen.text(R.id.tv_head_title))
        val grid = screen.findViewById<BGASortableNinePhotoLayout>(R.id.bga_application_return)
        addCell(grid).performClick()
        pickPhotos(screen, *shots.toTypedArray())
        assertEquals(shots.map { it.absolutePath }, grid.data)
        unpickInPreview(screen, grid, shots[1])
        assertEquals(listOf(shots[0].absolutePath), grid.data)
        cells(grid).single { it.contentDescription == "删除" }.performClick()
        assertTrue(grid.data.isEmpty())
        screen.click(R.id.tv_application_return_add)
        // The add button starts ReturnDetailsActivity; the test launches it from the recorded
        // intent.
        val details = start(ReturnDetailsActivity::class.java, screen.nextStarted(ReturnDetailsActivity::class.java))
        assertEquals("申请退货", details.text(R.id.tv_head_title))
        // The header's back arrow finishes the details screen.
        details.click(R.id.img_head_left)
        assertTrue(details.isFinishing)
    }
}

/*
 * Tests the wallet screens (balance, share dialog, withdrawal, ledger, team and poster) against
 * the in-process shop server. Before each test, the store is reset and a token for one seed member
 * is stored where the app reads it, so every screen loads that member's data. Tests add entries or
 * members to the store directly, drive the screens, wait for the server's answers on the main
 * looper, and then check both the screen and the store. Private helpers lay lists out at 480 by
 * 800 px so that row views exist.
 */
package com.example.jinhaigang

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.jinhaigang.personal.activity.BalanceDetailsActivity
import com.example.jinhaigang.personal.activity.DetailedDetailsActivity
import com.example.jinhaigang.personal.activity.MyPromotionActivity
import com.example.jinhaigang.personal.activity.MyTeamActivity
import com.example.jinhaigang.personal.activity.QrcodeActivity
import com.example.jinhaigang.personal.activity.WithdrawActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.Store
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * Reset to the seed by TestServer.fresh() before each test.
     */
    private lateinit var server: ShopServer
    /**
     * The logged-in member; tests read its balance and card number after submitting.
     */
    private lateinit var member: Store.Member

    @Before
    fun setUp() {
        server = TestServer.fresh()
        member = server.store.memberByTel("13800000001")
        // commit() writes synchronously, so the token is in place before the first activity sends
        // a request.
        prefs("application").edit().putString("token", server.store.issueToken(member)).commit()
    }

    /**
     * Builds an income entry; mx_id and number are derived from the time, so each distinct time
     * gives a distinct entry. order_money is ten times the amount, for example 65.0 for 6.5.
     */
    private fun income(amount: Double, time: String, from: String = "2") = Store.Entry().apply {
        mx_id = "i$time"; vip_id = "1"; mx_type = 1; this.amount = amount; mx_from = "返佣"; mx_addtime = time
        number = "DD$time"; from_vip_id = from; order_money = amount * 10
    }

    /** The list's rows, laid out as on a screen. */
    private fun RecyclerView.laidOut(): RecyclerView {
        // These exact specs give the list a screen's size, so rows are bound and attached.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return this
    }

    /** A fling to the end of the list: it scrolls down and comes to rest at the bottom. */
    private fun RecyclerView.flingToEnd() {
        // Starts from the top, so the layout below binds rows before the list scrolls.
        scrollToPosition(0)
        laidOut()
        // Jumps straight to the last row in one synchronous step.
        scrollBy(0, 100_000)
        smoothScrollBy(0, 1)
        // The one-pixel smooth scroll and the stop move the scroll state to settling and back to
        // idle, so scroll listeners see a fling come to rest at the bottom.
        stopScroll()
    }

    private fun RecyclerView.rowText(position: Int, id: Int): String {
        // Brings the row into the attached set; without the layout that follows, the view holder
        // lookup finds nothing and the !! fails.
        scrollToPosition(position)
        laidOut()
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun walletShowsEachFigureAndOpensItsScreens() {
        // An income dated yesterday at 08:00, which the screen should show as 6.5.
        server.store.entries.add(income(6.5, LocalDate.now().minusDays(1).toString() + " 08:00:00"))
        val wallet = start(MyPromotionActivity::class.java)
        // The balance is the last figure to arrive, so waiting for it means the server's answer
        // has been applied.
        waitFor("the balance") { wallet.text(R.id.tv_my_promotion_price) == "500.00" }
        assertEquals("我的钱包", wallet.text(R.id.tv_head_title))
        assertEquals("2人", wallet.text(R.id.tv_my_promotion_wdtd))
        assertEquals("6.5", wallet.text(R.id.tv_my_promotion_zrsr))
        assertEquals("27.0", wallet.text(R.id.tv_my_promotion_ljyj))
        assertEquals("100.0", wallet.text(R.id.tv_my_promotion_ytyj))
        val opened = listOf(R.id.tv_my_promotion_tixian, R.id.lin_my_promotion_yemx, R.id.lin_my_promotion_wdtd).map {
            wallet.click(it)
            // Each click is read straight after, so nextStarted returns the screen that click
            // launched.
            wallet.nextStarted()!!.component!!.className
        }
        assertEquals(listOf(WithdrawActivity::class.java.name, BalanceDetailsActivity::class.java.name, MyTeamActivity::class.java.name), opened)
    }

    @Test
    fun shareDialogOffersTheTwoTargetsAndThePoster() {
        val wallet = start(MyPromotionActivity::class.java)
        waitFor("the balance") { wallet.text(R.id.tv_my_promotion_price) == "500.00" }
        // Clears earlier logs, so only the shares made below are counted.
        ShadowLog.clear()
        for (target in listOf(R.id.lin_dialog_share_weixin, R.id.lin_dialog_share_pyq)) {
            wallet.click(R.id.lin_my_promotion_yqhy)
            // The latest dialog is fetched on each pass, because every click opens a new share
            // dialog.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(target).performClick()
            // Choosing a target dismisses the dialog.
            assertFalse(dialog.isShowing)
        }
        // Each share logs its parameters under this tag, in the order the targets were chosen.
        val shared = ShadowLog.getLogsForTag("OnekeyShare").map { it.msg }
        assertEquals(2, shared.size)
        // The first share goes to Wechat, with an invite link carrying fid=1.
        assertTrue(shared[0].contains("platform=Wechat,") && shared[0].contains("url=http://shop.example/api/Zhuce/index?fid=1,"))
        assertTrue(shared[1].contains("platform=WechatMoments,"))
        wallet.click(R.id.lin_my_promotion_yqhy)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.lin_dialog_share_ewm).performClick()
        assertEquals(QrcodeActivity::class.java.name, wallet.nextStarted()!!.component!!.className)
        wallet.click(R.id.lin_my_promotion_yqhy)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_dialog_share_cancle).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withdrawToABankCardTakesTheAmountOffTheBalance() {
        val withdraw = start(WithdrawActivity::class.java)
        waitFor("the withdrawable amount") { withdraw.text(R.id.tv_withdraw_price) == "500.00" }
        val amount = withdraw.findViewById<EditText>(R.id.edt_withdraw_price)
        assertEquals("最低10元起提", amount.hint.toString())
        assertEquals("张三", withdraw.text(R.id.edt_withdraw_alipayName))
        "1a2.345".forEach { amount.text.append(it) }
        assertEquals("12.34", amount.text.toString())
        // Fills the field with the full withdrawable amount.
        withdraw.click(R.id.tv_withdraw_allPrice)
        assertEquals("500.00", amount.text.toString())
        // Switching to the bank-card method swaps the two field groups and the two checkboxes.
        withdraw.click(R.id.lin_withdraw_yinlian)
        assertEquals(View.GONE, withdraw.findViewById<View>(R.id.lin_withdraw_type1).visibility)
        assertEquals(View.VISIBLE, withdraw.findViewById<View>(R.id.lin_withdraw_type2).visibility)
        assertTrue(withdraw.findViewById<CheckBox>(R.id.cb_withdraw_yinlian).isChecked)
        assertFalse(withdraw.findViewById<CheckBox>(R.id.cb_withdraw_zhifubao).isChecked)
        withdraw.type(R.id.edt_withdraw_price, "120.5")
        withdraw.type(R.id.edt_withdraw_kaihuhang, "建设银行")
        withdraw.type(R.id.edt_withdraw_chikaren, "张三")
        withdraw.type(R.id.edt_withdraw_kahao, "6217000011112222")
        withdraw.click(R.id.tv_withdraw_buy)
        // The toast arrives only after the server answers, hence the wait.
        waitForToast("提现申请已提交，请等待审核")
        assertTrue(withdraw.isFinishing)
        // 500 − 120.5 = 379.5 taken off the member's balance in the store.
        assertEquals(379.5, member.vip_money, 0.001)
        val entry = server.store.entries.last()
        // The new ledger entry is appended last, with its type, withdrawal type and state codes.
        assertEquals(listOf(2, 2, 1), listOf(entry.mx_type, entry.tx_type, entry.state))
        assertEquals(120.5, entry.amount, 0.001)
        assertEquals("6217000011112222", entry.banknumber)
        // The card number is saved on the member as well as on the entry.
        assertEquals("6217000011112222", member.banknumber)
    }

    @Test
    fun anEmptyOrTooSmallAmountIsRefused() {
        val withdraw = start(WithdrawActivity::class.java)
        waitFor("the withdrawable amount") { withdraw.text(R.id.tv_withdraw_price) == "500.00" }
        withdraw.click(R.id.tv_withdraw_buy)
        // Read without waiting: the hint's minimum is enforced on the screen, before any request
        // is sent.
        assertEquals("最低10元起提", ShadowToast.getTextOfLatestToast())
        // Five is the seed's entry count, so no entry was recorded.
        assertEquals(5, server.store.entries.size)
    }

    @Test
    fun anEmptyPayeeFieldIsRefused() {
        val withdraw = start(WithdrawActivity::class.java)
        waitFor("the withdrawable amount") { withdraw.text(R.id.tv_withdraw_price) == "500.00" }
        withdraw.type(R.id.edt_withdraw_price, "20")
        // With a valid amount and the phone field blanked, the check on the payee field is what
        // refuses the form.
        withdraw.type(R.id.edt_withdraw_alipayPhone, "")
        withdraw.click(R.id.tv_withdraw_buy)
        assertEquals("请填写您支付宝绑定的手机号", ShadowToast.getTextOfLatestToast())
        assertEquals(5, server.store.entries.size)
    }

    @Test
    fun moreThanTheBalanceIsRefused() {
        val withdraw = start(WithdrawActivity::class.java)
        waitFor("the withdrawable amount") { withdraw.text(R.id.tv_withdraw_price) == "500.00" }
        // One cent over the balance passes the screen's checks, so the server is the one that
        // refuses it.
        withdraw.type(R.id.edt_withdraw_price, "500.01")
        withdraw.click(R.id.tv_withdraw_buy)
        waitForToast("可提现余额不足")
        // A refused withdrawal leaves the screen open, and neither the balance nor the ledger
        // changes.
        assertFalse(withdraw.isFinishing)
        assertEquals(500.0, member.vip_money, 0.001)
        assertEquals(5, server.store.entries.size)
    }

    @Test
    fun ledgerListsByTypeAndPagesAndOpensAnEntry() {
        // Twelve income entries dated the 10th to the 21st.
        for (day in 10..21) server.store.entries.add(income(1.0, "2024-06-$day 12:00:00"))
        val ledger = start(BalanceDetailsActivity::class.java)
        val rv = ledger.findViewById<RecyclerView>(R.id.rv_balance_details)
        // All types: 5 seed entries plus 12 added make 17, shown 10 per page.
        waitFor("the first page") { rv.adapter!!.itemCount == 10 }
        rv.flingToEnd()
        // Reaching the end loads the remaining 7.
        waitFor("the second page") { rv.adapter!!.itemCount == 17 }
        ledger.click(R.id.tv_balance_details2)
        // The income tab starts again at page one.
        waitFor("the income, first page") { rv.adapter!!.itemCount == 10 }
        assertTrue(ledger.findViewById<TextView>(R.id.tv_balance_details2).isSelected)
        rv.flingToEnd()
        // 12 added incomes plus the seed's incomes make 14, so the second page adds 4 and position
        // 13 is the last row.
        waitFor("the income, second page") { rv.adapter!!.itemCount == 14 }
        assertEquals("已发放", rv.rowText(13, R.id.tv_item_balance_details_state))
        ledger.click(R.id.tv_balance_details4)
        // The withdrawals tab lists the seed's two entries, the rejected one first.
        waitFor("the withdrawals") { rv.adapter!!.itemCount == 2 }
        assertEquals("未通过", rv.rowText(0, R.id.tv_item_balance_details_state))
        assertEquals("已提现", rv.rowText(1, R.id.tv_item_balance_details_state))
        assertEquals("-50.00", rv.rowText(0, R.id.tv_item_balance_details_price))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = ledger.nextStarted()!!
        assertEquals(DetailedDetailsActivity::class.java.name, opened.component!!.className)
        // The row's click passes the entry's id as the mx_id extra.
        assertEquals("4", opened.getStringExtra("mx_id"))

        // putExtras copies the launched intent's extras, so the detail screen gets the same mx_id.
        val detail = start(DetailedDetailsActivity::class.java, Intent().putExtras(opened))
        waitFor("the entry") { detail.text(R.id.tv_detailed_details_price) == "-50.00" }
        assertEquals("银行卡提现", detail.text(R.id.tv_detailed_details_type))
        assertEquals("提现到银行卡", detail.text(R.id.tv_detailed_details_remake))
        assertEquals("未通过", detail.text(R.id.tv_detailed_details_shenhe))
        // The remark row is visible for a rejected entry, showing the reason.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rel_detailed_details_beizhu).visibility)
        assertEquals("银行卡号有误", detail.text(R.id.tv_detailed_details_beizhu))
        assertEquals("2024-05-04 15:20:00", detail.text(R.id.tv_detailed_details_time))
        assertEquals("TX20240504001", detail.text(R.id.tv_detailed_details_diangdanhao))
    }

    @Test
    fun teamListsTheInvitedMembersPaged() {
        // Ten members whose vip_fid is "1", added after the seed members.
        for (i in 10..19) server.store.members.add(Store.Member().apply {
            vip_id = "$i"; vip_tel = "139000000$i"; vip_username = "会员$i"; vip_fid = "1"; vip_addtime = 1700000000
        })
        val team = start(MyTeamActivity::class.java)
        val rv = team.findViewById<RecyclerView>(R.id.rv_my_team)
        // Seed members come first, 10 per page.
        waitFor("the first page") { rv.adapter!!.itemCount == 10 }
        assertEquals("李四", rv.rowText(0, R.id.tv_item_my_team_name))
        assertEquals("加入时间：2021-05-01", rv.rowText(0, R.id.tv_item_my_team_time))
        // Position 0 is a seed member; the figures checked are its order count, trade amount and
        // commission.
        assertEquals("1", rv.rowText(0, R.id.tv_item_my_team_ddsl))
        assertEquals("125.00", rv.rowText(0, R.id.tv_item_my_team_jyje))
        assertEquals("12.50", rv.rowText(0, R.id.tv_item_my_team_fyje))
        rv.flingToEnd()
        // The seed's two members plus ten make 12, so the second page brings 2 and row 11 is the
        // last member added.
        waitFor("the second page") { rv.adapter!!.itemCount == 12 }
        assertEquals("会员19", rv.rowText(11, R.id.tv_item_my_team_name))
        // The empty-list placeholder stays hidden once the list has rows.
        assertEquals(View.GONE, team.findViewById<View>(R.id.rel_my_team_noData).visibility)
    }

    @Test
    fun posterIsSavedToTheAlbumOnceStorageIsAllowed() {
        val poster = start(QrcodeActivity::class.java)
        val pager = poster.findViewById<ViewPager>(R.id.vp_qrcode)
        // The pager is filled only after the server answers, with two posters.
        waitFor("the posters") { pager.adapter?.count == 2 }
        assertEquals("保存到相册", poster.text(R.id.tv_head_right))
        assertEquals(View.VISIBLE, poster.findViewById<View>(R.id.tv_head_right).visibility)
        // Asks to save and confirms with the dialog's negative button, then runs the main looper
        // so the result toast is shown.
        fun save() {
            poster.click(R.id.tv_head_right)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        save()
        // Without the storage permissions, saving is refused with a toast and no file is written.
        assertEquals("保存图片需申请外部存储权限", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        save()
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast())
        val album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Exactly one non-empty .jpg in Pictures shows that only the permitted attempt wrote a
        // file.
        assertEquals(1, album.listFiles()!!.count { it.name.endsWith(".jpg") && it.length() > 0 })
    }
}

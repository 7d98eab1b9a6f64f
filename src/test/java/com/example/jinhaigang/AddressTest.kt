/*
 * Robolectric tests that drive AddressListActivity and AddAddressActivity and check both the
 * screens and server.store.addresses. setUp gives each test a fresh server and a logged-in
 * session. In that session the store holds two addresses: id "1", the default (iszhu 1), and id
 * "2".
 */
package com.example.jinhaigang

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import com.example.jinhaigang.classif.activity.AddAddressActivity
import com.example.jinhaigang.classif.activity.AddressListActivity
import com.example.jinhaigang.model.AddresBean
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
import shopserver.Store

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = TestServer.fresh()
        server.logIn()
    }

    /**
     * Reads the server's store directly, bypassing the screens; returns null when no address has
     * that id.
     */
    private fun stored(id: String): Store.Address? = server.store.addresses.firstOrNull { it.id == id }

    /**
     * setup() runs the activity through create, start and resume. The tests use type "personal"
     * and type "select".
     */
    private fun list(type: String): ActivityController<AddressListActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddressListActivity::class.java).putExtra("type", type)
        return Robolectric.buildActivity(AddressListActivity::class.java, intent).setup()
    }

    private fun AddressListActivity.rows(count: Int): List<View> {
        val rv = findViewById<RecyclerView>(R.id.rv_address_list)
        // Waits for the adapter to hold count items, then measures and lays out the list at 1080
        // wide, because a RecyclerView creates no child views before layout.
        waitFor("$count addresses") { rv.adapter!!.itemCount == count }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun listShowsTheMembersAddresses() {
        val screen = list("personal").get()
        val rows = screen.rows(2)
        assertEquals("张三", rows[0].text(R.id.tv_item_address_list_name))
        assertEquals("13800000001", rows[0].text(R.id.tv_item_address_list_phone))
        assertEquals("江苏省 南京市 玄武区中山路1号", rows[0].text(R.id.tv_item_address_list_address))
        assertEquals("默认地址", rows[0].text(R.id.tv_item_address_list_moren))
        assertTrue(rows[0].findViewById<CheckBox>(R.id.cb_item_address_list).isChecked)
        assertEquals("设为默认地址", rows[1].text(R.id.tv_item_address_list_moren))
        assertFalse(rows[1].findViewById<CheckBox>(R.id.cb_item_address_list).isChecked)
        // In personal mode, tapping a row leaves the screen open.
        rows[1].performClick()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aMemberWithoutAddressesSeesTheEmptyView() {
        // Cleared before the screen starts, so its first load finds nothing.
        server.store.addresses.clear()
        val screen = list("personal").get()
        waitFor("the empty view") { screen.findViewById<View>(R.id.lin_address_list_noData).visibility == View.VISIBLE }
    }

    @Test
    fun selectModeReturnsTheTappedAddress() {
        val screen = list("select").get()
        screen.rows(2)[1].performClick()
        assertTrue(screen.isFinishing)
        // Select mode answers with result code 2 and the tapped address as a parcelable under
        // "key".
        assertEquals(2, shadowOf(screen).resultCode)
        val picked = shadowOf(screen).resultIntent.getParcelableExtra<AddresBean>("key")!!
        assertEquals("2", picked.id)
        assertEquals("李四", picked.name)
        assertEquals("四川省 成都市 武侯区", picked.city)
    }

    @Test
    fun anAddressIsMadeTheDefaultAfterConfirming() {
        val screen = list("personal").get()
        // Counts the dialogs shown so far, to prove the next tap adds none.
        val shown = ShadowDialog.getShownDialogs().size
        screen.rows(2)[0].findViewById<View>(R.id.lin_item_address_list_cb).performClick()
        // Tapping the check area of the row that is already the default opens no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        screen.rows(2)[1].findViewById<View>(R.id.lin_item_address_list_cb).performClick()
        // Here BUTTON_NEGATIVE confirms; in the delete test, BUTTON_NEUTRAL cancels.
        pressLatestDialog(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the new default") { stored("2")!!.iszhu == 1 }
        // Exactly one address stays the default: the old one is reset to 0.
        assertEquals(0, stored("1")!!.iszhu)
        assertEquals("李四", stored("2")!!.name)
        // Rows are looked up afresh each time, because the list rebinds after the change.
        waitFor("the list to show it") { screen.rows(2)[1].findViewById<CheckBox>(R.id.cb_item_address_list).isChecked }
        assertEquals("设为默认地址", screen.rows(2)[0].text(R.id.tv_item_address_list_moren))
    }

    @Test
    fun anAddressIsDeletedAfterConfirming() {
        val screen = list("personal").get()
        screen.rows(2)[0].findViewById<View>(R.id.tv_item_address_del).performClick()
        pressLatestDialog(DialogInterface.BUTTON_NEUTRAL)
        // The cancelled dialog left both addresses in place.
        assertEquals(2, server.store.addresses.size)
        screen.rows(2)[0].findViewById<View>(R.id.tv_item_address_del).performClick()
        pressLatestDialog(DialogInterface.BUTTON_NEGATIVE)
        waitForToast("删除成功")
        assertNull(stored("1"))
        // One row remains, and it now shows the second address.
        assertEquals("李四", screen.rows(1)[0].text(R.id.tv_item_address_list_name))
    }

    @Test
    fun addingFromTheListShowsTheNewAddressOnReturn() {
        val controller = list("personal")
        val screen = controller.get()
        screen.rows(2)
        screen.click(R.id.tv_address_list_add)
        // The list only asks for AddAddressActivity; the test starts that activity itself from the
        // intent the list asked with.
        val asked = screen.nextStarted(AddAddressActivity::class.java)
        assertEquals("add", asked.getStringExtra("type"))
        val add = start(AddAddressActivity::class.java, asked)
        assertEquals("添加新地址", add.text(R.id.tv_head_title))
        add.type(R.id.edt_add_address_name, "王五")
        add.type(R.id.edt_add_address_phone, "13700000007")
        add.click(R.id.tv_add_address_address)
        // Indexes 1, 0 and 1 in the three successive pickers give the region 四川省 成都市 武侯区.
        pickFromLatestDialog(1)
        pickFromLatestDialog(0)
        pickFromLatestDialog(1)
        assertEquals("四川省 成都市 武侯区", add.text(R.id.tv_add_address_address))
        add.type(R.id.edt_add_address_address, "科华北路3号")
        add.findViewById<CheckBox>(R.id.cb_add_address).isChecked = true
        add.click(R.id.tv_add_address)
        waitForToast("添加成功")
        // The add screen closes itself once the server confirms.
        assertTrue(add.isFinishing)
        val added = server.store.addresses.last()
        assertEquals(listOf("王五", "13700000007", "四川省 成都市 武侯区", "科华北路3号"), listOf(added.name, added.tel, added.city, added.cityxx))
        // The new address was checked as the default, so both older ones are 0.
        assertEquals(listOf(0, 0, 1), server.store.addresses.map { it.iszhu })
        // Cycling the list through stop and restart makes it load again on return, which brings in
        // the third row.
        controller.pause().stop().restart().start().resume()
        val rows = screen.rows(3)
        assertEquals("王五", rows[2].text(R.id.tv_item_address_list_name))
        assertEquals("默认地址", rows[2].text(R.id.tv_item_address_list_moren))
    }

    @Test
    fun editingChangesTheAddress() {
        val screen = list("personal").get()
        screen.rows(2)[1].findViewById<View>(R.id.tv_item_address_edit).performClick()
        val asked = screen.nextStarted(AddAddressActivity::class.java)
        assertEquals("edit", asked.getStringExtra("type"))
        val edit = start(AddAddressActivity::class.java, asked)
        assertEquals("编辑地址", edit.text(R.id.tv_head_title))
        assertEquals("李四", edit.text(R.id.edt_add_address_name))
        assertEquals("13900000009", edit.text(R.id.edt_add_address_phone))
        assertEquals("四川省 成都市 武侯区", edit.text(R.id.tv_add_address_address))
        assertEquals("人民南路2号", edit.text(R.id.edt_add_address_address))
        assertFalse(edit.findViewById<CheckBox>(R.id.cb_add_address).isChecked)
        edit.type(R.id.edt_add_address_address, "人民南路20号")
        edit.click(R.id.tv_add_address)
        waitForToast("修改成功")
        assertTrue(edit.isFinishing)
        assertEquals("人民南路20号", stored("2")!!.cityxx)
        // Editing a non-default address leaves the defaults and the count as they were.
        assertEquals(listOf(1, 0), server.store.addresses.map { it.iszhu })
        assertEquals(2, server.store.addresses.size)
    }

    @Test
    fun emptyAddressFieldsAreRefused() {
        val add = start(AddAddressActivity::class.java, Intent().putExtra("type", "add"))
        // Each submit is expected to be refused with a toast naming the first empty field, in the
        // order name, phone, region, then detail.
        fun refused(toast: String) {
            add.click(R.id.tv_add_address)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        refused("请输入收货人姓名")
        add.type(R.id.edt_add_address_name, "王五")
        refused("请输入手机号码")
        add.type(R.id.edt_add_address_phone, "13700000007")
        refused("请选择收货地址")
        add.click(R.id.tv_add_address_address)
        // Taking the first entry in each picker fills the region, which leaves only the detail
        // empty.
        pickFromLatestDialog(0)
        pickFromLatestDialog(0)
        pickFromLatestDialog(0)
        refused("请输入您的详细地址")
        // No refused submit stored anything or closed the screen.
        assertEquals(2, server.store.addresses.size)
        assertFalse(add.isFinishing)
    }
}

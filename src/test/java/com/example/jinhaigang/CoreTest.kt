/*
 * Checks app-wide pieces under Robolectric: the application class and launcher, and the
 * three-level address selector driven by a stub loader. It also covers PieView drawing into a real
 * bitmap, the decimal and date helpers, the keyed RxBus and the paging logic of updateListData.
 * Each test builds what it needs from the Robolectric application, and no state is kept between
 * tests in the class itself.
 */
package com.example.jinhaigang

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alnonor.pieviewlibrary.PieView
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.AddressBean
import com.example.jinhaigang.util.DateUtil
import com.example.jinhaigang.util.DecimalUtil
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.RxBus
import com.example.jinhaigang.util.ui.LoadMoreScrollView
import com.melroto.addressselector.AddressDataLoader
import com.melroto.addressselector.AddressSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsWithTheSplashAsLauncher() {
        // The manifest must install MyApplication, and its static context must be that same
        // instance.
        assertTrue(app is MyApplication)
        assertEquals(app, MyApplication.getAppContext())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals("com.example.jinhaigang.login.SplashActivity", launch.component!!.className)
    }

    private fun item(code: String, name: String) = AddressBean().apply { this.code = code; this.name = name }

    @Test
    fun addressSelectorReportsTheThreePickedLevels() {
        val selector = AddressSelector(app)
        val asked = ArrayList<String>()
        // The stub builds each level from the code picked above it: a city code is the province
        // code plus "01", an area code the city code plus "02". It also records which codes were
        // requested, e.g. 61 → 6101 → 610102.
        selector.dataLoader = object : AddressDataLoader {
            override fun loadProvinces() = selector.setProvinces(listOf(item("61", "陕西省"), item("51", "四川省")))
            override fun loadCities(provinceCode: String) {
                asked += provinceCode
                selector.setCities(listOf(item(provinceCode + "01", "西安市")))
            }
            override fun loadAreas(cityCode: String) {
                asked += cityCode
                selector.setAreas(listOf(item(cityCode + "02", "雁塔区")))
            }
        }
        var result = listOf<String>()
        // The callback receives the province, city and area, each as code then name.
        selector.resultAddressData = { a, b, c, d, e, f -> result = listOf(a, b, c, d, e, f) }
        val list = selector.findViewById<RecyclerView>(R.id.rv_addressSelector)
        // The list is laid out at 500x800 so its children exist; the child at that position is
        // then clicked.
        fun pick(position: Int) {
            list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 500, 800)
            list.getChildAt(position).performClick()
        }
        selector.findViewById<TextView>(R.id.tv_addressSelector_province).performClick()
        pick(0)
        pick(0)
        // No result after picking the province and city; only the third pick reports all three
        // levels.
        assertEquals(listOf<String>(), result)
        pick(0)
        assertEquals(listOf("61", "6101"), asked)
        assertEquals(listOf("61", "陕西省", "6101", "西安市", "610102", "雁塔区"), result)
        assertEquals("雁塔区", selector.findViewById<TextView>(R.id.tv_addressSelector_area).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pieViewDrawsTheValuesItIsGiven() {
        // Draws at 600x600 into an ARGB bitmap; NATIVE graphics mode makes the canvas produce real
        // pixels to read back.
        fun draw(pie: PieView): Bitmap {
            pie.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            pie.layout(0, 0, 600, 600)
            return Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).also { pie.draw(Canvas(it)) }
        }
        val empty = draw(PieView(app))
        // A pie with no data leaves the probed point transparent.
        assertEquals(Color.TRANSPARENT, empty.getPixel(300, 150))
        val pie = PieView(app)
        // Values 1 and 3 split the circle into 90° and 270°.
        pie.setData(intArrayOf(1, 3), arrayOf("a", "b"))
        val drawn = draw(pie)
        // the ring runs through (300,150) at the top and (300,450) at the bottom: slice "a" (90°) ends before the bottom
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(300, 150))
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(300, 450))
        // The points either side of the centre are expected to lie in different slices and so
        // differ in colour.
        assertNotEquals(drawn.getPixel(452, 300), drawn.getPixel(148, 300))
    }

    @Test
    fun decimalUtilRoundsHalfUpAndRefusesNegativeLengths() {
        // Rounds half up: 10/3 = 3.333… → 3.33 and 2/3 = 0.666… → 0.67.
        assertEquals("3.33", DecimalUtil.divide("10", "3", 2))
        assertEquals("0.67", DecimalUtil.divide("2", "3", 2))
        // 1.005 → 1.01 shows the decimal string is rounded as written; as a double it would sit
        // just below 1.005 and could round down.
        assertEquals("1.01", DecimalUtil.multiply("1.005", "1", 2))
        // 0.3 − 0.2 gives exactly 0.10, with two places kept.
        assertEquals("0.10", DecimalUtil.subtract("0.3", "0.2", 2))
        // A negative number of places is refused with IllegalArgumentException.
        val refused = runCatching { DecimalUtil.subtract("1", "1", -1) }.exceptionOrNull()
        assertTrue(refused is IllegalArgumentException)
    }

    @Test
    fun dateUtilSplitsADifferenceIntoParts() {
        val a = "2024-01-01 10:00:00"
        val b = "2024-01-03 12:05:07"
        // The gap is 2 days 2 h 5 min 7 s; each part is the remainder after the larger unit, and
        // an unparseable date gives 0.
        assertEquals(2, DateUtil.getDaysBetween(a, b))
        assertEquals(2, DateUtil.getHoursPart(a, b))
        assertEquals(5, DateUtil.getMinutesPart(a, b))
        assertEquals(7, DateUtil.getSecondsPart(a, b))
        assertEquals(0, DateUtil.getDaysBetween("not a date", b))
    }

    @Test
    fun rxBusDeliversByKeyAndType() {
        val got = ArrayList<Int>()
        // Subscribers get only posts with their key and type: the post to "other" is ignored and
        // nothing arrives after dispose.
        val d = RxBus.getInstance().observe("count", Integer::class.java).subscribe { got += it.toInt() }
        RxBus.getInstance().post("other", 1)
        RxBus.getInstance().post("count", 2)
        d.dispose()
        RxBus.getInstance().post("count", 3)
        assertEquals(listOf(2), got)
        var failed: Throwable? = null
        RxBus.getInstance().observe("count", Integer::class.java).subscribe({}, { failed = it })
        // A value of the wrong type under the subscribed key reaches onError as
        // ClassCastException.
        RxBus.getInstance().post("count", "text")
        assertTrue(failed is ClassCastException)
    }

    /**
     * A minimal string adapter over an existing row layout, enough for counting rows.
     */
    private class Rows : BaseAdapter<String>(R.layout.item_address_selector)

    @Test
    fun updateListDataPagesAndStops() {
        /**
         * Starts refreshing so the test can see the update turn it off.
         */
        val refresh = SwipeRefreshLayout(app).apply { isRefreshing = true }
        val empty = View(app)
        val rows = Rows()
        val all = arrayListOf("stale")
        val more = LoadMoreScrollView(app)
        val listener = object : RefreshLoadListener(refresh, RecyclerView(app)) { override fun loadPage(pageIndex: Int) {} }
        /**
         * Page 1 replaces the stale contents of all.
         */
        app.updateListData(1, refresh, empty, listOf("a", "b"), all, rows, loadMoreView = more, listener = listener)
        assertEquals(listOf("a", "b"), all)
        assertEquals(2, rows.itemCount)
        assertFalse(refresh.isRefreshing)
        /**
         * Later pages append: 2 + 1 = 3 rows.
         */
        app.updateListData(2, refresh, empty, listOf("c"), all, rows, loadMoreView = more, listener = listener)
        assertEquals(3, rows.itemCount)
        /**
         * An empty later page shows 没有更多数据, clears hasMore and leaves the rows as they were.
         */
        app.updateListData(3, refresh, empty, listOf<String>(), all, rows, loadMoreView = more, listener = listener)
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast())
        assertFalse(listener.hasMore)
        assertFalse(more.isNoMore)
        assertEquals(3, rows.itemCount)
        /**
         * An empty first page clears the list, shows the empty view and sets hasMore again.
         */
        app.updateListData(1, refresh, empty, listOf<String>(), all, rows, loadMoreView = more, listener = listener)
        assertTrue(listener.hasMore)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(0, rows.itemCount)
    }
}

/*
 * Provides the shared tools the Robolectric tests use to drive the app against an in-process shop
 * server. TestServer starts one server per sandbox on the port from ApiClient.BASE_URL and resets
 * its store for each test. Because requests answer on an io thread and then on the main looper,
 * waitFor and its callers pump the main looper until a condition holds. The other helpers start
 * activities, fill in and click views by id, lay screens and lists out at a fixed size so their
 * rows exist, create photo files, and run the photo picker or a cart refill.
 */
package com.example.jinhaigang

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.example.jinhaigang.util.http.ApiClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.io.File
import java.net.URL
import java.time.Duration

/** The shop server stand-in, run in the tests' JVM at the address the app's setting names. */
object TestServer {
    /**
     * The server this sandbox started; null before the first fresh() call and after stop().
     */
    private var running: ShopServer? = null

    /**
     * The server with its store back at the seed. Robolectric may run a test class in another sandbox (its own copy of
     * this object), so the server a previous sandbox started is stopped first, through a hook all sandboxes share.
     */
    fun fresh(): ShopServer = (running ?: run {
        (System.getProperties()[STOP] as? Runnable)?.run()
        // Taking the port from the app's base URL means the app's own requests reach this server
        // without any change to the app.
        ShopServer(URL(ApiClient.BASE_URL).port).also { server ->
            running = server
            // System properties are JVM-wide, so a later sandbox's copy of this object can find
            // this hook. The identity check keeps the hook from stopping anything once this copy
            // has stopped or replaced its server.
            System.getProperties()[STOP] = Runnable { if (running === server) stop() }
        }
    }).also { it.store.reset() }

    /**
     * The system-property key under which the current stop hook is kept.
     */
    private const val STOP = "shopserver.stop"

    fun stop() {
        // Clearing running makes the next fresh() build a new server instead of reusing the
        // stopped one.
        running?.stop(); running = null
    }
}

/** Runs the main looper until the condition holds (requests answer on an io thread, then on the main looper). */
fun waitFor(what: String, condition: () -> Boolean) {
    // A ten-second deadline, measured in wall-clock time, for the whole wait.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs what the io thread has posted to the main looper so far; without this, callbacks
        // would never reach the screen.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so a condition met on the last pass still
        // succeeds.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Gives the io thread real time to answer before the next pass.
        Thread.sleep(20)
    }
}

/**
 * The failure message includes the latest toast, so a wrong message shows up in the test output.
 */
fun waitForToast(text: String) = waitFor("toast \"$text\" (latest: ${ShadowToast.getTextOfLatestToast()})") {
    ShadowToast.getTextOfLatestToast() == text
}

/**
 * setClass replaces any component on the given intent, so callers can pass an intent that only
 * carries extras; setup() takes the activity through creation to a resumed, visible state.
 */
fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/**
 * performClick returns false when no click listener is set, and check turns that into a failure
 * naming the view's resource entry.
 */
fun Activity.click(id: Int) = check(findViewById<View>(id).performClick()) { "nothing listens on ${resources.getResourceEntryName(id)}" }

/**
 * Each call takes the next started intent off the shadow's queue, so consecutive calls see
 * consecutive launches.
 */
fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

/**
 * Mode 0 is MODE_PRIVATE, the app's own preferences file of that name.
 */
fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0)

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun View.click(id: Int) = check(findViewById<View>(id).performClick()) { "nothing listens on ${resources.getResourceEntryName(id)}" }

fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Dialog.click(id: Int) = check(findViewById<View>(id).performClick()) { "nothing listens on ${context.resources.getResourceEntryName(id)}" }

/** The screen laid out at a phone's size. */
fun layOut(activity: Activity) {
    val root = activity.window.decorView
    // Exact specs of 720 by 1280 px, so the size does not depend on the layout's own wrap or match
    // rules.
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 720, 1280)
}

/** Lays the list out so that its rows exist, and gives row i. */
fun RecyclerView.row(i: Int): View {
    // A 6000 px tall list lays out many rows at once. Index i counts attached children, so it
    // equals adapter position i only while the list is at its top.
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 6000)
    return getChildAt(i)
}

fun started(from: Activity, cls: Class<*>): Intent {
    // Fails with the expected class name when the activity started nothing.
    val next = from.nextStarted() ?: throw AssertionError("nothing was started; expected ${cls.simpleName}")
    // Compares fully qualified class names; a started intent with no component fails on the !!
    // instead.
    assertEquals(cls.name, next.component!!.className)
    return next
}

/** Lays the screen out and scrolls the scroll view to its end, as a user reaching the bottom. */
fun scrollDown(activity: Activity, id: Int) {
    layOut(activity)
    // 100_000 px lies far beyond any content, which sends the view to its end.
    activity.findViewById<View>(id).scrollTo(0, 100_000)
}

/** Scrolls the list to its end and lets it come to rest, as a user's fling does. */
fun flingToEnd(rv: RecyclerView) {
    // A first tall layout binds rows from the top of the adapter.
    rv.row(0)
    // The list is then laid out only 600 px high, so its content overflows and it has room to
    // scroll.
    rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 720, 600)
    // smoothScrollBy animates over main-looper frames, which is why the wait below advances the
    // clock.
    rv.smoothScrollBy(0, 100_000)
    waitFor("the list at rest") {
        // Each pass moves the looper clock 100 ms ahead so that the scroll animation progresses
        // until the state is idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rv.scrollState == RecyclerView.SCROLL_STATE_IDLE
    }
}

/**
 * Counts the photos made so far in this sandbox, so each new file gets an earlier timestamp.
 */
private var photosMade = 0

/** An image file in the device's Pictures folder, where the photo picker looks; each one older than the last. */
fun photo(name: String, bytes: ByteArray = name.toByteArray()): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)
                .apply { parentFile!!.mkdirs(); writeBytes(bytes); setLastModified(1_700_000_000_000L - 60_000L * photosMade++) }

/**
 * A depth-first, root-first list of the view and every descendant.
 */
fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

fun Activity.views() = views(window.decorView)

/** Runs the picker the screen started, ticks the given photos and presses 完成; the screen gets the result. Answers the picker's count. */
fun pickPhotos(screen: Activity, vararg photos: File): String {
    // Holds both the intent and the request code the screen asked with; it is needed again below
    // to send the result back.
    val asked = shadowOf(screen).nextStartedActivityForResult
    val picker = start(BGAPhotoPickerActivity::class.java, asked.intent)
    val list = picker.views().filterIsInstance<ListView>().single()
    for (file in photos) {
        // Matches an adapter item to the file's absolute path; first throws when the picker does
        // not list that file.
        val i = (0 until list.count).first { list.adapter.getItem(it) == file.absolutePath }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }
    // Reads the picker's counter before 完成 closes the picker.
    val counter = picker.views().filterIsInstance<TextView>().first { it.text.startsWith("已选") }.text.toString()
    picker.views().filterIsInstance<Button>().single { it.text == "完成" }.performClick()
    // Hands the picker's result code and intent to the screen's onActivityResult, matched to its
    // request by the original intent.
    shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    return counter
}

/**
 * A cart page in edit mode with one row left: deletes it, then adds the first recommended product back, as a user
 * does; checks that the page is back in checkout mode, with its total shown.
 */
fun emptyAndRefill(page: View, latestDialog: () -> Dialog) {
    // The rows list is kept so the wait at the end can count its items after the refill.
    val rows = page.findViewById<RecyclerView>(R.id.rv_cart)
    rows.row(0).click(R.id.cb_item_cart)
    page.click(R.id.tv_cart_buy)
    // latestDialog is called after each step so it returns the dialog that step just opened;
    // button2 is the dialog's negative button.
    latestDialog().findViewById<View>(android.R.id.button2).performClick()
    waitFor("the empty cart") { page.findViewById<View>(R.id.lin_cart_noData).visibility == View.VISIBLE }
    // The recommendation list appears on the empty page; its first row's cart icon opens the
    // product dialog.
    page.findViewById<RecyclerView>(R.id.rv_cart_product).row(0).click(R.id.img_item_cart_product_gwc)
    val dialog = latestDialog()
    // Picks the first option in the dialog before adding to the cart.
    dialog.findViewById<RecyclerView>(R.id.rv_dialog_product_details).row(0).performClick()
    dialog.click(R.id.tv_dialog_product_details_gwc)
    // Waits for both the single row and the visible bottom bar, since the labels checked next
    // belong to that bar.
    waitFor("the added row") { rows.adapter!!.itemCount == 1 && page.findViewById<View>(R.id.lin_cart_bottom).visibility == View.VISIBLE }
    assertEquals(listOf("编辑", "结算"), listOf(page.text(R.id.tv_cart_del), page.text(R.id.tv_cart_buy)))
    assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_cart_allPrice).visibility)
}

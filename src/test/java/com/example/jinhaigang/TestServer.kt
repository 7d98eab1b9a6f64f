package com.example.jinhaigang

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.jinhaigang.util.http.ApiClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.net.URL

/** The shop server stand-in, run in the tests' JVM at the address the app's setting names. */
object TestServer {
    private var running: ShopServer? = null

    /**
     * The server with its store back at the seed. Robolectric may run a test class in another sandbox (its own copy of
     * this object), so the server a previous sandbox started is stopped first, through a hook all sandboxes share.
     */
    fun fresh(): ShopServer = (running ?: run {
        (System.getProperties()[STOP] as? Runnable)?.run()
        ShopServer(URL(ApiClient.BASE_URL).port).also { server ->
            running = server
            System.getProperties()[STOP] = Runnable { if (running === server) stop() }
        }
    }).also { it.store.reset() }

    private const val STOP = "shopserver.stop"

    fun stop() {
        running?.stop(); running = null
    }
}

/** Runs the main looper until the condition holds (requests answer on an io thread, then on the main looper). */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun waitForToast(text: String) = waitFor("toast \"$text\" (latest: ${ShadowToast.getTextOfLatestToast()})") {
    ShadowToast.getTextOfLatestToast() == text
}

fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.click(id: Int) = check(findViewById<View>(id).performClick()) { "nothing listens on ${resources.getResourceEntryName(id)}" }

fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0)

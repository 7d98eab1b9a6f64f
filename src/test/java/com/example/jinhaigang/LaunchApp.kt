/*
 * Starts the app as a device would and reports the first real screen it reaches. The test grants
 * the splash's permissions and sends the network broadcast. It then starts the manifest's launcher
 * activity, idles the main looper past its timer and starts whatever activity that one asked for.
 * Next it polls until every visible list on the screen has rows, prints the visible texts and
 * draws the window into target/screen.png. The server from TestServer is stopped whether or not
 * this succeeds, and main runs the class through JUnitCore so it can be launched outside the test
 * phase.
 */
package com.example.jinhaigang

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/** "Starts the app": the shop server stand-in, then the manifest's launcher activity under Robolectric, followed to
 *  the screen it leads to; prints that screen's texts and saves a PNG.
 *  mvn -q test-compile exec:java@launch   (the name doesn't end in Test, so `mvn test` leaves it out) */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        TestServer.fresh()
        try {
            val app = RuntimeEnvironment.getApplication()
            // what a device gives the splash: the permissions it asks for, and the network state broadcast
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            @Suppress("DEPRECATION")
            app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // The component of this intent decides which class start builds; !! ends the run if
            // the package declares no launcher activity.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity: Activity = start(intent)
            println("Launcher: ${activity.javaClass.name}")
            // the splash leaves after its 2 s timer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // Only the first activity the launcher started is followed; if it started none, the
            // launcher itself is the screen reported.
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) activity = start(next)
            // the screen's first answer from the server
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end && !loaded(activity.window.decorView)) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            // One more idle applies the layout and adapter changes queued by the last answer
            // before anything is read or drawn.
            ShadowLooper.idleMainLooper()
            val root = activity.window.decorView
            println("Screen: ${activity.javaClass.name}")
            texts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.absolutePath}")
        } finally {
            TestServer.stop()
        }
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // window is attached before the looper is idled.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Every list on the screen has rows. */
    private fun loaded(v: View): Boolean = when (v) {
        is RecyclerView -> !v.isShown || !v.getGlobalVisibleRect(Rect()) || (v.adapter?.itemCount ?: 0) > 0
        is ViewGroup -> (0 until v.childCount).all { loaded(v.getChildAt(it)) }
        else -> true
    }

    /**
     * Texts are collected depth-first in child order; a hidden view drops its whole subtree, and
     * only TextViews (buttons and edit fields included) with non-blank text and some on-screen
     * area are kept.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() && v.getGlobalVisibleRect(Rect()) -> listOf(v.text.toString())
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // With this off, Robolectric instruments the Android jars itself instead of loading
            // preinstrumented ones.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore().run(LaunchApp::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // The exit code is 0 only when the test passed, so a build step that runs main fails
            // along with it.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

package de.brarifen.app

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import de.brarifen.HostSurface
import de.brarifen.ShadowGoogleApi
import de.brarifen.ShadowLocationServices
import de.brarifen.ShadowMaps
import de.brarifen.ShadowStreetViewUtils
import de.brarifen.screenTexts
import de.brarifen.startProviders
import de.brarifen.server.LocalServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric the way a device would: the manifest's application and launcher
 * activity, the services the app starts run as Android runs them, real time passing. Steps on the
 * command line, each followed by the texts on the screen and a PNG in target/start/:
 *   tap:TEXT   drawer:TITLE   menu:TITLE   back   wait:SECONDS   location:LAT,LON
 *   push:key=value;key=value (a push message with that data; its notification is tapped)
 *   maptap:LAT,LON   maplongpress:LAT,LON   marker:TITLE   infowindow:TITLE (on the map stand-in, ShadowMaps)
 * Play services is not on the host: the device's location and push delivery are handed in here.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        LocalServer.start() // the servers the app calls (stubs/server), beside the app
        System.setProperty("start.steps", args.joinToString("\n"))
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        LocalServer.stop()
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowLocationServices::class, ShadowGoogleApi::class, ShadowMaps::class, ShadowStreetViewUtils::class],
    instrumentedPackages = ["com.google.android.gms.location"])
class Session {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var controller: ActivityController<out Activity>
    private val activity get() = controller.get()
    private var shot = 0

    @Test
    fun run() {
        startProviders(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        streetViewAtPlaces()
        settle(3.0)
        show("start")
        for (step in System.getProperty("start.steps").orEmpty().lines().filter { it.isNotBlank() }) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> tap(arg)
                "drawer" -> {
                    val nav = activity.findViewById<NavigationView>(resId("nav_view"))
                    val item = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title.toString() == arg }
                    nav.menu.performIdentifierAction(item.itemId, 0)
                    activity.findViewById<DrawerLayout>(resId("drawer_layout"))?.closeDrawer(Gravity.START)
                }
                "menu" -> {
                    val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(resId("toolbar"))
                    val item = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.first { it.title.toString() == arg }
                    activity.onOptionsItemSelected(item)
                }
                "back" -> @Suppress("DEPRECATION") activity.onBackPressed()
                "wait" -> settle(arg.toDouble())
                "location" -> arg.split(",").let { ShadowLocationServices.at(it[0].toDouble(), it[1].toDouble()) }
                "push" -> push(arg)
                "maptap" -> map().click(latLng(arg))
                "maplongpress" -> map().longClick(latLng(arg))
                "marker" -> map(arg).clickMarker(arg)
                "infowindow" -> map(arg).clickInfoWindow(arg)
                else -> println("unknown step: $step")
            }
            settle(2.0)
            show(step)
            showMaps()
        }
    }

    /** The map on screen with a marker [title] (without one: the last made), for the map steps. */
    private fun map(title: String? = null) = ShadowMaps.shown().firstOrNull { onScreen(it) && (title == null || it.marker(title) != null) } ?: error("no map shows ${title ?: ""}")

    private fun latLng(arg: String) = arg.split(",").let { LatLng(it[0].toDouble(), it[1].toDouble()) }

    /** The maps' markers, circles and camera, and the Street View panoramas' positions, on screen. */
    private fun showMaps() = (ShadowMaps.shown() + ShadowMaps.panoramas.filter { it.view.isShown }).filter(::onScreen).forEach { println(it) }

    /** Whether the map or panorama is in the front activity (or its dialog), not in one behind it. */
    private fun onScreen(host: HostSurface) = generateSequence(host.view.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }

    /** Street View has a panorama at each place that the local server serves. */
    private fun streetViewAtPlaces() = JsonParser.parseString(File("stubs/server/data/places.json").readText()).asJsonArray
        .map { it.asJsonObject }.forEach { ShadowStreetViewUtils.panoramas += LatLng(it["latitude"].asDouble, it["longitude"].asDouble) }

    private fun resId(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** Clicks the view or Compose node that shows [text]. */
    private fun tap(text: String) {
        val nodes = compose.onAllNodesWithText(text)
        if (nodes.fetchSemanticsNodes().isNotEmpty()) {
            nodes[0].performClick()
            return
        }
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var view = find(activity.window.decorView) ?: error("nothing shows \"$text\"")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Hands a push message to the app's messaging service, then taps the notification it shows. */
    private fun push(data: String) {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val before = notifications.allNotifications.toSet()
        val values = data.split(";").filter { it.contains("=") }.associate { it.substringBefore("=") to it.substringAfter("=") }
        val serviceInfo = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).first()
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(serviceInfo.serviceInfo.name) as Class<Service>).create().get()
        service.javaClass.getMethod("onMessageReceived", RemoteMessage::class.java)
            .invoke(service, RemoteMessage.Builder("device").setData(values).build())
        settle(1.0)
        val notification = notifications.allNotifications.lastOrNull { it !in before && it.contentIntent != null } ?: return
        notification.contentIntent.send()
        openStartedActivities()
    }

    /** Lets [seconds] of real time pass with the main looper running, and runs what the app started. */
    private fun settle(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            Snapshot.sendApplyNotifications() // Compose sees the state the app's background work set
            compose.mainClock.advanceTimeBy(16) // Compose's frames, on the test clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            runStartedServices()
            openStartedActivities()
            answerPermissionRequests()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    private var answered: Any? = null

    /** The user allows what the app asks for in Android's permission dialog. */
    private fun answerPermissionRequests() {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val name = intent.component?.className ?: continue
            if (!name.startsWith("de.brarifen")) continue
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().startCommand(0, 1)
        }
    }

    /** An activity of the app that was started (e.g. by a notification) comes to the front. */
    private fun openStartedActivities() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return
            val name = intent.component?.className
            if (name == null || !name.startsWith("de.brarifen")) {
                println("(outside the app: $intent)")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        }
    }

    private fun show(step: String) {
        println("== $step")
        println("SCREEN: " + screenTexts(activity))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start").mkdirs()
        FileOutputStream("target/start/step-${shot++}.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

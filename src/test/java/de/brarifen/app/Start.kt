/*
 * Runs the app under Robolectric as one JUnit session and replays scripted user steps on it,
 * printing what the screen and device show after each step and saving a picture of it. `main` puts
 * the steps into a system property, and `Session.run` reads them back and dispatches each verb.
 * After every step, `settle` lets time pass while draining the app's started services, activities,
 * messages and permission requests, and `show` prints and draws the result. State is shared across
 * steps: `controller` is whichever activity is in front, `messages` collects snackbars and toasts
 * until the next print, and `services` keeps each started service alive. The media and speech
 * hooks are installed before the launcher activity is built, so players and engines created while
 * it starts are already recorded.
 */
package de.brarifen.app

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.media3.extractor.MpegAudioUtil
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import java.nio.ByteBuffer
import java.util.Locale
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.util.DataSource
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import de.brarifen.ShadowBillingClient
import com.google.gson.JsonParser
import de.brarifen.HostSurface
import de.brarifen.ShadowGoogleApi
import de.brarifen.ShadowLocationServices
import de.brarifen.ShadowMaps
import de.brarifen.ShadowMicrophone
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
 *   tap:TEXT (a text field: focuses it)   hold:TEXT[,SECONDS]   drawer:TITLE   menu:TITLE   back   wait:SECONDS   location:LAT,LON
 *   push:key=value;key=value (a push message with that data; its notification is tapped)
 *   type:TEXT (into the focused or first empty text field)   scroll:TEXT (until TEXT shows)
 *   maptap:LAT,LON   maplongpress:LAT,LON   marker:TITLE   infowindow:TITLE (on the map stand-in, ShadowMaps)
 * Play services is not on the host: the device's location and push delivery are handed in here.
 * Printed beside the screen's texts: DIALOG: the texts of each dialog showing (the top one is drawn over the
 * picture and tapped first), WEB: each web view's URL, PLAYING: what the media player plays, SPOKEN: what
 * text-to-speech says, SNACKBAR: and TOAST: each message that appeared during the step, and the text extras of
 * intents that leave the app.
 */
object Start {
    /**
     * The local server is started before the session and stopped after it, so every call the app
     * makes during the steps finds it running. The process exits with 0 only when the session had
     * no failure.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        LocalServer.start() // the servers the app calls (stubs/server), beside the app
        // JUnitCore builds `Session` itself and cannot hand it arguments, so the steps go through
        // a system property. They are joined with newlines and split again by `run`, so no step
        // can contain a line break.
        System.setProperty("start.steps", args.joinToString("\n"))
        // Runs the class under its own `@RunWith` runner, so the Robolectric sandbox, the shadows
        // and the Compose rule apply.
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        LocalServer.stop()
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * One run of the app. The qualifiers give a 360×640 dp screen at xhdpi (two pixels per dp), so the
 * decor view and every PNG are 720×1280 pixels. NATIVE graphics makes `draw` paint real pixels.
 * The listed packages are instrumented so the shadows can take the place of those classes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowLocationServices::class, ShadowGoogleApi::class, ShadowBillingClient::class, ShadowMaps::class, ShadowStreetViewUtils::class, ShadowMicrophone::class],
    instrumentedPackages = ["com.google.android.gms.location", "com.android.billingclient.api.BillingClient\$Builder"])
class Session {
    /**
     * An empty rule launches no activity of its own. It finds the Compose hierarchies of the
     * activities built here, and `settle` drives its clock.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Replaced whenever the app starts one of its own activities, so `activity` and every step
     * always act on the newest one.
     */
    private lateinit var controller: ActivityController<out Activity>
    private val activity get() = controller.get()
    /**
     * Numbers the pictures: `step-0.png` is the start screen, and step n of the command line is
     * `step-n.png`.
     */
    private var shot = 0

    @Test
    fun run() {
        // Providers and device hooks come before the activity is built, because the activity may
        // use them while it is created.
        startProviders(app)
        device()
        // The launcher activity from the manifest. The `!!` ends the run at once if the app has
        // none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        streetViewAtPlaces()
        settle(3.0)
        show("start")
        // A missing property gives no steps, so only the start screen is printed. Blank lines are
        // dropped.
        for (step in System.getProperty("start.steps").orEmpty().lines().filter { it.isNotBlank() }) {
            // Splits at the first colon only, so an argument may itself contain colons. For
            // example, "wait:2.5" gives ("wait", "2.5"), and "back" gives ("back", "").
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            // For hold, the part after the last comma counts as seconds only if it parses as a
            // number. "hold:OK,3" holds "OK" for 3 s, "hold:OK" holds it for 1 s, and "hold:Yes,
            // please" holds the whole text "Yes, please" for 1 s.
            when (verb) {
                "tap" -> tap(arg)
                "hold" -> arg.substringAfterLast(",", "").toDoubleOrNull().let { hold(if (it == null) arg else arg.substringBeforeLast(","), it ?: 1.0) }
                "type" -> type(arg)
                "scroll" -> scroll(arg)
                "drawer" -> {
                    // A missing view or title ends the run with an exception, which `main` prints
                    // before exiting with 1.
                    val nav = activity.findViewById<NavigationView>(resId("nav_view"))
                    // The title must match exactly, and the first match is taken.
                    val item = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title.toString() == arg }
                    // Runs the item's action as a tap on it does. Flags 0 means no special
                    // handling.
                    nav.menu.performIdentifierAction(item.itemId, 0)
                    // The drawer is closed afterwards, so the picture shows the screen the item
                    // opened. The safe call skips layouts that have no drawer.
                    activity.findViewById<DrawerLayout>(resId("drawer_layout"))?.closeDrawer(Gravity.START)
                }
                "menu" -> {
                    val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(resId("toolbar"))
                    val item = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.first { it.title.toString() == arg }
                    // Delivered straight to the activity, as the action bar does for a tapped
                    // item.
                    activity.onOptionsItemSelected(item)
                }
                "back" -> back()
                "wait" -> settle(arg.toDouble())
                "location" -> arg.split(",").let { ShadowLocationServices.at(it[0].toDouble(), it[1].toDouble()) }
                "push" -> push(arg)
                "maptap" -> map().click(latLng(arg))
                "maplongpress" -> map().longClick(latLng(arg))
                "marker" -> map(arg).clickMarker(arg)
                "infowindow" -> map(arg).clickInfoWindow(arg)
                else -> println("unknown step: $step")
            }
            // Every step is followed by two seconds of running time, so its effects land before
            // they are printed.
            settle(2.0)
            show(step)
            printNewNotifications()
            showMaps()
        }
    }

    /**
     * Notifications already printed. `add` returns false for one seen before, so each is printed
     * only once across the whole run.
     */
    private val notificationsShown = mutableSetOf<Notification>()

    /** Prints each notification that the app has posted since the last step. */
    private fun printNewNotifications() {
        // Reads the title and text extras. A notification without them prints "null".
        for (n in shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.filter { notificationsShown.add(it) })
            println("NOTIFICATION: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} — ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
    }

    /** The map on screen with a marker [title] (without one: the last made), for the map steps. */
    private fun map(title: String? = null) = ShadowMaps.shown().firstOrNull { onScreen(it) && (title == null || it.marker(title) != null) } ?: error("no map shows ${title ?: ""}")

    /**
     * "52.52,13.40" gives LatLng(52.52, 13.40). Parts after the second comma are ignored.
     */
    private fun latLng(arg: String) = arg.split(",").let { LatLng(it[0].toDouble(), it[1].toDouble()) }

    /** The maps' markers, circles and camera, and the Street View panoramas' positions, on screen. */
    private fun showMaps() = (ShadowMaps.shown() + ShadowMaps.panoramas.filter { it.view.isShown }).filter(::onScreen).forEach { println(it) }

    /** Whether the map or panorama is in the front activity (or its dialog), not in one behind it. */
    private fun onScreen(host: HostSurface) = generateSequence(host.view.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }

    /** Street View has a panorama at each place that the local server serves. */
    private fun streetViewAtPlaces() = JsonParser.parseString(File("stubs/server/data/places.json").readText()).asJsonArray
        .map { it.asJsonObject }.forEach { ShadowStreetViewUtils.panoramas += LatLng(it["latitude"].asDouble, it["longitude"].asDouble) }

    /**
     * Looks up an id by its resource name. An unknown name gives 0, which matches no view.
     */
    private fun resId(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** Clicks the view or Compose node that shows [text] or has it as its content description, in the top dialog first, scrolled into view; a text field gets the focus, its cursor at the end. */
    private fun tap(text: String) {
        // `find` returns both the window and the target. Here only the target matters: either a
        // Compose node or a view.
        when (val target = find(text).second) {
            is SemanticsNodeInteraction -> target.performClick()
            is EditText -> { target.requestFocus(); target.setSelection(target.text.length) }
            else -> {
                var view = target as View
                // Climbs from the view that shows the text to its nearest clickable ancestor, such
                // as a list row around a label. If no ancestor is clickable, the click ends on the
                // window's root.
                while (!view.isClickable && view.parent is View) view = view.parent as View
                view.performClick()
            }
        }
    }

    /** Touches the view or Compose node that shows [text] for [seconds] as a finger does: down, time passing, up. */
    private fun hold(text: String, seconds: Double) {
        // The window root is kept so the touch enters through `dispatchTouchEvent` and passes down
        // the hierarchy as a real finger's would.
        val (root, target) = find(text)
        // A Compose node is touched at the center of its bounds in window coordinates, the same
        // coordinate space the root dispatches in.
        val at = if (target is SemanticsNodeInteraction) target.fetchSemanticsNode().boundsInWindow.center.let { PointF(it.x, it.y) } else {
            val view = target as View
            // Scrolled into view first, so the location read next is where the view is now.
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            // For a view whose top-left is at (40, 300) in the window, 200 wide and 48 high, the
            // touch lands at (140, 324).
            val corner = IntArray(2).also(view::getLocationInWindow)
            PointF(corner[0] + view.width / 2f, corner[1] + view.height / 2f)
        }
        // Both events share this down time, as events of one gesture do.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) = root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.x, at.y, 0))
        touch(MotionEvent.ACTION_DOWN)
        // Time passes with the finger down, so long-press timeouts and held-button repeats fire
        // during it.
        settle(seconds)
        touch(MotionEvent.ACTION_UP)
    }

    /** The window, and the Compose node (scrolled into view) or else the view that shows [text] in it, top dialog first. */
    private fun find(text: String): Pair<View, Any> {
        // The top dialog's window is searched first, so a text in a dialog wins over the same text
        // behind it.
        for (root in roots()) {
            composeNodes(root) { shows(text).matches(it) }.firstOrNull()?.let {
                // `performScrollTo` throws for a node outside any scroll container, and that
                // failure is ignored.
                runCatching { it.performScrollTo() } // below the fold, a user scrolls to it first
                return root to it
            }
            views(root).firstOrNull { shows(text, it) }?.let { return root to it }
        }
        // Ends the run when no window shows the text.
        error("nothing shows \"$text\"")
    }

    /** Hands a push message to the app's messaging service, then taps the notification it shows. */
    private fun push(data: String) {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Taken before the message arrives, so the notification it causes can be told apart from
        // older ones.
        val before = notifications.allNotifications.toSet()
        // "title=Hi;url=a=b" gives {title=Hi, url=a=b}. Only the first '=' splits a pair, parts
        // without '=' are dropped, and a repeated key keeps its last value.
        val values = data.split(";").filter { it.contains("=") }.associate { it.substringBefore("=") to it.substringAfter("=") }
        // The app's own messaging service, found by its intent filter. `first()` ends the run if
        // the app declares none.
        val serviceInfo = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).first()
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(serviceInfo.serviceInfo.name) as Class<Service>).create().get()
        // The class is only known at runtime, so `onMessageReceived` is looked up and called by
        // reflection.
        service.javaClass.getMethod("onMessageReceived", RemoteMessage::class.java)
            .invoke(service, RemoteMessage.Builder("device").setData(values).build())
        // One second gives the service time to post its notification.
        settle(1.0)
        // Takes the newest new notification that has a tap action. If there is none, nothing is
        // tapped.
        val notification = notifications.allNotifications.lastOrNull { it !in before && it.contentIntent != null } ?: return
        // Sending the intent queues the activity it starts, and the next line brings it to the
        // front.
        notification.contentIntent.send()
        openStartedActivities()
    }

    /** Lets [seconds] of real time pass with the main looper running, and runs what the app started. */
    private fun settle(seconds: Double) {
        // Measured in wall-clock time. The do-while makes at least one pass even for zero seconds.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            Snapshot.sendApplyNotifications() // Compose sees the state the app's background work set
            compose.mainClock.advanceTimeBy(16) // Compose's frames, on the test clock
            // Runs the main-looper work that falls due in the next 16 ms. Each pass moves this
            // clock and Compose's by 16 ms however long the pass really took.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // The queues are drained in every pass, so a service or activity started by work in
            // this pass runs before the next frame.
            runStartedServices()
            catchMessages()
            deviceFrame()
            openStartedActivities()
            answerPermissionRequests()
            // The sleep gives the app's background threads and the local server real time to
            // answer.
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * The permission request last answered, compared by identity.
     */
    private var answered: Any? = null

    /** The user allows what the app asks for in Android's permission dialog. */
    private fun answerPermissionRequests() {
        // The shadow keeps returning its last request, so without this check the same request
        // would be granted again on every pass.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        // Permissions are granted first, so a permission check made inside the callback succeeds.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /**
     * Drains every start request. Intents with no component, or for classes outside the app's
     * package, are dropped. The first start of a class builds and creates it, and later starts
     * send a new command to that same instance. Start ids count across all services: 1, 2, 3 and
     * so on.
     */
    private fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val name = intent.component?.className ?: continue
            if (!name.startsWith("de.brarifen")) continue
            @Suppress("UNCHECKED_CAST") // a running service gets the command, as on a device
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }.withIntent(intent).startCommand(0, ++starts)
        }
    }

    /** An activity of the app that was started (e.g. by a notification) comes to the front. */
    private fun openStartedActivities() {
        // Intents for other apps are only printed. Each activity of the app is built, set up, and
        // becomes `controller`, so when several are started in one pass the last one ends up in
        // front.
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return
            val name = intent.component?.className
            if (name == null || !name.startsWith("de.brarifen")) {
                println("(outside the app: $intent${textExtras(intent)})")
                continue
            }
            // The previous activity stays built behind the new one. `onScreen` and `shownDialogs`
            // use this to ignore its maps and dialogs.
            @Suppress("UNCHECKED_CAST")
            controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        }
    }

    /**
     * Prints the step's header, the screen's texts and what the device did, then saves the picture
     * under the next number.
     */
    private fun show(step: String) {
        println("== $step")
        println("SCREEN: " + screenTexts(activity))
        printDevice()
        File("target/start").mkdirs()
        // PNG is lossless, so the quality argument has no effect.
        FileOutputStream("target/start/step-${shot++}.png").use { picture().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The window as the display shows it: the activity's, with the top dialog over it. */
    private fun picture(): Bitmap {
        // The decor view's laid-out size sets the picture's size.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The dialog is drawn onto the same bitmap after the activity, so it lies over it.
        drawDialog(Canvas(bitmap))
        return bitmap
    }

    /**
     * Filled by `catchMessages` during `settle` and emptied by `printDevice`, so each message is
     * printed with the step in which it appeared.
     */
    private val messages = mutableListOf<String>()
    /**
     * Snackbar text views already recorded, so a snackbar that stays over several passes is
     * reported once.
     */
    private val snackbars = mutableSetOf<View>()
    /**
     * How many entries of the shadow's toast list have already been turned into messages.
     */
    private var toasts = 0

    /** Each snackbar and toast as it appears: a long snackbar is gone before the step ends. */
    private fun catchMessages() {
        // Material's snackbar text view, found in the visible windows. `add` is true only for a
        // view not seen before.
        roots().flatMap { views(it) }.filter { it.id == com.google.android.material.R.id.snackbar_text && snackbars.add(it) }
            .forEach { messages += "SNACKBAR: " + (it as TextView).text }
        val shown = shadowOf(app).shownToasts
        // The toast's text is read from a private field of its shadow. Only toasts past the count
        // already taken are added.
        shown.drop(toasts).forEach { messages += "TOAST: " + ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(Shadow.extract(it)) }
        toasts = shown.size
    }

    /**
     * One controller per service class name, for as long as that service runs.
     */
    private val services = mutableMapOf<String, ServiceController<Service>>()
    private var starts = 0
    private val speech = mutableMapOf<TextToSpeech, Int>() // each engine, and how many of its texts were printed
    private val players = mutableListOf<MediaPlayer>()
    /**
     * Filled when a player asks for a source's length, so PLAYING can name the file or URL.
     */
    private val sources = mutableMapOf<DataSource, String>()
    /**
     * Wall-clock time of the last frame drawn by `deviceFrame`.
     */
    private var drawn = 0L

    /** The device: the app installed just now, a player knows each source's length from its file, speech engines speak the app's languages. */
    private fun device() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis() // installed just now
        // Every player the app creates is recorded, so `printDevice` can report the ones playing.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            sources[source] = path
            // The length is computed from the MP3's frames, with no preparation delay.
            ShadowMediaPlayer.MediaInfo(mp3Millis(path), 0)
        }
        // These locales report as available, so the app's language checks pass. `KOREA` is the
        // Korean locale for Korea.
        listOf(Locale.getDefault(), Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH, Locale.KOREA).forEach(ShadowTextToSpeech::addLanguageAvailability)
    }

    /** The length of an MP3 (a URL or a file) in milliseconds: the sum of its frames' lengths. */
    private fun mp3Millis(path: String): Int {
        val bytes = (if (path.startsWith("http")) URL(path).openStream() else File(path.removePrefix("file://")).inputStream()).use { it.readBytes() }
        val frame = MpegAudioUtil.Header()
        var at = 0
        var micros = 0L
        // Stops once fewer than four bytes are left, which is the size of a frame header.
        while (at + 4 <= bytes.size) {
            // Reads four bytes big-endian as a possible header. Bytes that start no valid header
            // are skipped one at a time.
            if (!frame.setForHeaderData(ByteBuffer.wrap(bytes, at, 4).int)) { at++; continue }
            at += frame.frameSize
            // An MPEG-1 Layer III frame at 44100 Hz has 1152 samples, so it lasts 1152 × 1,000,000
            // / 44100 = 26,122 µs. A thousand such frames give 26,122 ms. Summing whole
            // microseconds per frame keeps the truncation under 1 µs per frame.
            micros += frame.samplesPerFrame * 1_000_000L / frame.sampleRate
        }
        return (micros / 1000).toInt()
    }

    /** What a device does while time passes: engines finish starting, stopped services end, the display draws a frame. */
    private fun deviceFrame() {
        // Only the most recent engine is checked. A new engine is recorded with nothing printed
        // yet and told once that it started successfully.
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.takeIf { it !in speech }?.let {
            speech[it] = 0
            shadowOf(it).onInitListener?.onInit(TextToSpeech.SUCCESS)
        }
        // Drains the stop requests. Each named service that is running is destroyed and forgotten,
        // so its next start creates it anew.
        generateSequence { shadowOf(app).nextStoppedService }.forEach { services.remove(it.component?.className)?.destroy() }
        // Services that stopped themselves are destroyed and removed in the same pass.
        services.entries.removeAll { (_, service) -> shadowOf(service.get()).isStoppedBySelf.also { if (it) service.destroy() } }
        val root = activity.window.decorView
        // Draws at most every 150 ms, and never before the window is laid out, because a bitmap
        // cannot have a zero size.
        if (System.currentTimeMillis() - drawn < 150 || root.width == 0 || root.height == 0) return
        drawn = System.currentTimeMillis()
        picture() // Coil learns an image's size when it is drawn
    }

    private fun printDevice() {
        messages.forEach(::println)
        messages.clear()
        // One line per dialog showing over the front activity.
        shownDialogs().forEach { println("DIALOG: " + screenTexts(it.window!!.decorView)) }
        // Only web views in visible windows are printed, with the URL each last loaded.
        roots().flatMap { root -> views(root).filterIsInstance<WebView>() }.forEach { println("WEB: " + shadowOf(it).lastLoadedUrl) }
        // Players in the STARTED state, with their source, current position and length in
        // milliseconds.
        players.filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED }
            .forEach { println("PLAYING: ${sources[shadowOf(it).dataSource]} at ${it.currentPosition} of ${it.duration} ms") }
        for ((engine, printed) in speech) {
            // The spoken list only grows, so dropping the count already printed leaves just this
            // step's texts. The count is then updated.
            shadowOf(engine).spokenTextList.drop(printed).forEach { println("SPOKEN: $it") }
            speech[engine] = shadowOf(engine).spokenTextList.size
        }
    }

    /** The text extras of an intent that leaves the app (share text, mail addresses, subject, a chooser's intent). */
    private fun textExtras(intent: Intent): String = intent.extras?.keySet().orEmpty().joinToString("") { key ->
        @Suppress("DEPRECATION")
        when (val value = intent.extras!!.get(key)) {
            is CharSequence -> " $key=$value"
            is Array<*> -> " $key=${value.toList()}"
            is Intent -> " $key=($value${textExtras(value)})"
            else -> ""
        }
    }

    /** Back goes to the top dialog first, as on a device (a cancelable one closes), else to the activity. */
    @Suppress("DEPRECATION")
    private fun back() {
        // The last shown dialog is the top one.
        val dialog = shownDialogs().lastOrNull()
        if (dialog != null) dialog.onBackPressed() else activity.onBackPressed()
    }

    /** The dialogs showing over the activity in front (those of an activity behind it are hidden with it). */
    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } === activity
    }

    /** The windows the user sees, top first: the top dialog's, then the activity's. */
    private fun roots() = listOfNotNull(shownDialogs().lastOrNull()?.window?.decorView, activity.window.decorView)

    /** The shown views under [root], parents first. */
    private fun views(root: View): Sequence<View> = sequence {
        // `isShown` is false when the view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!root.isShown) return@sequence
        yield(root)
        // Depth first, each parent before its children in child order.
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** The Compose nodes under [root] that [match] accepts, to act on through the test rule. */
    private fun composeNodes(root: View, merged: Boolean = true, match: (SemanticsNode) -> Boolean) =
        views(root).filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(merged).filter(match) }
            .map { act(it, merged) }

    /**
     * Looks the node up again through the rule by its semantics id, so the rule's actions and
     * waits apply to it. A merged node is sought in the merged tree and an unmerged one in the
     * unmerged tree.
     */
    private fun act(node: SemanticsNode, merged: Boolean = true) = compose.onAllNodes(SemanticsMatcher("node ${node.id}") { it.id == node.id }, useUnmergedTree = !merged)[0]

    /**
     * Matches a node whose text or content description equals the text.
     */
    private fun shows(text: String) = hasText(text) or hasContentDescription(text)

    /**
     * An empty text field is matched by its hint. The comparison is exact, and a content
     * description matches too.
     */
    private fun shows(text: String, view: View) = (view is TextView && (view.text.ifEmpty { view.hint ?: "" }).toString() == text) || view.contentDescription?.toString() == text

    /** Enters [text] as the keyboard would: into the focused text field, else into the first empty one, top dialog first. */
    private fun type(text: String) {
        // A node that accepts SetText is an editable field.
        val field = { node: SemanticsNode -> SemanticsActions.SetText in node.config }
        // First pass: the focused field, top window first, with views before Compose.
        for (root in roots()) {
            (root.findFocus() as? EditText)?.let { it.text.insert(it.selectionEnd.coerceAtLeast(0), text); return }
            // The unmerged tree is used so the field's own node, carrying its own focus flag, is
            // found.
            composeNodes(root, false) { field(it) && it.config.getOrNull(SemanticsProperties.Focused) == true }.firstOrNull()?.let { it.performTextInput(text); return }
        }
        // Second pass: the first empty field. A view field gets the focus, so a later "type"
        // continues in it.
        for (root in roots()) {
            (views(root).firstOrNull { it is EditText && it.text.isEmpty() } as EditText?)?.let { it.requestFocus(); it.append(text); return }
            // A field with no editable text, or an empty one, counts as empty.
            composeNodes(root, false) { field(it) && it.config.getOrNull(SemanticsProperties.EditableText).isNullOrEmpty() }.firstOrNull()?.let { it.performTextInput(text); return }
        }
        error("no text field to type \"$text\" into")
    }

    /** Scrolls the list or screen that holds [text] until it shows: Compose scroll containers, scroll views, recycler views. */
    private fun scroll(text: String) {
        // Compose scroll containers are tried first. `performScrollToNode` throws when the text is
        // not in that container, and the next one is then tried.
        for (root in roots()) {
            for (list in composeNodes(root) { SemanticsActions.ScrollBy in it.config }) if (runCatching { list.performScrollToNode(shows(text)) }.isSuccess) {
                // that scrolls the container closest to TEXT; each container around it then shows the one inside
                val target = composeNodes(root) { shows(text).matches(it) }.first().fetchSemanticsNode()
                // Walks outward from the text through every scrollable ancestor. A failure in one
                // is ignored.
                generateSequence(target.parent) { it.parent }.filter { SemanticsActions.ScrollBy in it.config }.forEach { runCatching { act(it).performScrollTo() } }
                return
            }
            // The window root covers text inside scroll views. Each recycler view is then paged,
            // since rows it has not yet bound are not in the hierarchy.
            for (list in listOf(root) + views(root).filterIsInstance<RecyclerView>()) {
                do {
                    // Asks the scrolling parents to bring the whole view into sight, at once and
                    // without animation.
                    views(list).firstOrNull { shows(text, it) }?.let { it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true); return }
                    val more = list is RecyclerView && list.canScrollVertically(1)
                    // Pages by half a height, for example 500 px for a list 1000 px high, so no
                    // row is passed over unseen.
                    if (more) list.scrollBy(0, list.height / 2)
                    // Lets the recycler view bind and lay out its new rows before the next search.
                    shadowOf(Looper.getMainLooper()).idle()
                } while (more)
            }
        }
        // Ends the run when no window has the text, even after every list has been paged to its
        // end.
        error("nothing to scroll to shows \"$text\"")
    }

    /** Draws the top dialog's window over [canvas] where the window manager puts it, dimming what is behind. */
    private fun drawDialog(canvas: Canvas) {
        // With no dialog showing, the activity's picture stays as it is.
        val window = shownDialogs().lastOrNull()?.window ?: return
        val decor = window.decorView
        // The dim's alpha is dimAmount × 255. For example, 0.6 gives alpha 153 of black over the
        // whole picture.
        if (window.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((window.attributes.dimAmount * 255).toInt(), 0, 0, 0))
        val at = Rect()
        // Places the dialog's size on the canvas by its gravity, using center when none is set. A
        // 600×400 dialog on a 720×1280 canvas lands at (60, 440).
        Gravity.apply(window.attributes.gravity.takeIf { it != 0 } ?: Gravity.CENTER, decor.width, decor.height, Rect(0, 0, canvas.width, canvas.height), at)
        // The translation is undone after drawing, so it does not carry over to later drawing on
        // this canvas.
        canvas.save()
        canvas.translate(at.left.toFloat(), at.top.toFloat())
        decor.draw(canvas)
        canvas.restore()
    }
}


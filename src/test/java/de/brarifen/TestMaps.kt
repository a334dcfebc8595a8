/*
 * Waits through the Compose rule for a map that ShadowMaps reports as shown, then reads its
 * markers' titles.
 */
package de.brarifen

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.Shadows.shadowOf

/** Lets the app's callbacks reach the main thread and Compose draw them, until [value] gives a result. */
fun <T> ComposeTestRule.awaitShown(value: () -> T?): T {
    // Each poll idles the main looper so posted callbacks run. value is called once more after the
    // wait, so it must keep returning its result.
    waitUntil(WAIT_LIMIT_MS) { shadowOf(Looper.getMainLooper()).idle(); value() != null }
    return value()!!
}

/** The map on screen that shows a marker [title] (without one: the last made) on the map stand-in, ShadowMaps. */
fun ComposeTestRule.shownMap(title: String? = null): HostMap = awaitShown { ShadowMaps.shown().firstOrNull { title == null || it.marker(title) != null } }

/** The titles of the map's markers, in the order they were added. */
fun HostMap.titles() = markers.map { it["Title"] as String? }

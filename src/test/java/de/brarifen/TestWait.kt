/*
 * Polls through the Compose rule until a node with the given text exists. Each check first idles
 * the main looper so posted work has landed.
 */
package de.brarifen

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf

/** Lets the app's callbacks reach the main thread and Compose draw them, until [text] shows. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(WAIT_LIMIT_MS) {
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

package de.brarifen

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/** Observes the LiveData until it holds a value that [ok] accepts (the main looper runs meanwhile). */
fun <T> LiveData<T>.await(ok: (T) -> Boolean = { true }): T {
    var value: T? = null
    observeForever { value = it }
    return awaitMain { value?.takeIf(ok) }
}

/** Lets the app's callbacks reach the main thread and Compose draw them, until [text] shows. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(30_000) {
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

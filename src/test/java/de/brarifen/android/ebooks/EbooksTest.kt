/*
 * Registers a PDF viewer, marks one e-book as bought, runs the Ebooks module's init and opens the
 * screen that its drawer entry names. The owned book is expected to be labelled Purchased and the
 * other one Buy. Tapping the other book opens the checkout dialog, and tapping the owned one
 * queues a download with basic authentication.
 */
package de.brarifen.android.ebooks

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import de.brarifen.RecordingCallback
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.base.dialogs.BuyPackageDialog
import de.brarifen.app.App
import de.brarifen.awaitMain
import de.brarifen.screenTexts
import de.brarifen.startMainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EbooksTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun drawerEntryListsTheBooksAndATapOpensTheOwnedOneAndOffersTheOther() {
        val app = ApplicationProvider.getApplicationContext<App>()
        app.dataManager.userPurchased("ebook_iceland")
        // a PDF viewer is installed
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(File(app.getExternalFilesDir(null), "test.pdf")), "application/pdf"), ResolveInfo())

        // RecordingCallback collects what init reports, and exactly one success is expected.
        val callback = RecordingCallback()
        Ebooks().init(app, callback)
        val entry = callback.successes.single()!!
        assertEquals(R.id.nav_ebooks to R.string.ebooks, entry.id to entry.title)
        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, entry.fragment!!.getDeclaredConstructor().newInstance() as Fragment, false)
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Fernwehmacher").fetchSemanticsNodes().isNotEmpty() }
        // Each title is followed directly by its label, with the owned book first.
        assertEquals(listOf("Iceland travel guide", "Purchased", "Fernwehmacher", "Buy"),
            screenTexts(activity).filter { it in setOf("Iceland travel guide", "Fernwehmacher", "Purchased", "Buy") })

        compose.onNodeWithText("Fernwehmacher").performClick()
        // The dialog shows up only after the click is processed, so it is awaited, and it is
        // dismissed before the owned book is tapped.
        val checkout = awaitMain { ShadowDialog.getLatestDialog() as? BuyPackageDialog }
        assertTrue(checkout.isShowing)
        checkout.dismiss()

        compose.onNodeWithText("Iceland travel guide").performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Waits until the shadow DownloadManager has recorded a request.
        val request = shadowOf(awaitMain { if (downloads.requestCount > 0) downloads.getRequest(0) else null })
        assertEquals(app.getString(R.string.ebook_url), request.uri.toString())
        // NO_WRAP leaves out the line break that Base64 would otherwise append, so the expected
        // header can be compared exactly.
        val auth = "Basic " + Base64.encodeToString("ebooks:ebooks".toByteArray(), Base64.NO_WRAP)
        // Exactly one Authorization header must be present.
        assertEquals(auth, request.requestHeaders.single { it.first == "Authorization" }.second)
    }
}

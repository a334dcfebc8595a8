/*
 * Tests the Lundi question-and-answer screen on the main activity, which each test instance starts
 * as a field and @After destroys. openLundi goes through the module's init and drawer entry to
 * show LundiFragment. backend answers the request for others' questions with a fixed body and
 * every other request with the next queued response. answerShown polls until LundiQnAFragment
 * shows an answer. Typed questions, recorded ones, failures, too-short recordings and the limit on
 * free questions are each covered.
 */
package de.brarifen.android.lundi

import android.Manifest
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import de.brarifen.RecordingCallback
import de.brarifen.android.lundi.fragments.LundiFragment
import de.brarifen.android.lundi.fragments.LundiQnAFragment
import de.brarifen.android.lundi.managers.LundiDataManager
import de.brarifen.app.App
import de.brarifen.awaitMain
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class LundiTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val controller = startMainActivity()
    private val activity = controller.get()

    /** Leaving the app ends the screens, and with them Lundi's speech engine. */
    @After
    fun leave() {
        controller.destroy()
    }

    /** Opens Lundi from its drawer entry. */
    private fun openLundi(): View {
        val callback = RecordingCallback()
        Lundi().init(app, callback)
        // single fails unless init reported success exactly once. The entry's id and title are
        // checked before its fragment class is built with the no-argument constructor.
        val entry = callback.successes.single()!!
        assertEquals(R.id.nav_lundi to R.string.lundi, entry.id to entry.title)
        val fragment = entry.fragment!!.getDeclaredConstructor().newInstance() as LundiFragment
        activity.switchContent(R.id.contentMain, fragment, false)
        // The view exists only after the fragment transaction has run, so awaitMain waits for it.
        return awaitMain { fragment.view }
    }

    /** The backend: [questions] for the others' questions that the screen asks for when it opens, [answers] in turn for the questions asked, whichever comes first. */
    private fun backend(questions: String, vararg answers: MockResponse) = startBackend().apply {
        // Queued answers are taken in order and safely across threads. Once none are left,
        // requests get 404.
        val next = ConcurrentLinkedQueue(answers.toList())
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/api/lundi/questions/")) MockResponse().setBody(questions) else next.poll() ?: MockResponse().setResponseCode(404)
        }
    }

    /**
     * Gives null when no speech engine has been created yet.
     */
    private fun spoken() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText }

    /** The Q&A screen, once it shows an answer: question and answer. */
    private fun answerShown(): Pair<String, String> = awaitMain {
        (activity.supportFragmentManager.findFragmentById(R.id.contentMain) as? LundiQnAFragment)?.view?.let { view ->
            (view.findViewById<TextView>(R.id.question).text.toString() to view.findViewById<TextView>(R.id.answer).text.toString())
                .takeIf { it.second.isNotEmpty() }
        }
    }

    private fun ask(screen: View, question: String) {
        screen.findViewById<EditText>(R.id.editTextQuestion).setText(question)
        screen.findViewById<View>(R.id.buttonTxt).performClick()
    }

    @Test
    fun greetsListsOthersQuestionsAndAnswersATypedQuestionThatCanBeReadAloud() {
        backend("""["How cold is the sea?"]""", MockResponse().setBody("""{"text":"How cold is the sea?","answer":"About 10 degrees."}""")).use { server ->
            val screen = openLundi()
            // the device's speech engine has English and reports ready
            ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
            // The init listener is called by hand with SUCCESS, after which the screen speaks its
            // first-open welcome.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
            assertEquals(app.getString(R.string.welcome_text_first_open), spoken())
            val others = screen.findViewById<RecyclerView>(R.id.rvWhatOthersAsked)
            // Tapping the first of the others' questions fills the question that buttonTxt then
            // sends.
            awaitMain { others.findViewHolderForAdapterPosition(0) }.itemView.performClick()
            assertEquals("/api/lundi/questions/en", server.takeRequest().path)

            screen.findViewById<View>(R.id.buttonTxt).performClick()
            assertEquals("How cold is the sea?" to "About 10 degrees.", answerShown())
            val request = server.takeRequest()
            assertEquals("/api/lundi/chat", request.path)
            // The chat request carries the question and the app's user id as JSON, and the answer
            // is stored afterwards.
            assertEquals("""{"question":"How cold is the sea?","user":"${app.dataManager.userID}"}""", request.body.readUtf8())
            assertEquals(listOf("How cold is the sea?"), runBlocking { LundiDataManager(app).getAllQnAs() }.map { it.question })

            activity.findViewById<View>(R.id.buttonSpeak).performClick()
            assertEquals("About 10 degrees.", spoken())
        }
    }

    @Test
    fun aRecordedQuestionIsUploadedAndAnswered() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        backend("[]", MockResponse().setBody("""{"text":"Is the lagoon open?","answer":"Yes, daily."}""")).use { server ->
            val button = openLundi().findViewById<View>(R.id.imageButtonLundi)
            // ACTION_DOWN at time 0 starts the recording, and ACTION_UP at 600 ms stops it. 600 ms
            // is long enough, whereas the 100 ms press in the next test is too short.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            assertEquals(app.getString(R.string.recording), activity.findViewById<TextView>(R.id.tvStatus).text)
            File(app.cacheDir, "lundi_audio_file.mp3").writeBytes(ByteArray(5000)) // what the microphone took in
            button.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0f, 0f, 0))

            assertEquals("Is the lagoon open?" to "Yes, daily.", answerShown())
            // Two requests arrive, the GET for others' questions and the upload POST, in either
            // order, so the upload is picked by method.
            val upload = List(2) { server.takeRequest() }.single { it.method == "POST" }
            assertEquals("/api/lundi/transcription", upload.path)
            val body = upload.body.readUtf8()
            // The multipart body names the field "file" with the cached file's name and includes
            // the user id.
            assertTrue(body.contains("name=\"file\"; filename=\"lundi_audio_file.mp3\"") && body.contains(app.dataManager.userID))
        }
    }

    @Test
    fun aFailedOrTooShortQuestionStoresNothingAndLeavesTheButtonsUsable() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        backend("[]", MockResponse().setResponseCode(500)).use { server ->
            val screen = openLundi()
            ask(screen, "Where is Hekla?")
            // The two requests are the questions list and the chat call, which is answered with
            // 500.
            awaitMain { server.requestCount.takeIf { it == 2 } }
            awaitMain { screen.findViewById<View>(R.id.progressBar).takeIf { it.visibility == View.GONE } }
            assertEquals("", screen.findViewById<EditText>(R.id.editTextQuestion).text.toString())
            assertTrue(screen.findViewById<View>(R.id.buttonTxt).hasOnClickListeners())

            val button = screen.findViewById<View>(R.id.imageButtonLundi)
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0f, 0f, 0))
            assertEquals(app.getString(R.string.too_short_notification), screen.findViewById<TextView>(R.id.tvStatus).text)
            // The pause gives a rejected recording time to be uploaded, and the count staying at 2
            // shows it was not.
            Thread.sleep(200)
            assertEquals(2, server.requestCount)
            assertTrue(runBlocking { LundiDataManager(app).getAllQnAs() }.isEmpty())
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.contentMain) is LundiFragment)
        }
    }

    @Test
    fun usedUpFreeQuestionsStartTheWaitThatPremiumSkips() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val lundiData = LundiDataManager(app)
        // With 25 questions counted, one more is still answered. After it, the reopened screen
        // reports no credits and its send button has no listener.
        repeat(25) { lundiData.incrementRequestNum() }
        backend("[]", MockResponse().setBody("""{"text":"Last free one?","answer":"Yes."}""")).use {
            ask(openLundi(), "Last free one?")
            answerShown()
            val screen = openLundi()
            assertEquals(app.getString(R.string.no_credits_left), screen.findViewById<TextView>(R.id.tvStatus).text)
            assertTrue(!screen.findViewById<View>(R.id.buttonTxt).hasOnClickListeners())
        }
        // Once a purchase is recorded, the same count no longer blocks, so the reopened screen's
        // send button has its listener again.
        app.dataManager.userPurchased("hoppipolla")
        backend("[]").use {
            val screen = openLundi()
            assertTrue(screen.findViewById<View>(R.id.buttonTxt).hasOnClickListeners())
        }
    }
}

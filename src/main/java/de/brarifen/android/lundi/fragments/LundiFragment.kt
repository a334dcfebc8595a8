/*
 * Lets the user ask questions, either by holding a button to record audio or by typing text, and
 * sends each question to a backend through BackendManager. Each answer is stored through the view
 * model, and then a LundiQnAFragment is opened to show it. Both buttons are enabled or greyed out
 * according to three things: whether LundiDataManager reports that the wait is over, whether
 * microphone permission is granted, and whether the progress bar is visible. The progress bar is
 * the shared busy flag. A text-to-speech greeting and two observed lists (past Q&As and suggested
 * questions) are set up when the view is created. The binding is cleared in onDestroyView, so the
 * later callbacks check _binding before touching views.
 */
package de.brarifen.android.lundi.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.lundi.R
import de.brarifen.android.lundi.api.BackendManager
import de.brarifen.android.lundi.databinding.FragmentLundiBinding
import de.brarifen.android.lundi.managers.LundiDataManager
import de.brarifen.android.lundi.model.LundiQnA
import de.brarifen.android.lundi.playback.AudioRecorder
import de.brarifen.android.lundi.playback.TtsPlayer
import java.io.File
import java.io.IOException
import java.util.Locale

class LundiFragment : BaseLocationAwareFragment() {

    /**
     * Sets the action bar title and screen name and marks the Lundi navigation item as selected
     * before calling the superclass.
     */
    override fun onResume() {
        setActionBarTitle(getString(R.string.lundi))
        setScreenName("Lundi")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_lundi)
        super.onResume()
    }

    /**
     * Assigned in onCreateView before inflateView runs, because populateRv and populateRvQuestions
     * read it while the view is being built.
     */
    private lateinit var viewModel: LundiViewModel
    /**
     * Created on first use with the activity's application, so the first access must happen while
     * the fragment is attached; otherwise requireActivity throws.
     */
    private val lundiDataManager: LundiDataManager by lazy {
        LundiDataManager(requireActivity().application)
    }

    /**
     * Non-null only between inflateView and onDestroyView; asynchronous callbacks test this field
     * directly instead of using binding.
     */
    private var _binding: FragmentLundiBinding? = null
    /**
     * Set in onCreateView; onDestroy checks isInitialized so that shutdown is only called when a
     * player was obtained.
     */
    private lateinit var ttsPlayer: TtsPlayer

    /**
     * Throws a NullPointerException outside the view's lifetime, so code that may run after
     * onDestroyView must guard on _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Built lazily on the first press of the record button, which is the first ACTION_DOWN that
     * reaches the touch listener.
     */
    private val audioRecorder: AudioRecorder by lazy {
        AudioRecorder(requireActivity())
    }

    /**
     * The order matters: the view model must exist before inflateView observes its data. The
     * permission request and the TTS setup are both started before the view is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[LundiViewModel::class.java]
        viewModel.init(requireActivity().application as BaseApp)
        checkAndRequestPermissions()

        // Initialize TTS and start playing welcome message
        ttsPlayer = TtsPlayer.getInstance(requireActivity(), ::ttsInitCallback)

        return inflateView(inflater, container)
    }

    /**
     * Picks one of three texts. First open with the wait over plays the long welcome, a later open
     * with the wait over plays the short welcome, and any open with the wait still running plays
     * the please-wait text. Nothing is spoken if TTS failed to initialize.
     */
    private fun ttsInitCallback(isInitialized: Boolean) {
        if (isInitialized) {
            var isFirstOpen = lundiDataManager.isFirstOpen()
            if (isFirstOpen) {
                if (lundiDataManager.isWaitStartOver()) {
                    val textForFirstTime = getString(R.string.welcome_text_first_open)
                    ttsPlayer.speakOut(textForFirstTime)
                } else {
                    val cooldownText = getString(R.string.please_wait_a_few_minutes)
                    ttsPlayer.speakOut(cooldownText)
                }
            } else {
                if (lundiDataManager.isWaitStartOver()) {
                    val textForFurtherTimes = getString(R.string.welcome_text_short)
                    ttsPlayer.speakOut(textForFurtherTimes)
                } else {
                    val cooldownText = getString(R.string.please_wait_a_few_minutes)
                    ttsPlayer.speakOut(cooldownText)
                }
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO only when it is not yet granted. The result is not handled here; the
     * button state is re-checked on each press and when the greyed-out button is tapped.
     */
    private fun checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.i(
                "MonaLisaApp",
                "Not enough permissions to access microphone, asking user to grant permission"
            )
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.RECORD_AUDIO),
                634785765
            )
        }
    }

    /**
     * Fills both lists and then sets the button state. The permission check runs last, so a
     * missing microphone permission replaces the no-credits or enabled state with the permission
     * message.
     */
    private fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        _binding = FragmentLundiBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Set up and populate QnA RecyclerView
        binding.rvYourPreviousQuestions.layoutManager = LinearLayoutManager(context)
        populateRv(binding.rvYourPreviousQuestions)

        binding.rvWhatOthersAsked.layoutManager = LinearLayoutManager(context)
        populateRvQuestions(binding.rvWhatOthersAsked)

        if (lundiDataManager.isWaitStartOver()) {
            enableLundiButton()
            enableTxtButton()
        } else {
            val cooldownText = getString(R.string.no_credits_left)
            disableLundiButton(cooldownText)
            disableTxtButton()
        }
        checkPermissionAndDisableButton()

        return root
    }

    /**
     * The observer is tied to viewLifecycleOwner. The first non-null list creates the adapter,
     * whose click opens LundiQnAFragment with the item's id under the key "ID". Later lists update
     * the existing adapter and resize the view.
     */
    private fun populateRv(rv: LundiRecyclerView) {
        viewModel.getAllQnAs().observe(viewLifecycleOwner) { qnas ->
            qnas?.let {
                if (rv.adapter == null) {
                    rv.adapter = LundiQnAAdapter(qnas) { item ->
                        // Pass new fragment to open on item click
                        val newFragment = LundiQnAFragment()
                        val bundle = Bundle()
                        bundle.putInt("ID", item.id)
                        newFragment.arguments = bundle
                        switchContent(R.id.contentMain, newFragment)
                        Log.i("MonaLisaApp", "Q: ${item.question} A: ${item.answer}")
                    }
                } else {
                    val adapter = (rv.adapter as LundiQnAAdapter)
                    adapter.updateData(qnas)
                    rv.updateHeightOnDataChange()  // Notify RecyclerView to adjust height
                }
            } ?: run {
                // Data is null, log or handle error
                Log.d("MonaLisaApp", "data for lundi q&a list is null")
            }
        }
    }

    /**
     * Wraps each suggested question string as a LundiQnA with an empty answer so that the same
     * adapter type can show it.
     */
    private fun populateRvQuestions(rv: LundiRecyclerView) {
        viewModel.questions.observe(viewLifecycleOwner) { questions ->
            val qnas = ArrayList<LundiQnA>()
            for (question in questions) {
                qnas.add(LundiQnA(question = question, answer = ""))
            }
            questions?.let {
                if (rv.adapter == null) {
                    // Tapping a suggestion only fills the text field; the question is sent only
                    // when the text button is pressed.
                    rv.adapter = LundiQnAAdapter(qnas) { item ->
                        // Put the selected question into the text field
                        binding.editTextQuestion.setText(item.question)
                    }
                } else {
                    val adapter = (rv.adapter as LundiQnAAdapter)
                    adapter.updateData(qnas)
                    rv.updateHeightOnDataChange()  // Notify RecyclerView to adjust height
                }
            } ?: run {
                // Data is null, log or handle error
                Log.d("MonaLisaApp", "data for lundi q&a list is null")
            }
        }

        // The observer is registered before the fetch so that the result reaches it. The
        // two-letter code is the start of the locale string, for example "de_DE" gives "de".
        val locale: Locale = resources.configuration.locales[0]
        val twoLetterCodeOfLocale = locale.toString().substring(0, 2)
        viewModel.fetchQuestions(twoLetterCodeOfLocale)
    }

    /**
     * An empty field only hides the keyboard. Otherwise both buttons are disabled and the progress
     * bar is shown before sending. Both the success and the error callback re-enable the buttons
     * and then hand over to the display method.
     */
    private fun enableTxtButton() {
        if (_binding == null) return
        // Set up the button to send the entered text to backend for answer
        binding.buttonTxt.setOnClickListener {
            hideKeyboard(binding.editTextQuestion)

            if (binding.editTextQuestion.text.toString().isEmpty()) {
                // No text entered, don't change anything
            } else {
                disableTxtButton()
                disableLundiButton(getString(R.string.recording_stopped_processing))

                // Try obtaining the uuid that was set on app start to use for backend call
                val uuid = (activity?.application as? BaseApp)?.getDataManager()?.getUserID() ?: ""

                val backendManager = BackendManager(getString(R.string.backend_base_url))
                binding.progressBar.visibility = View.VISIBLE
                backendManager.sendChatGptRequest(binding.editTextQuestion.text.toString(), uuid, {
                    response: Map<String, String> ->
                    enableLundiButton()
                    enableTxtButton()
                    displayResponse(response)
                }, {
                    e: IOException ->
                    enableLundiButton()
                    enableTxtButton()
                    displayError(e)
                })
            }
        }
    }

    /**
     * Removes the click handler only; the button looks unchanged, so taps are silently ignored.
     */
    private fun disableTxtButton() {
        binding.buttonTxt.setOnClickListener(null)
    }

    // Helper function to check and set the button's state
    @SuppressLint("ClickableViewAccessibility")
    @Suppress("KotlinConstantConditions")
    private fun enableLundiButton() {
        // Installs a hold-to-record touch listener unless a request is in flight. mLastAudioFile
        // is captured by the listener, which lets ACTION_UP find the file that ACTION_DOWN
        // started.
        if (_binding == null) return
        // Don't enable button while a request is in progress
        if (binding.progressBar.visibility != View.VISIBLE) {
            // Record audio while the button is held down
            var mLastAudioFile: File? = null
            binding.imageButtonLundi.setOnTouchListener{ view: View, event: MotionEvent ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Re-checks permission on each press. If permission was revoked,
                        // disableLundiButton replaces this touch listener for later presses.
                        checkPermissionAndDisableButton()
                        // Every recording reuses the same file in the cache directory, so each new
                        // press overwrites the previous audio.
                        val audioFile = File(context?.cacheDir, "lundi_audio_file.mp3")
                        audioRecorder.start(audioFile)
                        binding.tvStatus.text = getString(R.string.recording)
                        mLastAudioFile = audioFile
                        view.isPressed = true
                    }
                    MotionEvent.ACTION_UP -> {
                        // Add delay, otherwise we might cut off before the first word was spoken
                        Thread.sleep(500)
                        // Recording stops only after the 500 ms pause above, so speech at the end
                        // of the press is kept.
                        audioRecorder.stop()

                        // Send the mLastAudioFile to the backend when recording is done
                        // (if file length is > 4kb, otherwise assume it didn't work and
                        // drop the request due to empty file / recording not working for unknown reasons)
                        if (mLastAudioFile!!.length() <= 0x1000) {
                            // 0x1000 is 4096 bytes. A 3000-byte recording shows the too-short
                            // text, sends nothing and leaves the button enabled; a 5000-byte
                            // recording is submitted.
                            binding.tvStatus.text = getString(R.string.too_short_notification)
                            Log.w("MonaLisaApp", "Recording too short, not submitting")
                        } else {
                            // The button is disabled first. Making the progress bar visible then
                            // stops enableLundiButton from re-arming the button until a response
                            // or an error hides the bar.
                            disableLundiButton(getString(R.string.recording_stopped_processing))

                            // Try obtaining the uuid that was set on app start to use for backend call
                            val uuid = (activity?.application as? BaseApp)?.getDataManager()?.getUserID() ?: ""
                            val backendManager = BackendManager(getString(R.string.backend_base_url))
                            binding.progressBar.visibility = View.VISIBLE
                            // Unlike the text path, these callbacks do not re-enable the buttons
                            // directly; displayError does it after hiding the progress bar, and
                            // displayResponse navigates away.
                            backendManager.sendAudioTranscriptionRequest(mLastAudioFile!!, uuid,
                                { response: Map<String, String> -> displayResponse(response) },
                                { e: IOException -> displayError(e) }
                            )
                        }
                        view.isPressed = false
                    }
                    // A cancelled gesture stops the recorder without checking or sending the file.
                    MotionEvent.ACTION_CANCEL -> {
                        audioRecorder.stop()
                        view.isPressed = false
                    }
                    else -> return@setOnTouchListener false
                }
                // Returning true consumes the down, up and cancel events; other actions fall
                // through as unhandled.
                true
            }
            // Removes the grayscale filter applied by greyOut.
            binding.imageButtonLundi.colorFilter = null
        }
    }

    /**
     * The view updates are posted to the main looper, so the callback can arrive on any thread.
     * The post is skipped if the view was destroyed in the meantime, but the error is still logged
     * immediately.
     */
    private fun displayError(e: IOException) {
        Handler(Looper.getMainLooper()).post {
            if (_binding == null) return@post
            binding.editTextQuestion.text.clear()
            binding.progressBar.visibility = View.GONE
            enableLundiButton()
        }

        Log.e("MonaLisaApp", "Problem with lundi text request", e)
    }

    /**
     * Expects the keys "text" and "answer"; the !! operators throw if either is missing. The
     * progress bar and text field are cleared through _binding because the view may already be
     * gone.
     */
    private fun displayResponse(response: Map<String, String>) {
        _binding?.progressBar?.visibility = View.GONE
        _binding?.editTextQuestion?.text?.clear()

        val question = response["text"]!!
        val answer = response["answer"]!!

        // Count the question; once the free questions are used up, the wait starts
        lundiDataManager.incrementRequestNum()
        // Each answer counts as one request. Once no free requests are left, the wait is started,
        // and isWaitStartOver then decides whether the buttons are enabled.
        if (!lundiDataManager.freeRequestsLeft()) lundiDataManager.setWaitStart()

        // Add google analytics
        (activity as? BaseActivity)?.gaTrackEvent("Lundi", "QuestionAnswered", "Q: ${response["text"]} A: ${response["answer"]}")

        // Store the question and answer, then show it: the Q&A screen reads the last stored one
        viewModel.insertQnA(question, answer) {
            // Runs as the insert callback, so the stored Q&A already exists when the detail screen
            // opens.
            val newFragment = LundiQnAFragment()
            val bundle = Bundle()
            bundle.putInt("ID", -1)  // Passing id only makes sense when opening already existing Q&A
            newFragment.arguments = bundle
            switchContent(R.id.contentMain, newFragment)
        }
    }

    /**
     * Sets the status text, removes the recording listener and greys out the button. A tap is then
     * handled by message text: the permission message re-checks permission, otherwise an elapsed
     * wait re-enables the button, otherwise the message is shown as a toast.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun disableLundiButton(msg: String) {
        binding.tvStatus.text = msg

        // Be sure to disable ongoing touch listener, PLUS show a toast to inform the user what was happening
        binding.imageButtonLundi.setOnTouchListener(null)
        binding.imageButtonLundi.setOnClickListener {
            if (msg == getString(R.string.we_need_permission_to_record_audio_to_ask_lundi)) {
                // Re-enable only if the permission has been granted meanwhile
                checkPermissionAndEnableButton()
            } else if (lundiDataManager.isWaitStartOver()) {
                enableLundiButton()
            } else {
                val toast = Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT)
                toast.show()
            }
        }
        greyOut(binding.imageButtonLundi)
    }

    /**
     * Sets saturation to zero for a grayscale look; enableLundiButton undoes this by clearing the
     * filter.
     */
    private fun greyOut(v: ImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        val cf = ColorMatrixColorFilter(matrix)
        v.colorFilter = cf
    }

    /**
     * Only disables the button; the matching method checkPermissionAndEnableButton handles the
     * case where permission is granted.
     */
    private fun checkPermissionAndDisableButton() {

        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val msg = getString(R.string.we_need_permission_to_record_audio_to_ask_lundi)
            disableLundiButton(msg)
        }
    }

    /**
     * Called from the greyed-out button's tap handler; if permission is still missing, nothing
     * changes.
     */
    private fun checkPermissionAndEnableButton() {
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            enableLundiButton()
        }
    }

    /**
     * Uses the field's window token, so the field must be attached to a window for the keyboard to
     * close.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shuts down the TTS player only if onCreateView ran and obtained one.
     */
    override fun onDestroy() {
        if (::ttsPlayer.isInitialized) {
            ttsPlayer.shutdown()
        }
        super.onDestroy()
    }

    /**
     * Clears the binding after the superclass call, so later network or TTS callbacks see null and
     * skip their view updates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

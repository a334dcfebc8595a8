package de.brarifen.android.lundi.fragments

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.lundi.R
import de.brarifen.android.lundi.databinding.FragmentLundiQnABinding
import de.brarifen.android.lundi.model.LundiQnA
import de.brarifen.android.lundi.playback.TtsPlayer

class LundiQnAFragment : BaseLocationAwareFragment() {
    private var _binding: FragmentLundiQnABinding? = null
    private lateinit var viewModel: LundiQnAViewModel
    private lateinit var ttsPlayer: TtsPlayer

    /**
     * Only valid between inflateView and the view's destruction; access outside that throws.
     */
    private val binding get() = _binding!!

    override fun onResume() {
        // set the title of the toolbar
        setActionBarTitle(getString(R.string.lundi))
        setScreenName("Lundi")
        // set the selected item in the drawer. We need the activity for that
        val activity = requireActivity()
        (activity as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_lundi)
        // The title and drawer selection are set before super.onResume so they are in place when
        // the base fragment resumes.
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(LundiQnAViewModel::class.java)
        // The cast requires the hosting application to be a BaseApp.
        viewModel.init(requireActivity().application as BaseApp)

        // initialize tts controller
        val activity = requireActivity()
        // The init result is ignored; clickSpeakButton relies on isSpeaking and stop regardless.
        ttsPlayer = TtsPlayer.getInstance(activity) { success -> }

        // inflate the correct layout
        return inflateView(inflater, container)
    }

    private fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // create the binding for this fragment
        _binding = FragmentLundiQnABinding.inflate(inflater, container, false)
        val root: View = binding.root

        /* FIRST RECYCLERVIEW THAT DISPLAYS YOUR PREVIOUS QUESTIONS */
        val rvYourPreviousQuestions =  binding.rvYourPreviousQuestions
        rvYourPreviousQuestions.layoutManager = LinearLayoutManager(context)

        viewModel.getAllQnAs().observe(viewLifecycleOwner) { allQnAs ->
            if (allQnAs != null) {
                // if the adapter does not exist, add a new one to the recycler view
                if (rvYourPreviousQuestions.adapter == null) {
                    rvYourPreviousQuestions.adapter = LundiQnAAdapter(allQnAs) {
                        viewModel.setQnA(it)
                    }
                } else {
                    // otherwise simply update the data
                    (rvYourPreviousQuestions.adapter as LundiQnAAdapter).updateData(allQnAs)
                    // Only needed on updates; a freshly attached adapter sizes itself on first
                    // layout.
                    rvYourPreviousQuestions.updateHeightOnDataChange() // directly fix the height there
                }
            } else {
                Log.d("MonaLisaApp", "data for lundi q&a list is null")
            }
        }

        /* Lastly the view of the actual question is used */

        // make the answer text scrollable
        binding.answer.movementMethod = ScrollingMovementMethod()

        // We check if we should read the last QnA or a specific one from the bundle we get passed
        val fragmentId =
            if(arguments != null) this.requireArguments().getInt("ID") else -1

        // -1 means no "ID" argument was passed, so the most recent QnA is shown instead. Only the
        // view model's placeholder (id 0) is replaced, not a QnA held from before a view recreation.
        if (viewModel.qna.value?.id == 0) {
            if (fragmentId == -1) {
                // get and set last QnA
                viewModel.getLastQnA().observe(viewLifecycleOwner, this::updateViewmodel)
            } else {
                viewModel.getSingleQnA(fragmentId).observe(viewLifecycleOwner, this::updateViewmodel)
            }
        }
        // observe the new current question
        viewModel.qna.observe(viewLifecycleOwner) { qna ->
            // call the view that will show the question
            binding.question.text = qna.question
            binding.answer.text = qna.answer
            // Set again on every QnA change; the handler reads the current QnA at click time, not
            // this one.
            binding.buttonSpeak.setOnClickListener { v -> clickSpeakButton(v) }
        }

        return root
    }

    // set the viewmodel
    fun updateViewmodel(qna : LundiQnA) {
        // Routes both the last QnA and a specific one through the same qna LiveData observed
        // above.
        viewModel.setQnA(qna)
    }

    private fun clickSpeakButton(v: View) {
        // The button toggles: a second press while speaking stops playback.
        if(ttsPlayer.isSpeaking()) {
            ttsPlayer.stop()
        }
        else {
            // Reads the QnA that is current at the time of the press.
            viewModel.qna.value?.let { qna ->
                ttsPlayer.speakOut(qna.answer)
            }
        }
    }
}

/*
 * Combines local QnA storage through LundiDataManager with a backend question list fetched by
 * BackendManager. init must run first: it creates both lateinit managers and reads the backend
 * base URL from string resources. Backend results reach the UI through the questions LiveData.
 */
package de.brarifen.android.lundi.fragments

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import de.brarifen.android.lundi.R
import de.brarifen.android.lundi.api.BackendManager
import de.brarifen.android.lundi.managers.LundiDataManager
import de.brarifen.android.lundi.model.LundiQnA
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LundiViewModel : ViewModel() {

    private lateinit var backendManager: BackendManager
    private lateinit var lundiDataManager: LundiDataManager

    // Backend questions state
    private val _questions = MutableLiveData<List<String>>()
    val questions: LiveData<List<String>> = _questions

    // Status message for UI
    private val _status = MutableLiveData<String>()
    val status: LiveData<String> = _status

    fun init(context: Context) {
        lundiDataManager = LundiDataManager(context)
        val baseUrl = context.getString(R.string.backend_base_url)
        backendManager = BackendManager(baseUrl)
    }

    /**
     * Runs the read on the IO dispatcher once the returned LiveData is observed.
     */
    fun getAllQnAs(): LiveData<List<LundiQnA>> = liveData(Dispatchers.IO) {
        emit(lundiDataManager.getAllQnAs())
    }

    /**
     * onInserted runs only after insertQnA returns; if the ViewModel is cleared first,
     * viewModelScope cancels the coroutine and the callback may never run.
     */
    fun insertQnA(question: String, answer: String, onInserted: () -> Unit) {
        viewModelScope.launch {
            lundiDataManager.insertQnA(LundiQnA(question = question, answer = answer))
            onInserted()
        }
    }

    /**
     * An error posts an empty list, the same value a successful empty result gives.
     */
    fun fetchQuestions(lang: String) {
        // postValue is used because these callbacks may come from any thread; if several posts
        // arrive before the main thread handles them, only the last one is delivered.
        backendManager.getQuestions(lang, { list ->
            _questions.postValue(list)
        }, { err ->
            _questions.postValue(emptyList())
        })
    }
}

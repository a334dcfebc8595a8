/*
 * Keeps the currently chosen LundiQnA in LiveData and reads stored QnAs through LundiDataManager
 * on the IO dispatcher. init must run before any get call, because the lateinit manager is only
 * created there.
 */
package de.brarifen.android.lundi.fragments

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import de.brarifen.android.lundi.managers.LundiDataManager
import de.brarifen.android.lundi.model.LundiQnA
import kotlinx.coroutines.Dispatchers

class LundiQnAViewModel : ViewModel() {

    private lateinit var lundiDataManager: LundiDataManager

    /**
     * Starts with a LundiQnA of id 0 and empty texts, so observers get a non-null value before
     * setQnA is called.
     */
    private val _qna = MutableLiveData(LundiQnA(0,"",""))
    val qna : LiveData<LundiQnA> = _qna

    fun init (context: Context) {
        lundiDataManager = LundiDataManager(context)
    }

    /**
     * Each call returns a new LiveData whose block runs on IO once it gets an active observer.
     */
    fun getAllQnAs () : LiveData<List<LundiQnA>> = liveData(Dispatchers.IO) {
        emit(lundiDataManager.getAllQnAs())
    }

    fun getSingleQnA (id: Int) : LiveData<LundiQnA>  = liveData(Dispatchers.IO) {
        emit(lundiDataManager.getSingleQnA(id))
    }

    fun getLastQnA () : LiveData<LundiQnA> = liveData(Dispatchers.IO) {
        emit(lundiDataManager.getLastQnA())
    }

    /**
     * MutableLiveData.value must be set on the main thread.
     */
    fun setQnA (x: LundiQnA) {
        _qna.value = x
    }
}

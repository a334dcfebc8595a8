/*
 * Keeps the local state behind question-and-answer requests. Saved LundiQnA rows live in a Room
 * database. A private SharedPreferences file holds a first-open time, a request counter and a wait
 * start time. Callers count requests with incrementRequestNum, check freeRequestsLeft, start a
 * wait with setWaitStart and ask isWaitStartOver, which clears the wait and the counter together
 * once the wait has passed. Premium ownership is read once in the constructor and makes every wait
 * count as over, while the suspend methods pass straight through to the DAO.
 */
package de.brarifen.android.lundi.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.room.Room
import de.brarifen.android.base.BaseApp
import de.brarifen.android.lundi.model.AppDatabase
import de.brarifen.android.lundi.model.LundiQnA
import de.brarifen.android.lundi.model.LundiQnADao
import java.time.LocalDateTime
import java.time.ZoneOffset

class LundiDataManager(context: Context) {
    /** Data manager to manage lundi stuff*/

    private val db: AppDatabase
    private val lundiQnADao: LundiQnADao

    private val sharedPref: SharedPreferences

    private val maxFreeRequests = 25
    private val waitMinutes: Long = 2
    private var premium: Boolean

    init {
        db = Room.databaseBuilder(
            context.applicationContext,
            AppDatabase::class.java, "lundi-qna-database"
        ).build()

        lundiQnADao = db.lundiQnADao()

        // The context must be a BaseApp whose dataManager is set, or construction throws; premium
        // is not reread after this, so a later change in ownership is only seen by a new instance.
        premium =  (context as BaseApp).dataManager!!.userOwns("hoppipolla")
        sharedPref = context.getSharedPreferences(context.packageName + ".LUNDI_DATA",
            Context.MODE_PRIVATE)
    }

    /**
     * The function is to check whether the app is opened for the first time or not. If so, it
     * stores the current time as the first open time.
     */
    fun isFirstOpen(): Boolean {

        // A stored 0 counts as never opened, so the first call stores the current time and returns
        // true, and every later call returns false.
        if (getFirstOpen() == null) {
            setFirstOpen()
            return true
        }
        return false
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setFirstOpen() {
        // Local wall-clock time is encoded with a UTC offset; getFirstOpen, getWaitStart and the
        // wait comparison use the same encoding, so the values stay comparable.
        sharedPref.edit().putLong("first_open",
            LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)
        ).apply()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getFirstOpen(): LocalDateTime? {
        if (sharedPref.getLong("first_open", 0) == 0L) {
            return null
        }
        return LocalDateTime.ofEpochSecond(sharedPref.getLong("first_open",
            0), 0, ZoneOffset.UTC)
    }

    fun incrementRequestNum() {
        val current = getRequestNum()
        sharedPref.edit().putInt("requests", current+1).apply()
    }

    private fun getRequestNum(): Int {
        return sharedPref.getInt("requests", 0)
    }

    fun freeRequestsLeft(): Boolean {
        // The check is inclusive: with maxFreeRequests 25, counts 0 through 25 return true, so
        // only after the 26th increment does it return false.
        return getRequestNum() <= maxFreeRequests
    }

    private fun resetfreeRequests() {
        sharedPref.edit().remove("requests").apply()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun setWaitStart() {
        sharedPref.edit().putLong("wait_start",
            LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)
        ).apply()
    }

    fun resetWaitStart() {
        sharedPref.edit().remove("wait_start").apply()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getWaitStart(): LocalDateTime? {
        if (sharedPref.getLong("wait_start", 0) == 0L) {
            return null
        }
        return LocalDateTime.ofEpochSecond(sharedPref.getLong("wait_start",
            0), 0, ZoneOffset.UTC)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun isWaitStartOver(): Boolean {
        if (premium) {
            return true
        }
        val waitTime = getWaitStart()
        if (waitTime == null) {
            return true
        }
        // Example: with a wait set at 10:00 and waitMinutes 2, at 10:02:01 the cutoff is 10:00:01,
        // 10:00 is before it and the wait is over; at exactly 10:02 it is not. Once over, the wait
        // and the counter are cleared so the next round starts from zero.
        if (waitTime.isBefore(LocalDateTime.now().minusMinutes(waitMinutes))) {
            resetWaitStart()
            resetfreeRequests()
            return true
        }
        return false
    }

    suspend fun insertQnA(qna: LundiQnA) {
        lundiQnADao.insert(qna)
    }

    suspend fun getAllQnAs(): List<LundiQnA> {
        return lundiQnADao.getAllQnAs()
    }

    /**
     * Throws IllegalStateException when no row has this id.
     */
    suspend fun getSingleQnA(id: Int): LundiQnA {
        return lundiQnADao.getSingleQnA(id)
    }

    /**
     * Returns the row with the highest id and throws IllegalStateException when the table is
     * empty.
     */
    suspend fun getLastQnA(): LundiQnA {
        return lundiQnADao.getLastQnA()
    }
}

/*
 * Waits for a LiveData to hold an acceptable value. It retries in one-second attempts until
 * WAIT_LIMIT_MS is spent.
 */
package de.brarifen

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.RoomTrackingLiveData

/**
 * Observes the LiveData until it holds a value that [accept] takes (Room queries it off the main
 * thread). Each second Room's LiveData is told what a change of its tables tells it, so that it
 * queries again: a write that lands while Room still sets up its table triggers goes unnoticed.
 */
fun <T> LiveData<T>.awaitValue(accept: (T & Any) -> Boolean = { true }): T & Any {
    // An empty observer is enough: being observed makes the LiveData active, so it loads and keeps
    // its value current.
    val observer = Observer<T> { }
    val end = System.currentTimeMillis() + WAIT_LIMIT_MS
    observeForever(observer)
    try {
        while (true) {
            try {
                // A one-second attempt that times out turns into another try, until the overall
                // limit ends the loop.
                return awaitMain(1_000) { value?.takeIf(accept) }
            } catch (e: AssertionError) {
                if (System.currentTimeMillis() > end) throw e
                if (this is RoomTrackingLiveData<*>)
                    RoomTrackingLiveData::class.java.getDeclaredMethod("invalidated").apply { isAccessible = true }.invoke(this)
            }
        }
    } finally {
        // The observer is removed on every exit, including a thrown timeout, so the LiveData does
        // not stay active.
        removeObserver(observer)
    }
}

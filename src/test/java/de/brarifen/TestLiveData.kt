package de.brarifen

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes the LiveData until it holds a value that [accept] takes (Room queries it off the main
 * thread). Each second it observes anew: Room's LiveData queries again when it becomes active, so a
 * write that landed before Room tracked the table is seen too.
 */
fun <T> LiveData<T>.awaitValue(accept: (T & Any) -> Boolean = { true }): T & Any {
    val observer = Observer<T> { }
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        observeForever(observer)
        try {
            return awaitMain(1_000) { value?.takeIf(accept) }
        } catch (e: AssertionError) {
            if (System.currentTimeMillis() > end) throw e
        } finally {
            removeObserver(observer)
        }
    }
}

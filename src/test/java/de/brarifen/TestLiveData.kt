package de.brarifen

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Observes the LiveData until it holds a value that [accept] takes (Room queries it off the main thread). */
fun <T> LiveData<T>.awaitValue(accept: (T & Any) -> Boolean = { true }): T & Any {
    val observer = Observer<T> { }
    observeForever(observer)
    try {
        return awaitMain { value?.takeIf(accept) }
    } finally {
        removeObserver(observer)
    }
}

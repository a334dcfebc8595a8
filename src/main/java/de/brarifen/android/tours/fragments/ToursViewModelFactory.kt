/*
 * The requested modelClass is ignored and a ToursFragmentViewModel is always built; the cast is
 * unchecked, so a request for another class fails only where its result is used.
 */
package de.brarifen.android.tours.fragments

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the ToursFragmentViewModel of ToursFragment and MapFragment with the application it
 * opens the tours database with.
 */
class ToursViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ToursFragmentViewModel(application) as T
}

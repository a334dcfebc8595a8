/*
 * Holds audio player state in Compose state holders, so composables that read them recompose when
 * callers change the values.
 */
package de.brarifen.android.tours.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * As a ViewModel, this state survives configuration changes such as screen rotation.
 */
class AudioPlayerViewModel : ViewModel() {
    var downloadUrl = mutableStateOf("")
    var fileName = mutableStateOf("")
    var current = mutableFloatStateOf(0f)
    var duration = mutableFloatStateOf(0f)
    var seekPosition = mutableFloatStateOf(0f)
    var playing = mutableStateOf(false)
}

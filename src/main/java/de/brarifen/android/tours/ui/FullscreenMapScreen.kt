/*
 * Shows the places of the selected tour on a full-size map. A tap on a marker's info window is
 * first tracked as an analytics event, then opens either a tour fragment or a web page in the main
 * content area. The place's type decides which one opens.
 */
package de.brarifen.android.tours.ui

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.tours.R
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.tours.fragments.ToursFragmentViewModel

/**
 * Fullscreen map screen composable layout.
 *
 * An info window click opens ToursFragment for place types 1, 2, 4, 5 and 17,
 * otherwise the place URL in a WebViewFragment.
 *
 * @param viewModel ToursFragmentViewModel instance
 */
@Composable
public fun FullscreenMapScreen(viewModel: ToursFragmentViewModel) {
    val context = LocalContext.current
    // The hosting activity must be a BaseActivity, otherwise this cast throws.
    val activity = LocalActivity.current as BaseActivity
    val modifier = Modifier.fillMaxSize()
    val stablePlaces = viewModel.selectedTourPlaces
    // The bounding box is read once per composition and passed on as it is.
    val tmpB = viewModel.boundingBox.value
    // Keyed on activity and context, so IPlaceMap gets the same callback instance until one of
    // them changes.
    val onInfoWindowClick = remember(activity, context) {
        { iPlace: IPlace ->
            activity.gaTrackEvent("Places", "InfoWindow click", "User clicked InfoWindow of " + iPlace.name)
            openPlace(context, iPlace)
        }
    }
    IPlaceMap(
        modifier,
        stablePlaces,
        tmpB,
        onInfoWindowClick
    )
}

/**
 * Replaces the main content with a fragment and adds the change to the back stack.
 */
private fun openPlace(context: Context, iPlace: IPlace) {
    when (iPlace.type) {
        // A place of type 4, for example, opens a ToursFragment whose arguments carry PLACE_TYPE 4
        // and the place's id.
        1, 2, 4, 5, 17 -> {
            val toF = ToursFragment()
            val argsToF = Bundle()
            argsToF.putInt("PLACE_TYPE", iPlace.type)
            argsToF.putLong("PLACE_ID", iPlace.id)
            // The arguments must be set before the fragment is handed to switchContent.
            toF.setArguments(argsToF)
            (context as BaseActivity).switchContent(R.id.contentMain, toF, true)
        }
        else -> {
            val url: CharSequence? = iPlace.url
            // A null or empty URL opens nothing and only logs an error.
            if (url != null && url.length != 0) {
                val wvFragment = WebViewFragment.newInstance(iPlace.url, true)
                (context as BaseActivity).switchContent(R.id.contentMain, wvFragment, true)
            } else {
                Log.e("MonaLisaApp", "FullscreenMapScreen: Place was null")
            }
        }
    }
}

/*
 * Shows a regional road-conditions map that can be zoomed and panned, with a legend image below
 * it, all built in Compose inside a Fragment. onCreateView returns a ComposeView whose remembered
 * state holds the scale, the offsets and the current map URL. Gesture handlers write that state,
 * and graphicsLayer and the async painter read it when the view recomposes. Taps in fixed pixel
 * zones switch the URL to a regional image.
 */
package de.brarifen.android.roadconditions.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseFragment
import de.brarifen.android.roadconditions.R

/**
 * Inclusive range check used by the tap zones; for example num 400 with bounds 0 and 400 gives
 * true. The JvmName is required because this function and Float.isBetween both compile to a static
 * isBetween(float, float, float) in the same file class.
 */
@JvmName("isBetweenBounds")
fun isBetween(num: Float, lower: Float, upper: Float) :Boolean{
    return num in lower .. upper
}

/**
 * Extension form of the same inclusive check; if start is larger than end it always returns false.
 */
fun Float.isBetween(start: Float, end: Float): Boolean {
    return start <= this && this <= end
}

/**
 * Int version of the inclusive check; for example 5.isBetween(5, 5) is true.
 */
fun Int.isBetween(start: Int, end: Int): Boolean {
    return start <= this && this <= end
}

class RoadConditionsFragment : BaseFragment() {

    /**
     * Sets the title, the screen name and the activity's selected menu item on every resume,
     * before super; the cast fails unless the host is a BaseActivity.
     */
    override fun onResume() {
        setActionBarTitle(getString(R.string.road_conditions))
        setScreenName("Road conditions")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_road_conditions)
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // remember keeps this state across recompositions but not when the view is
                        // recreated, so zoom, pan and region then reset to 1, 0, 0 and the
                        // overview image.
                        var scale by remember { mutableFloatStateOf(1f) }
                        var offsetX by remember { mutableFloatStateOf(0f) }
                        var offsetY by remember { mutableFloatStateOf(0f) }
                        // Starts on the overview image; tap handlers reassign it, which triggers
                        // recomposition and passes the new URL to the painter.
                        var imageUrl by remember { mutableStateOf("${getString(R.string.vegagerdin_url)}/island.png") }
                        val painter = rememberAsyncImagePainter(imageUrl)
                        Image(
                            painter = painter,
                            contentDescription = "Road conditions",
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(horizontal = 8.dp, vertical = 32.dp)
                                .graphicsLayer(
                                    scaleX = scale,
                                    scaleY = scale,
                                    translationX = offsetX,
                                    translationY = offsetY
                                )
                                .pointerInput(Unit) {
                                    // Zoom and pan apply only when the new scale stays above 1, so
                                    // the map never shrinks and panning is ignored until it is
                                    // zoomed in: at scale 1 a pure pan has zoom 1, and 1 × 1 is
                                    // not above 1. From scale 1.5, a pinch of 0.5 gives 0.75, so
                                    // that whole event is dropped, pan included. Offsets are not
                                    // clamped.
                                    detectTransformGestures { _, pan, zoom, _ ->
                                        if (scale * zoom > 1f) {
                                            scale *= zoom
                                            offsetX += pan.x
                                            offsetY += pan.y
                                        }
                                    }
                                }
                                .pointerInput(Unit) {
                                    // Zones are raw pixel thresholds, checked in order: y below
                                    // 250 or above 500 picks a corner by x in 0..400 or 600 and
                                    // up, and the middle is x 400..600 with y 250..500. A tap at
                                    // (100, 100) loads the Westfjords image, while (500, 100)
                                    // matches no zone and leaves the image unchanged.
                                    detectTapGestures { clickLocation ->
                                        if (clickLocation.y < 250 && isBetween(clickLocation.x, 0f, 400f)) {
                                            // Westfjords clicked
                                            imageUrl = "${getString(R.string.vegagerdin_url)}/vestfirdir.png"
                                        } else if (clickLocation.y < 250 && isBetween(clickLocation.x, 600f, Float.MAX_VALUE)) {
                                            // Northeast clicked
                                            imageUrl = "${getString(R.string.vegagerdin_url)}/nordausturland.png"
                                        } else if (clickLocation.y > 500 && isBetween(clickLocation.x, 0f, 400f)) {
                                            // Southwest clicked
                                            imageUrl = "${getString(R.string.vegagerdin_url)}/sudvesturland.png"
                                        } else if (clickLocation.y > 500 && isBetween(clickLocation.x, 600f, Float.MAX_VALUE)) {
                                            // Southeast clicked
                                            imageUrl = "${getString(R.string.vegagerdin_url)}/sudausturland.png"
                                        } else if(isBetween(clickLocation.y, 250f, 500f) && isBetween(clickLocation.x, 400f, 600f)) {
                                            // Middle clicked
                                            imageUrl = "${getString(R.string.vegagerdin_url)}/island.png"
                                        }
                                    }
                                },
                            contentScale = ContentScale.FillWidth
                        )

                        // The legend sits outside the gesture modifiers, so zoom and pan don't
                        // move it.
                        Image(
                            painter = rememberAsyncImagePainter(getString(R.string.url_road_conditions_legend)),
                            contentDescription = "Legend",
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth(),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }
            }
        }
    }
}

/*
 * The apiKey and source arguments go unused here, while the real call sends both to Google's
 * metadata service.
 */
package de.brarifen

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.Source
import com.google.maps.android.Status
import kotlin.coroutines.Continuation
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Google's Street View metadata service, which android-maps-utils' `StreetViewUtils.fetchStreetViewData`
 * asks, answered on the host side (the host calls no outside server): there is a panorama at each of
 * [panoramas] and nowhere else. Use with `@Config(shadows = [ShadowStreetViewUtils::class])`.
 */
@Implements(className = "com.google.maps.android.StreetViewUtils\$Companion")
class ShadowStreetViewUtils {
    @Implementation
    fun fetchStreetViewData(latLng: LatLng, apiKey: String, source: Source, continuation: Continuation<*>): Any =
        if (latLng in panoramas) Status.OK else Status.ZERO_RESULTS

    companion object {
        val panoramas = mutableSetOf<LatLng>()

        @JvmStatic
        @Resetter
        fun reset() = panoramas.clear()
    }
}

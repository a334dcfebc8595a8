package de.brarifen.android.base.ui

import androidx.annotation.DrawableRes
import de.brarifen.android.base.R

/**
 * What a dashboard button opens ([fragmentType], with [url] as its URL argument), and its text and
 * icon.
 */
data class FragmentButtonData(
    val fragmentType: Class<*>,
    val url: String = "",
    val text: String = "Home",
    @DrawableRes val icon: Int = R.drawable.ic_pointer
)

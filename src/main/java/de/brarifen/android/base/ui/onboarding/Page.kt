/*
 * Holds one onboarding page's title, description and image as resource IDs.
 */
package de.brarifen.android.base.ui.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class Page (@StringRes val titleRsc: Int, @StringRes val descriptionRsc: Int, @DrawableRes val image: Int)

package de.brarifen.app.ui

import androidx.annotation.DrawableRes

/** A place type of the dashboard's carousel: its id, icon and label. */
data class PlaceType(val typeId: Int, @DrawableRes val icon: Int, val text: String)

package de.brarifen.android.base.model

/**
 * Model class for all ads retrieved from the server.
 */
data class Ad(var id: Int, var date: String, var showToPremium: Boolean, var url: String)

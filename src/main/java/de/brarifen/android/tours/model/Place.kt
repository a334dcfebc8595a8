package de.brarifen.android.tours.model

import androidx.core.text.HtmlCompat

/**
 * Legacy mode separates block elements with blank lines; the result is plain text without spans.
 */
fun String.fromHtml(): String {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}

/*
 * Turns HTML strings into plain text for Post's display getters.
 */
@file:JvmName("PostKt")

package de.brarifen.android.blogposts.model

import androidx.core.text.HtmlCompat

fun String.fromHtml(): String {
    val content = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
    return content.toString()
}

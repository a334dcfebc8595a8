/*
 * Exception carrying only a message, with no extra fields or behaviour.
 */
package de.brarifen.android.base.exceptions

class IabHelperNullException(message: String) : Exception(message)

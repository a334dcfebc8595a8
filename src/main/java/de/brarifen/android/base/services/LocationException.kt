/*
 * Exception type for LocationClient's permission and provider failures.
 */
package de.brarifen.android.base.services

class LocationException(message: String) : Exception(message)

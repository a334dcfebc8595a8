/*
 * Callback pair that reports only whether an operation succeeded or failed, with no result data.
 */
package de.brarifen.android.base.interfaces

interface BaseCallback {
	fun onSuccess()

	fun onFailure()
}

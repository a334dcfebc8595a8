/*
 * Callbacks for each kind of version change: downgrade, fresh install or update, with the version
 * numbers.
 */
package de.brarifen.android.base.interfaces

interface BaseAppVersionChangeCallback {
	fun onDowngrade(from: Int, to: Int)

	fun onFreshInstall(version: Int)

	fun onUpdate(from: Int, to: Int)
}

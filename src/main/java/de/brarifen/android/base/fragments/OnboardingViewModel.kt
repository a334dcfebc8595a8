/*
 * Holds permission results in a Compose snapshot map so screens reading it recompose when an entry
 * changes; initPermissionStates replaces the whole map, while updatePermissionState replaces one
 * entry.
 */
package de.brarifen.android.base.fragments

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel

class OnboardingViewModel : ViewModel() {
    var permissionStates: SnapshotStateMap<String, Int> = mutableStateMapOf()

    fun updatePermissionState(permission: String, state: Int) {
        permissionStates.remove(permission)
        permissionStates.putAll(mapOf(permission to state))
    }

    fun initPermissionStates(permissionStates: Map<String, Int>) {
        this.permissionStates.clear()
        this.permissionStates.putAll(permissionStates)
    }

}

/*
 * Shows the onboarding screen as a Compose UI and feeds it the current runtime permission states.
 * When the view is created, collectPermissionStates builds a map from permission to check result
 * for the running Android version. initPermissionStates loads that map into the fragment-scoped
 * OnboardingViewModel, and OnBoardingScreen reads the same model.
 */
package de.brarifen.android.base.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import de.brarifen.android.base.R
import de.brarifen.android.base.ui.onboarding.OnBoardingScreen

class OnboardingFragment : BaseFragment() {

    override fun onResume() {
        // Set before super.onResume() so the flag already holds when BaseFragment's onResume runs.
        lockScreenOrientation = true
        super.onResume()
        setActionBarTitle(getString(R.string.home))
        setScreenName("Welcome")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gaTrackEvent("Welcome", "Open", "OnboardingScreenFragment opened")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The viewModels() delegate scopes the model to this fragment, so it outlives view
        // recreation, yet its map is replaced each time the view is built.
        val model:OnboardingViewModel by viewModels()
        model.initPermissionStates(
            permissionStates = collectPermissionStates()
        )
        val view = ComposeView(requireContext())
        view.setContent {
            MaterialTheme {
                OnBoardingScreen(model)
            }
        }
        return view
    }

    private fun collectPermissionStates():Map<String, Int> {
        // Chooses permissions by SDK level: 28 and lower checks fine location only, 29 to 32 add
        // background location, and 33 and up also add notifications.
        val permissionsToCheck = when {
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
                // Only fine location needed before Android 10
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            else -> {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        val permissionStates = permissionsToCheck.associateWith {
            ContextCompat.checkSelfPermission(requireContext(), it)
        }.toMutableMap()
        // Traced: on SDK 29 the map gets three entries, with notifications marked granted; on 30
        // to 32 it holds only the two location entries.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // On Android 10 and below notifications are treated as granted
            val postNotifications = Manifest.permission.POST_NOTIFICATIONS
            permissionStates[postNotifications] = PackageManager.PERMISSION_GRANTED
        }
        return permissionStates
    }
}

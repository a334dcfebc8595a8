package de.brarifen.android.base.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import de.brarifen.android.base.R

/**
 * The app's settings, on the default shared preferences: notifications, geofences and the
 * Wikipedia search.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    companion object {
        @JvmStatic
        fun newInstance(): SettingsFragment = SettingsFragment()
    }
}

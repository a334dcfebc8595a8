package de.brarifen.android.base.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.util.GeoUtil

/**
 * The base fragment for all other fragments in this app that critically rely on location data being available.
 */
@SuppressLint("MissingPermission")
abstract class BaseLocationAwareFragment: BaseFragment() {
    
    /**
     * Once true, no location lookup or permission request happens again for this fragment
     * instance, so the user is not asked on every resume.
     */
    private var userDeniedLocation: Boolean = false
    
    /**
     * Holds the last location that was handled; updated on every non-null fix, even tiny moves.
     */
    @JvmField var mLastLocation: Location? = null
    
    public override fun onResume() {
        super.onResume()
    
        // Runs on every resume, so a location refresh, or a permission prompt while permission is
        // missing, happens each time the fragment comes back.
        updateLastLocation()
    }
    
    /**
     * Try to update the fragment's known location.
     *
     */
    protected fun updateLastLocation() {
        if (userDeniedLocation) {
            Log.w("MonaLisaApp", "BaseLocationAwareFragment::updateLastLocation User denied location access, doing nothing")
            return
        }
    
        val hostActivity = activity
    
        if (hostActivity != null) {
            // Check for location permissions.
            if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // We have no permission to access the user's fine location, ask for permission now
                Log.i("MonaLisaApp", "BaseLocationAwareFragment::updateLastLocation: Not enough permissions to access location")
                // Returns right away; the lookup is retried from onRequestPermissionsResult when
                // the user grants access.
                ActivityCompat.requestPermissions(
                    hostActivity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    654787765 // Special location request code - has no real meaning 
                ) // Result will come in onRequestPermissionsResult
                return
            }
    
            val lastLocationRequest = LocationServices.getFusedLocationProviderClient(hostActivity).lastLocation
            // Tying the listener to the activity removes it when the activity stops, so late
            // results do not reach a stopped screen.
            lastLocationRequest.addOnSuccessListener(hostActivity) { location: Location? ->
                if (location != null) {
                    // Check if user moved more than 1m
                    if (mLastLocation == null || location.distanceTo(mLastLocation!!) > 1.0f) {
                        // Hard cast; assumes the application class is BaseApp.
                        monitorCountry(location, hostActivity.application as BaseApp)
                        logLocation(location, hostActivity.application as BaseApp)
        
                    } else Log.d("MonaLisaApp", "BaseLocationAwareFragment::updateLastLocation: Location changed just slightly")
        
                    // Update previous location
                    mLastLocation = location
                } else Log.e("MonaLisaApp", "BaseLocationAwareFragment::updateLastLocation: Location was null")
            }.addOnFailureListener { e: Exception ->
                Log.e("MonaLisaApp", "Failed to get last location", e)
                gaTrackEvent("Error", "BaseLocationAwareFragment::onConnected", "Failed to get last location: " + e.message)
            }
        } else {
            Log.e("MonaLisaApp", "BaseLocationAwareFragment::updateLastLocation: Fragment not attached")
        }
    }
    
    /**
     * Returns null when permission was denied, is still missing (a request is started), or the
     * fragment is detached; otherwise the fused provider task, whose result may itself be null.
     */
    val lastLocation: Task<Location>? get() {
        if (userDeniedLocation) {
            Log.w("MonaLisaApp", "BaseLocationAwareFragment::getLastLocation User denied location access, doing nothing")
            return null
        }
    
        val hostActivity = activity
        
        if (hostActivity != null) {
            val lastLocation: Task<Location>?
            
            // Check for location permissions.
            if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // We have no permission to access the user's fine location, ask for permission now
                Log.i("MonaLisaApp", "BaseLocationAwareFragment::getLastLocation: Not enough permissions to access location, requesting…")
                ActivityCompat.requestPermissions(
                    hostActivity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    654787765 // Special location request code - has no real meaning 
                ) // Result will come in onRequestPermissionsResult
                lastLocation = null
            } else {
                lastLocation = LocationServices.getFusedLocationProviderClient(hostActivity).lastLocation
            }
            

            
            if (lastLocation != null) {
                return lastLocation
            }
        }
    
        // Also reached when a permission request was just started, not only when the fragment is
        // detached.
        Log.e("MonaLisaApp", "BaseLocationAwareFragment::getLastLocation: Fragment not attached")
        return null
    }
    
    
    /**
     * Checks if the user location has changed.
     *
     * Whenever the user enters or leaves the country compared to the last stored state,
     * or on the first known location, the event is tracked.
     *
     * @param location The newly updated location
     * @param app The app instance (for tracking purposes)
     */
    private fun monitorCountry(location: Location, app: BaseApp) {
        val geoUtil = GeoUtil()
        val isInCountry = geoUtil.checkIfLocationIsInCountry(location)
        // Uses the app-wide preference file, so the last in-country state carries over across
        // fragments and launches.
        val sharedPreferences = app.getSharedPreferences(app.packageName + ".APP", Context.MODE_PRIVATE)
    
        // Check if flag is already present
        if (sharedPreferences.contains("lastInCountry")) {
            // The default true never applies here because the key is known to exist; events fire
            // only when the stored state flips.
            if (isInCountry && !(sharedPreferences.getBoolean("lastInCountry", true))) {
                app.gaTrackEvent("Location", "Country entry", "User visited, coming from another country")
                Log.i("MonaLisaApp", "Country entry: User visited, coming from another country")
            } else if (!isInCountry && sharedPreferences.getBoolean("lastInCountry", true)) {
                app.gaTrackEvent("Location", "Leaving country", "User has left country, now elsewhere")
                Log.i("MonaLisaApp", "Leaving country: User has left country, now elsewhere")
            } // Always assume user in country if not specified
        } else {
            // First run
            if (isInCountry) {
                app.gaTrackEvent("Location", "App install in country", "App install in country")
                Log.i("MonaLisaApp", "App install in country")
            } else {
                app.gaTrackEvent("Location", "App install outside country", "App install outside country")
                Log.i("MonaLisaApp", "App install outside country")
            }
        }
    
        // Set new flag
        sharedPreferences.edit().putBoolean("lastInCountry", isInCountry).apply()
    }
    
    /**
     * Tracks location changes to help map user paths in google analytics.
     *
     * @param location The new location
     * @param app The app instance (for tracking purposes)
     */
    private fun logLocation(location: Location, app: BaseApp) {
        val geoUtil = GeoUtil()
        val isInCountry = geoUtil.checkIfLocationIsInCountry(location)
    
        // Coordinates are sent to analytics only while inside the country.
        if (isInCountry) {
            // Log new location to google analytics
            app.gaTrackEvent("Location", "Location", "" + location.latitude + "," + location.longitude)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            654787765 -> { // Magic number for location permissions response. No real meaning, 
                // An empty result array means the request was interrupted, so nothing is changed
                // and no later retry is made.
                if (grantResults.isEmpty() or permissions.isEmpty()) {
                    Log.w("MonaLisaApp", "BaseLocationAwareFragment::onRequestPermissionsResult: grantResults (" + grantResults.size + ") or permissions (" + permissions.size + ") was empty")
                    
                } else {
                    // The indices of the permissions and grantResults arrays match, so each index
                    // pairs a permission with its own result.
                    for (i in grantResults.indices) {
                        if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // User granted location permissions
                            Log.i("MonaLisaApp", "BaseLocationAwareFragment::onRequestPermissionsResult: User gave permission to access location, updating…")
                            updateLastLocation()
                            
                        } else if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // Permission denied, disable functionality that depends on this permission.
                            userDeniedLocation = true
                            
                            Log.w("MonaLisaApp", "BaseLocationAwareFragment::onRequestPermissionsResult: Location permissions denied by the user")
                        }
                    }
                }
            }
            else -> {
                Log.d("MonaLisaApp", "BaseLocationAwareFragment::onRequestPermissionsResult: requestCode was not 654787765 but $requestCode --> Not our location permission request, ignoring")
            }
        }
    }
}

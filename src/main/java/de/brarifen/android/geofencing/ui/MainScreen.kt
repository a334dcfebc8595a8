/*
 * Compose UI for the geofencing screen, driven by the view model's fences flow: MainScreen shows
 * the map, list and remove-all button when fences exist, and an explanation screen otherwise.
 * Tapping the map stores the tapped LatLng and raises a dialog flag. While that flag is set, a new
 * Fence is built at that point and handed to GeofenceCardDialog, whose dismiss callback clears the
 * flag. Remove-all asks the view model to drop every geofence and sends an ACTION_STOP intent to
 * LocationService.
 */
package de.brarifen.android.geofencing.ui

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.android.gms.location.Geofence
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.services.LocationService
import de.brarifen.android.geofencing.R
import de.brarifen.android.geofencing.fragments.GeofencingFragmentViewModel
import de.brarifen.android.geofencing.managers.GeofenceManager
import de.brarifen.android.geofencing.model.Fence
import java.util.UUID

@Composable
fun MainScreen(viewModel: GeofencingFragmentViewModel){
    // collectAsState recomposes on each emission, so removing the last fence switches the screen
    // to the explanation view.
    val fences by viewModel.fences.collectAsState()

    if(fences.isNotEmpty()) {
        ShowFences(viewModel)
    } else {
        ShowExplainScreen()
    }
}

@Composable
fun ShowFences(model: GeofencingFragmentViewModel){
    val context = LocalContext.current
    // remember keeps both values across recompositions; the initial LatLng is never used for a
    // fence, because showDialog only becomes true after the map callback has overwritten it.
    val showDialog = remember { mutableStateOf(false) }
    val selectedLatLng = remember { mutableStateOf(LatLng(0.0, 0.0)) }

    val fences by model.fences.collectAsState()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart){
        //Column to divide screen into map and list of places
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The tap callback sets the coordinates before raising the flag, so the dialog reads
            // the tapped point.
            Map(Modifier.height(200.dp), fences, model.location.value, { latLng ->
                selectedLatLng.value = latLng
                showDialog.value = true
            })

            Spacer(modifier = Modifier.height(8.dp))

            //header for the list of places
            Text(text = stringResource(R.string.places_you_will_be_notified_about))

            Spacer(modifier = Modifier.height(8.dp))
            // weight(1f) gives the list whatever height remains after the 200dp map, the header
            // and the spacers.
            GeofenceList(model, Modifier
                .fillMaxWidth()
                .weight(1f), fences, model.location.value)
            Spacer(modifier = Modifier.height(8.dp))
        }

        // As a later child of the Box, the button is drawn on top of the column and pinned to the
        // bottom, overlaying the end of the list.
        Button(
            onClick = { model.removeAllGeofences()

                val stop = Intent(context, LocationService::class.java)
                stop.action = "ACTION_STOP"
                context.startService(stop)
            },
            modifier = Modifier
                .padding(4.dp)
                .height(40.dp)
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            Text(text = stringResource(R.string.remove_all_geofences))
        }

        // The dialog is the last Box child, so it is drawn above everything else until its dismiss
        // callback resets the flag.
        if(showDialog.value){
            val currentLocation = selectedLatLng.value
            // Radius 200, creation time now, default expiration, and both transitions combined
            // with a bitwise OR so entering and leaving both trigger.
            val customGeofence = Fence(
                "Custom geofence "+ UUID.randomUUID(),
                "Custom geofence",
                "Custom geofence",
                "",
                currentLocation.latitude,
                currentLocation.longitude,
                200f,
                System.currentTimeMillis(),
                GeofenceManager.DEFAULT_EXPIRATION_TIME_LONG,
                (Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT))

            GeofenceCardDialog(customGeofence, true, model.location.value, model, { showDialog.value = false })
        }
    }

}

@Composable
fun ShowExplainScreen(){
    // The cast throws if there is no activity or the host is not a BaseActivity.
    val activity = LocalActivity.current as BaseActivity

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Geofencing", style = MaterialTheme.typography.h2, modifier = Modifier.padding(start = 8.dp, end = 8.dp))

        Spacer(Modifier.height(48.dp))

        val iconPainter = painterResource(R.drawable.ic_map_black_24dp)
        // switchContent runs after navigateTo and uses whatever mCurrentFragment holds at that
        // point; the !! throws if it is null.
        Icon(painter = iconPainter, contentDescription = "Go to tours to add geofences", modifier = Modifier
            .clickable(onClick = {
                activity.navigateTo("Tours")
                activity.switchContent(R.id.contentMain, activity.mCurrentFragment!!, true)
            })
            .height(150.dp)
            .width(150.dp))

        Spacer(Modifier.height(48.dp))

        Text(stringResource(R.string.geofencing_long_description), style = MaterialTheme.typography.body1, modifier = Modifier.padding(start = 8.dp, end = 8.dp))
    }
}

/*
 * Shows two round buttons that ask the system for fine and then background location access, and
 * copies each outcome into the onboarding view model. Each click starts an activity-result
 * launcher whose callback writes a grant or denial code through viewModel.updatePermissionState.
 * The buttons' enabled states and icons are read back from viewModel.permissionStates on
 * recomposition. A granted fine request chains straight into the background request on Android Q
 * and later, and the background button is usable only once fine access is stored as granted.
 */
package de.brarifen.android.base.ui.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.OnboardingViewModel
import kotlinx.coroutines.launch

@Composable
fun LocationPermissionButtons(viewModel: OnboardingViewModel) {
    // The activity is needed for the rationale check in the background callback; the cast throws
    // if no activity is present or it is not a BaseActivity.
    val context = LocalActivity.current as BaseActivity

    // Holds the permission last handed to the fine-location launcher, because its callback
    // receives only a Boolean and must know which key to update.
    val currentPermission: MutableState<String> = remember { mutableStateOf("") }

    // Runs for background requests started either by the second button or by the chain after fine
    // access is granted.
    val requestBackgroundLocationPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                viewModel.updatePermissionState(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    PackageManager.PERMISSION_GRANTED
                )
            } else {
                // Each key is checked on its own, so one can be written while the other stays
                // unchanged; for example, if only fine location still has a rationale to show,
                // only the background key is stored.
                for (permission in listOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )) {
                    // Without a rationale to show, the permission is stored as granted
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            context, permission
                        )
                    ) {
                        viewModel.updatePermissionState(permission, PackageManager.PERMISSION_GRANTED)
                    }
                }
            }
        }

    // Unlike the background callback, this one writes whichever key currentPermission holds and
    // stores a refusal as PERMISSION_DENIED.
    val requestLocationPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                viewModel.updatePermissionState(
                    currentPermission.value,
                    PackageManager.PERMISSION_GRANTED
                )
                // Example: fine just granted, background missing from the map (the lookup yields
                // null, which differs from PERMISSION_GRANTED), and SDK 29 or higher, so the
                // background dialog follows at once.
                if (currentPermission.value == Manifest.permission.ACCESS_FINE_LOCATION
                    && viewModel.permissionStates[Manifest.permission.ACCESS_BACKGROUND_LOCATION] != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ) {
                    requestBackgroundLocationPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
            } else {
                viewModel.updatePermissionState(
                    currentPermission.value,
                    PackageManager.PERMISSION_DENIED
                )
            }
        }

    val scope = rememberCoroutineScope()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        Button(
            onClick = {
                scope.launch {
                    // Set before the launch so the result callback updates the fine-location key.
                    currentPermission.value = Manifest.permission.ACCESS_FINE_LOCATION
                    requestLocationPermission.launch(
                        currentPermission.value
                    )
                }
            },
            enabled = viewModel.permissionStates[Manifest.permission.ACCESS_FINE_LOCATION] != PackageManager.PERMISSION_GRANTED,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(R.color.colorAccent),
                contentColor = Color.White
            )
        ) {
            // The icon turns into a check mark once fine access is stored as granted, at the same
            // moment the button is disabled.
            Icon(
                imageVector =
                if (viewModel.permissionStates[Manifest.permission.ACCESS_FINE_LOCATION] != PackageManager.PERMISSION_GRANTED)
                    Icons.Default.LocationOn else Icons.Default.Check,
                contentDescription = "Location",
                tint = Color.White,
            )
        }
        // Enabled only while fine location is granted and background is not, so background can
        // never be asked for first from this screen.
        Button(
            onClick = {
                scope.launch {
                    currentPermission.value = Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    // Below Android Q the click only sets currentPermission and no dialog appears.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        requestBackgroundLocationPermission.launch(
                            currentPermission.value
                        )
                }
            },
            enabled = viewModel.permissionStates[Manifest.permission.ACCESS_BACKGROUND_LOCATION] != PackageManager.PERMISSION_GRANTED && viewModel.permissionStates[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(R.color.colorAccent),
                contentColor = Color.White
            )
        ) {
            // The icon switches to a check mark once the background key holds PERMISSION_GRANTED.
            Icon(
                imageVector =
                if (viewModel.permissionStates[Manifest.permission.ACCESS_BACKGROUND_LOCATION] != PackageManager.PERMISSION_GRANTED)
                    Icons.Default.Notifications else Icons.Default.Check,
                contentDescription = "Geofencing",
                tint = Color.White
            )
        }
    }
}

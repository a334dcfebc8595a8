/*
 * Shows a round accent-coloured button that asks for the notification permission and records the
 * outcome in the shared OnboardingViewModel. The launcher's callback writes 0 for the permission
 * into the view model's permissionStates, and that value both disables the button and switches its
 * icon, so the button only stays active until an outcome is recorded.
 */
package de.brarifen.android.base.ui.onboarding

import android.Manifest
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
import androidx.compose.material.icons.filled.Mail
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
fun NotificationsPermissionButton(viewModel: OnboardingViewModel) {
    // The cast throws if the hosting activity is not a BaseActivity; the activity is needed for
    // the rationale check in the callback.
    val activity = LocalActivity.current as BaseActivity
    val requestedPermission = remember { mutableStateOf("") }
    val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            viewModel.updatePermissionState(Manifest.permission.POST_NOTIFICATIONS, 0)
        } else {
            // A denial is recorded as 0 only when the system would not show a rationale, meaning
            // further requests will not bring up the dialog; if a rationale is still possible,
            // nothing is written and the button stays enabled for another try.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.POST_NOTIFICATIONS
            )) {
                viewModel.updatePermissionState(Manifest.permission.POST_NOTIFICATIONS, 0)
            }
        }
    }

    val scope = rememberCoroutineScope()

    // A missing key reads as null, which is not 0, so the button starts enabled before any state
    // is stored.
    val enabled = viewModel.permissionStates[Manifest.permission.POST_NOTIFICATIONS] != 0

    Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
    ) {
        Button(shape = CircleShape, colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(
                        id = R.color.colorAccent
                ),
                contentColor = Color.White
        ), enabled = enabled, onClick = {
            scope.launch {
                requestedPermission.value = Manifest.permission.POST_NOTIFICATIONS
                // The permission is only requested at runtime from API 33 on; on older versions
                // the click launches nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }) {
            // Mail shows while the button is enabled and Check once the state is 0.
            Icon(
                    imageVector = if (viewModel.permissionStates[Manifest.permission.POST_NOTIFICATIONS] != 0)
                        Icons.Default.Mail else Icons.Default.Check, contentDescription = "Notifications",
                    tint = Color.White
            )
        }
    }
}

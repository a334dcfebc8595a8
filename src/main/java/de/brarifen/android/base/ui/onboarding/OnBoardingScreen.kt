/*
 * Shows the onboarding flow as a horizontal pager of `pages`, with a bottom row holding a back
 * button, a page indicator and a forward button. The last two pages only advance through the
 * forward button, because swiping is turned off there. Those button presses gate progress on
 * runtime permissions: fine location on the second-to-last page, then background location on Q and
 * up, and notifications on the last page from Tiramisu up. Results are written into the view
 * model's `permissionStates`, which the button logic reads on the next tap. Finishing hands
 * control to the hosting `BaseActivity`, which navigates to "Dashboard".
 */
package de.brarifen.android.base.ui.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.OnboardingViewModel
import kotlinx.coroutines.launch

@Composable
public fun OnBoardingScreen(viewModel: OnboardingViewModel) {
    val context = LocalContext.current
    // The cast fails unless the screen is hosted by a `BaseActivity`, whose
    // `showDrawerAndActionbar` and `navigateTo` end the flow.
    val activity = LocalActivity.current as BaseActivity
    // The `RequestPermission` callback only returns a boolean, so this records which permission
    // the shared `requestEssential` launcher was started for. It must be set before each launch,
    // as the button handler does.
    val requestedPermission = remember { mutableStateOf("") }

    // Only a grant is recorded. A denial of background location leaves the view model unchanged,
    // and onboarding does not depend on it.
    val requestBackground = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if(granted) {
            viewModel.updatePermissionState(
                permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                state = PackageManager.PERMISSION_GRANTED
            )
        }
    }

    // This launcher is shared by the fine location and notification requests, and
    // `requestedPermission` tells them apart.
    val requestEssential = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            viewModel.updatePermissionState(
                permission = requestedPermission.value,
                state = PackageManager.PERMISSION_GRANTED
            )

            // Granting fine location chains straight into the background location request, without
            // another button tap.
            if(requestedPermission.value == Manifest.permission.ACCESS_FINE_LOCATION) {
                val hasBackground =
                    viewModel.permissionStates[Manifest.permission.ACCESS_BACKGROUND_LOCATION]
                // A permission with no entry in the map is treated the same as one that is not
                // granted.
                if (hasBackground == null || hasBackground != PackageManager.PERMISSION_GRANTED) {
                    // Request background location once fine location was granted
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestBackground.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                }
            }
        } else {
            // On any denial both location permissions are rechecked. Notifications are added only
            // when they were the permission just requested.
            val permissionsToUpdate = mutableListOf(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (requestedPermission.value == Manifest.permission.POST_NOTIFICATIONS) {
                permissionsToUpdate.add(Manifest.permission.POST_NOTIFICATIONS)
            }

            // Permanently denied permissions are marked as handled so onboarding can continue
            for(permission in permissionsToUpdate) {
                // Android reports no rationale once the user has chosen not to be asked again, so
                // such a permission is stored as `PERMISSION_GRANTED` even though it was refused.
                // For example, after a permanent fine location denial, the next tap on the
                // second-to-last page scrolls forward. After an ordinary first denial, the state
                // stays unchanged and the next tap asks again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, permission)) {
                    viewModel.updatePermissionState(
                        permission = permission,
                        state = PackageManager.PERMISSION_GRANTED
                    )
                }
            }
        }
    }

    // The page count is read through a lambda, so the pager follows `pages.size`.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    val isSwipeEnabled = remember { mutableStateOf(true) }
    LaunchedEffect(pagerState.currentPage) {
        // For example, with 5 pages swiping is disabled on indices 3 and 4. The user can then only
        // leave those pages forward through the permission-checking button.
        isSwipeEnabled.value = pagerState.currentPage != pages.size-2 && pagerState.currentPage != pages.size-1
    }

    // Index 0 is the back label and index 1 the forward label. Because the `when` tests page 0
    // first, a single-page list shows "next" rather than "get started".
    val buttonLabels = remember {
        derivedStateOf {
            when (pagerState.currentPage) {
                0 -> listOf("", context.getString(R.string.next))
                pages.size-1 -> listOf(context.getString(R.string.back), context.getString(R.string.get_started))
                else -> listOf(context.getString(R.string.back), context.getString(R.string.next))
            }
        }
    }
    val coroutineScope = rememberCoroutineScope()

    Box(modifier = Modifier
        .fillMaxSize()
        .navigationBarsPadding())
    {
        //compose onboarding pager
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .fillMaxHeight(0.9f),
            userScrollEnabled = isSwipeEnabled.value
        ) { pageIndex ->
            OnBoardingPage(page = pages[pageIndex], viewModel = viewModel)
        }
        //compose button row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            //compose back button ->visibility:
            val buttonColors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.colorAccent), contentColor = Color.White)
            val buttonShape = RoundedCornerShape(6.dp)
            // An empty back label hides the back button.
            if(buttonLabels.value[0].isNotEmpty()) {
                Button(
                    onClick = {
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage - 1)
                        }
                    },
                    shape = buttonShape,
                    colors = buttonColors
                ) {
                    Text(text = buttonLabels.value[0], color = Color.White)
                }
            } else {
                // A fixed-width spacer takes the back button's place so `SpaceBetween` keeps the
                // indicator and forward button in roughly the same spots.
                Spacer(modifier = Modifier.width(52.dp))
            }
            //compose indicator
            PagerIndicator(
                modifier = Modifier.width(64.dp),
                count = pages.size,
                selectedIndex = pagerState.currentPage
            )
            //compose continue button
            Button(
                onClick = {
                    coroutineScope.launch {
                        // The page is read once, so all branches act on the page shown when the
                        // tap happened.
                        val page = pagerState.currentPage
                        // The second-to-last page is the fine location gate. It advances only once
                        // the view model holds fine location as granted, whether truly granted or
                        // permanently denied.
                        if ( page == pages.size-2) {
                            val hasFinePermission = viewModel.permissionStates[Manifest.permission.ACCESS_FINE_LOCATION]
                            if(hasFinePermission == null || hasFinePermission != PackageManager.PERMISSION_GRANTED) {
                                requestedPermission.value = Manifest.permission.ACCESS_FINE_LOCATION
                                requestEssential.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                            } else {
                                // Fine location is already settled, so the pager moves on without
                                // prompting.
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                        } else if (page == pages.size-1){
                            // On Tiramisu and up the notification permission is requested first
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                val hasNotificationPermission = viewModel.permissionStates[Manifest.permission.POST_NOTIFICATIONS]
                                if(hasNotificationPermission == null || hasNotificationPermission != PackageManager.PERMISSION_GRANTED) {
                                    requestedPermission.value = Manifest.permission.POST_NOTIFICATIONS
                                    requestEssential.launch(Manifest.permission.POST_NOTIFICATIONS)
                                } else {
                                    // Notifications are settled, so the activity restores its
                                    // drawer and action bar and leaves onboarding.
                                    activity.showDrawerAndActionbar()
                                    activity.navigateTo("Dashboard")
                                }
                            } else {
                                // Below Tiramisu, notifications need no runtime request, so the
                                // last page finishes directly.
                                activity.showDrawerAndActionbar()
                                activity.navigateTo("Dashboard")
                            }
                        } else {
                            // Every page before the permission pages simply advances one step.
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                },
                shape = buttonShape,
                colors = buttonColors
            ) {
                // The forward label switches to "get started" on the last page through
                // `buttonLabels`.
                Text(text = buttonLabels.value[1], color = Color.White)
            }
        }
    }
}

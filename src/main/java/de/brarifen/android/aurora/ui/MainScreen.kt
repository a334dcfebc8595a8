/*
 * Builds the app's main Compose UI: a scaffold with a bottom navigation bar around a NavHost that
 * switches between the map and two forecast screens by their Screen routes. The shared
 * AuroraViewModel is given the NavController. It starts SSE listening once when the screen enters
 * composition and stops it on disposal. Each forecast screen builds its image and video URLs from
 * string resources plus a date or UTC-hour based file name part.
 */
package de.brarifen.android.aurora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.fragments.AuroraViewModel
import de.brarifen.android.aurora.model.ForecastResponse

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.TimeZone

@Composable
fun MainScreen(viewModel: AuroraViewModel) {
    val navController = rememberNavController()
    // Provide the NavController to the ViewModel
    viewModel.navController = navController
    val backgroundColor = colorResource(R.color.colorPrimary)
    // Keyed on Unit, this runs once per entry into composition rather than on every recomposition,
    // and the DisposableEffect below stops listening when the screen leaves.
    LaunchedEffect(Unit) { viewModel.startListeningToSSE() }
    DisposableEffect(Unit) { onDispose { viewModel.stopListeningToSSE() } }
    Scaffold(bottomBar = { BottomNavigationBar(viewModel) }, modifier = Modifier.fillMaxSize().background(backgroundColor)) {
            // Only the scaffold's bottom padding is applied, which keeps the NavHost content clear
            // of the bottom bar.
            innerPadding -> NavHost(navController = navController, startDestination = Screen.AuroraMapScreen.route,
            modifier = Modifier.fillMaxSize().background(backgroundColor).padding(
                    bottom = innerPadding.calculateBottomPadding())) {
            composable(Screen.AuroraMapScreen.route) { AuroraMapScreen(viewModel = viewModel) }
            composable(Screen.NoaaAuroraForecastScreen.route) {
                // The headline text comes from today's entry in the view model's current
                // forecasts.
                val todaysForecast = (viewModel.forecasts.value as ForecastResponse).today();
                val forecastText: String? = todaysForecast?.getForecastText(LocalContext.current)
                // The video file name starts with the local date as eight digits (year, month,
                // day), so a different file is requested each day.
                ForecastScreen(
                    headline = "Aurora forecast: $forecastText",
                    imageUrl = stringResource(R.string.noaa_base_url) + "/images/aurora-forecast-northern-hemisphere.jpg",
                    videoUrl = stringResource(R.string.backend_base_url) +
                    "/app/" +
                            LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) +
                            "_noaa_output.mp4")
            }
            composable(Screen.VedurCloudForecastScreen.route) { ForecastScreen(
                headline = "Cloud forecast: ",
                imageUrl = stringResource(R.string.vedur_base_url) + "/vedur/vedurmyndir/cloudmaps/mean_cldtot" + getVedurCloudImageName() + "zoom.jpg",
                videoUrl = stringResource(R.string.backend_base_url) +
                        "/app/vedur_mean_cldtot_output.mp4")}
                        }
        }
    }

/**
 * Picks the cloud map run slot from the current UTC hour in six-hour bands. For example, 14:00 UTC
 * falls in 12–17 and yields "_0600_", giving mean_cldtot_0600_zoom.jpg, while hours 0–5 yield
 * "_1800_".
 */
private fun getVedurCloudImageName(): String {
    val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    val hour : Int = now.get(Calendar.HOUR_OF_DAY)
    if (hour >= 18) return "_1200_"
    if (hour >= 12) return "_0600_"
    if (hour >= 6) return "_0000_"
    now.add(Calendar.DATE, -1)
    return "_1800_"
}

/*
 * Shows a weather card that fetches a forecast for the given coordinates, then displays the city
 * name and a slowly auto-scrolling list of forecast items, or else an error or loading text. The
 * fetch runs in an effect keyed on the location and writes its result into two remembered state
 * values, and recomposition picks which branch to draw from them. A shared list state connects the
 * scrolling effect to the list it moves. Tapping the card asks the hosting activity to navigate to
 * the weather screen.
 */
package de.brarifen.android.weather.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.weather.R
import de.brarifen.android.weather.api.BackendManager
import de.brarifen.android.weather.fragments.WeatherFragment
import de.brarifen.android.weather.model.ForecastResponseModel
import kotlinx.coroutines.delay

@Composable
fun WeatherDashboardCard(modifier: Modifier, location: LatLng) {
    // Stays null until the first successful response, which keeps the card in the error or loading
    // branch.
    var mForecast: ForecastResponseModel? by remember { mutableStateOf(null) }
    // Set on failure and cleared again by any later success.
    var mErrorMessage: String? by remember {
        mutableStateOf(null)
    }
    val listState = rememberLazyListState()

    val openWeatherMapApiUrlString = LocalContext.current.getString(R.string.open_weather_map_api_url)
    val backendBaseUrlString = LocalContext.current.getString(R.string.backend_base_url)
    // Built from two string resources.
    val api = BackendManager(openWeatherMapApiUrlString, backendBaseUrlString)

    // Null when the context is not a BaseActivity, in which case the click handler does nothing.
    val activity = (LocalContext.current as? BaseActivity)

    // Keyed on location, so a new coordinate pair starts a new fetch.
    LaunchedEffect(location) {
        api.getLocationForecast(
            location.latitude.toFloat(),
            location.longitude.toFloat(),
            onResponse = {
                mForecast = it
                mErrorMessage = null
            },
            onFailure = {
                Log.e("MonaLisaApp", "API call failed", it)
                mErrorMessage = it.message
            },
        )
    }

    Column(
        modifier = modifier
            .size(250.dp)
            .clip(RoundedCornerShape(16.dp)) // Rounded corners
            .background(Color(0xFFF5F5F5))
            .clickable {
                activity?.navigateTo(WeatherFragment::class.java)
                // Runs after navigateTo because it reads mCurrentFragment afterwards, and the !!
                // throws if that is still null.
                activity?.switchContent(R.id.contentMain, activity.mCurrentFragment!!, upward = true)
            },
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ){
            Text(
                text = mForecast?.city?.name.toString(),
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(4.dp))
        // The list shows only once a response has supplied forecast items.
        if (mForecast?.forecastItems != null) {

            // Keeps the forecast list scrolling slowly, one step per forecast item
            LaunchedEffect(Unit) {
                while (true) {
                    // Each pass scrolls 10 pixels every 200 ms per item, so 8 items move the list
                    // 80 pixels over 1.6 seconds before the next pass starts.
                    for (i in 0 until mForecast!!.forecastItems!!.size) {
                        listState.scrollBy(10f)
                        delay(200)
                    }
                    // With no items the for loop never suspends, so this delay keeps the endless
                    // loop from spinning without yielding.
                    if (mForecast?.forecastItems.isNullOrEmpty()) delay(200)
                }
            }
            // Gets the same listState the effect scrolls.
            WeatherForecastItemCardList(items = mForecast!!.forecastItems!!, iconBaseUrl = stringResource(R.string.openweathermap_image_base_url), listState)
        } else {
            // Shows the failure message if there is one, otherwise the loading text.
            Text(mErrorMessage ?: "Fetching weather")
        }
        Spacer(Modifier.height(4.dp))
    }
}

/*
 * Builds a home screen of four tiles: weather from a forecast request, a euro-to-krona rate from
 * stored or freshly fetched currency data, an aurora level read from stored forecasts, and a place
 * tile showing the place nearest the device or the newest blog post. onCreateView draws every tile
 * once and binds the same updates to pull-to-refresh. The location callback in updateWeather
 * stores mLastLocation, which showNearbyPlace and the suggestions button read later. Taps swap the
 * main content area to a detail fragment, passing a place type through arguments where needed, and
 * send a tracking event.
 */
package de.brarifen.app.fragments;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Strings;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.fragments.BaseLocationAwareFragment;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.base.managers.BaseManager;
import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.base.managers.Manager;
import de.brarifen.android.base.model.IPlace;
import de.brarifen.android.base.util.GeoUtil;
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment;
import de.brarifen.android.currencycalculator.managers.CurrencyDataManager;
import de.brarifen.android.northernlights.fragments.NorthernlightsFragment;
import de.brarifen.android.northernlights.managers.ApiManager;
import de.brarifen.android.northernlights.managers.FireBaseNorthernLightsManager;
import de.brarifen.android.northernlights.managers.NorthernLightsManager;
import de.brarifen.android.northernlights.util.NorthernlightsUtil;
import de.brarifen.android.tours.fragments.PlaceDetailFragment;
import de.brarifen.android.tours.fragments.PlaceMapFragment;
import de.brarifen.android.tours.fragments.TourListFragment;
import de.brarifen.android.weather.fragments.WeatherForecastListFragment;
import de.brarifen.android.weather.model.ForecastResponseModel;
import de.brarifen.app.App;
import de.brarifen.app.R;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * DashboardFragment
 * <p/>
 * Dashboard, includes weather, currency, news and buttons
 *
 */
public class DashboardFragment extends BaseLocationAwareFragment {

    /**
     * Krona per euro, computed in getExchangeRate as the inverse of the stored euro rate; it holds
     * 1 until a rate has been read.
     */
    private Float mExchangeRate = 1f;

    @Override
    public void onResume() {
        // Assigned before super.onResume() so the flag is already in place when the base class's
        // onResume runs.
        lockScreenOrientation = true;
        super.onResume();
        actionBarTitle = getString(R.string.home);
        setScreenName("Dashboard");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        final SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh_dashboard);
        // Pull-to-refresh repeats the startup updates, except that the aurora tile first refetches
        // forecasts and only redraws from the fetch callback.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            refreshAuroraForecast(view);
            updateWeather(view);
            getExchangeRate(view);
            showNearbyPlace(view);
            setupButtons(view);

            // The spinner is stopped at once, so it does not wait for any of the asynchronous
            // requests started above.
            mSwipeRefreshLayout.setRefreshing(false);
        });

        // If mLastLocation is still null at this point, showNearbyPlace below shows the newest
        // blog post; updateWeather calls it again after it has stored a location.
        updateWeather(view);
        getExchangeRate(view);
        showNearbyPlace(view);
        // Only draws the aurora forecast already stored; no fetch is made on first display.
        showAuroraForecast(view);
        setupButtons(view);

        return view;
    }

    /**
     * Takes the last device location and picks the forecast coordinates: the device's own when
     * inside the country, with the title set to the resolved city, or else the capital's
     * coordinates with a fixed title.
     */
    private void updateWeather(View view) {
        // Get last location
        Task task = getLastLocation();
        // getLastLocation can return null, in which case the weather tile is not updated and only
        // an error is logged.
        if (task != null) {
            // The activity-scoped listener is removed when the activity stops, so a late result
            // does not run after the screen is gone.
            task.addOnSuccessListener(getActivity(), location -> {
                // Get last known recent location.
                mLastLocation = (Location) location;
                GeoUtil geoUtil = new GeoUtil();
                if (geoUtil.checkIfLocationIsInCountry(mLastLocation)) {
                    // Passes the fragment's current root view, looked up when the location
                    // arrives, as the target for the forecast tile.
                    fetchWeatherForecastForLocation(getView(), getActivity().getApplication(),
                            mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    TextView weatherCityTextView = view.findViewById(R.id.textView_title_useful_stuff);
                    String city = geoUtil.getCityOfLocation(getActivity().getApplication(),
                            mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    // An empty city name keeps whatever title the view already shows.
                    if (!TextUtils.isEmpty(city)) {
                        weatherCityTextView.setText(city);
                    }
                    // Runs again now that mLastLocation is set, so the place tile switches from
                    // the blog post to the nearest place.
                    showNearbyPlace(view);
                } else {
                    // Outside the country the forecast uses the capital's fixed coordinates, and
                    // the place tile is left as it is.
                    fetchWeatherForecastForLocation(getView(), getActivity().getApplication(),
                            GeoUtil.COORDINATES_CAPITAL.latitude, GeoUtil.COORDINATES_CAPITAL.longitude);
                    ((TextView) view.findViewById(R.id.textView_title_useful_stuff)).setText("Reykjavik");
                }
            });
        } else {
            Log.e("MonaLisaApp", "DashboardFragment::updateWeather: Task was null");
        }
    }

    /**
     * Fills the place tile: with an in-country location it observes all type 1 places, finds the
     * nearest and observes that single place to render it; otherwise it observes all type 11
     * entries and renders the one with the highest ID.
     */
    private void showNearbyPlace(View view) {
        // Nothing happens while the fragment is detached, since getActivity() and the view
        // lifecycle owner are needed below.
        if (isAdded()) {
            final Manager manager = ((App)getActivity().getApplication()).getManager();
            GeoUtil geoUtil = new GeoUtil();

            if (mLastLocation != null && geoUtil.checkIfLocationIsInCountry(mLastLocation)) {
                // Get all places that are markers placed on the map and observe them
                manager.getAllAsLiveData(1).observe(getViewLifecycleOwner(), placeList -> {
                    long placeId;
                    // A null or empty list leaves the tile unchanged.
                    if (placeList != null && placeList.size() > 0) {
                        placeId = geoUtil.determineNearestPlace(mLastLocation, placeList);

                        // The nearest ID is turned back into a place through a second query, and
                        // only the first result is shown.
                        manager.getAsLiveData(new long[]{placeId}, 1).observe(getViewLifecycleOwner(), places -> {
                            if (places != null && places.size() > 0) {
                                updatePlaceWidget(view, places.get(0), 1, R.string.nearby);
                            } else {
                                Log.e("MonaLisaApp", "DashbaordFragment::showNearbyPlace: Place was null.");
                            }
                        });
                    }
                });
            } else {
                // No location or user is not in Iceland
                // Get all blog posts and observe them
                manager.getAllAsLiveData(11).observe(getViewLifecycleOwner(), placeList -> {
                    if (placeList != null && placeList.size() > 0) {
                        // Sort by ID and show the newest one
                        Collections.sort(placeList, (p1, p2) -> Long.compare(p1.getId(), p2.getId()));

                        // After the ascending sort the last element has the largest ID: for IDs 3,
                        // 9, 5 the list becomes 3, 5, 9 and the entry with ID 9 fills the tile.
                        updatePlaceWidget(view, placeList.get(placeList.size()-1), 11, R.string.overlay_new_post);
                    }
                });
            }
        }
    }

    /**
     * Loads the image, the overlay label and the name, then binds the image tap: type 11 entries
     * open their URL in a web view, and every other type opens PlaceDetailFragment with the type
     * and ID as arguments.
     */
    private void updatePlaceWidget(View view, IPlace searchedPlace, int placeType, int overlayText) {
        if (searchedPlace != null) {
            // These three parts go to the place's getImageUrl, which forms the image address from
            // them.
            String[] imagePrefixParts = {getString(R.string.app_base_url), "/app/places/", ".jpg"};
            Glide.with(getContext()).load(searchedPlace.getImageUrl(imagePrefixParts)).into((ImageView) view.findViewById(R.id.imageview_place_nearby));

            TextView overlayTextView = view.findViewById(R.id.textview_overlay_place_pic);
            overlayTextView.setText(getString(overlayText));

            TextView placeTextView = view.findViewById(R.id.textview_place);
            // Html.fromHtml renders markup and entities in the stored name as styled text.
            placeTextView.setText(Html.fromHtml(searchedPlace.getName()));

            if (placeType != 11) {
                // The listener is replaced on each call, so a tap always opens the place shown
                // most recently.
                view.findViewById(R.id.imageview_place_nearby).setOnClickListener(view1 -> {
                    PlaceDetailFragment placeDetailFragment = new PlaceDetailFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("PLACE_TYPE", placeType);
                    arguments.putLong("PLACE_ID", searchedPlace.getId());
                    placeDetailFragment.setArguments(arguments);
                    switchContent(R.id.contentMain, placeDetailFragment);
                });
            } else { // Blog posts open in a web view
                view.findViewById(R.id.imageview_place_nearby).setOnClickListener(view1 -> switchContent(R.id.contentMain, WebViewFragment.newInstance(searchedPlace.getUrl(), true )));
            }
        } else {
            // A null place only logs and tracks the error; the tile keeps its previous content.
            Log.e("MonaLisaApp", "DashboardFragment::showNearbyPlace: Place was null.");
            gaTrackEvent("Error", "DashboardFragment::showNearbyPlace", "Place was null");
        }
    }

    /**
     * Updates aurora borealis forecast
     * Uses Manager with callback to make sure data has arrived, before using it
     *
     * @param view Reference to rootView
     */
    private void refreshAuroraForecast(final View view) {
        Application application = getActivity().getApplication();

        ApiManager ManAPI = new ApiManager(application);
        FireBaseNorthernLightsManager FBManager = new FireBaseNorthernLightsManager(application);
        ManAPI.fetchAuroraForecasts(FBManager, application, new BaseManager.Callback() {
            @Override
            public void onSuccess() {
                // The callback can arrive after the user has left the screen; the isAdded check
                // keeps showAuroraForecast from working on a detached fragment.
                if (isAdded()) {
                    showAuroraForecast(view);
                    Log.i("MonaLisaApp", "Successfully updated aurora forecast.");
                }
            }

            @Override
            public void onFailure() {
                // On failure the tile keeps the value it already shows.
                Log.e("MonaLisaApp", "Updating aurora forecast failed.");
            }
        },true);
    }

    /**
     * Shows the current aurora borealis forecast
     *
     * @param view Reference to rootView
     */
    private void showAuroraForecast(View view) {
        // Be paranoid, check if fragment is added!
        if (isAdded()) {
            NorthernLightsManager FBManager = new FireBaseNorthernLightsManager(getActivity().getApplication());

            // Today's key as two-digit year, month and day, looked up in the stored forecast map.
            String d = (String) DateFormat.format("yyMMdd", new Date());
            // Stays 0 when no forecast exists for today, so the tile then shows 0 and the level
            // text for 0.
            int forecast = 0;
            Map<String, Integer> list = FBManager.getAuroraForecasts();
            if (list != null && list.get(d) != null) {
                forecast = list.get(d);
            } else {
                gaTrackEvent("Error", "Fetching aurora forecast", "Forecast null");
            }

            TextView upperText = view.findViewById(R.id.textview_top_upper);
            upperText.setText(String.valueOf(forecast));

            NorthernlightsUtil n = new NorthernlightsUtil();
            // The level text comes from the same integer shown in the upper text.
            String status = n.getLevelText(getActivity().getApplication(),forecast);

            TextView lowerText = view.findViewById(R.id.textview_top_lower);
            lowerText.setText(status);

            Glide.with(getContext()).load(getString(R.string.url_dashboard_image_aurora)).into((ImageView) view.findViewById(R.id.imageview_top_info));
        }
    }

    /**
     * Shows the currently saved exchange rate. If none has been saved yet,
     * fetches one from the backend first.
     *
     * @param view Reference to rootView
     */
    private void getExchangeRate(final View view) {
        // Calculate ISK Value
        CurrencyDataManager CurManager = new CurrencyDataManager(getActivity().getApplication());

        Glide.with(getContext()).load(getString(R.string.url_dashboard_image_currency)).into((ImageView) view.findViewById(R.id.imageview_right_info));
        final TextView upperText = view.findViewById(R.id.textview_right_upper);

        // If the euro currency cannot be formatted, the error is logged and the label keeps its
        // layout text; the rate below is still set.
        try {
            // Shows "1 € = " in the device's number format, as the rate below is the euro's.
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            fmt.setCurrency(Currency.getInstance("EUR"));
            upperText.setText(fmt.format((long) 1) + " = ");
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.e("MonaLisaApp", "DashboardFragment::getExchangeRate: ", e);
        }

        // Check if any currency data has been saved. If not, fetch it from backend and store it
        if (CurManager.getExchangeRate("EUR") <= 0) {
            BaseApp application = (BaseApp) getActivity().getApplication();
            de.brarifen.android.currencycalculator.managers.ApiManager ManagerAPI = new de.brarifen.android.currencycalculator.managers.ApiManager(application);
            // The report is requested with ISK as the base, and the callback reads the euro rate
            // again from CurManager after the fetch completes.
            ManagerAPI.fetchCurrencyReport(CurManager, application, "ISK", () -> {
                // Inverse of the stored euro rate: a stored 0.0068 gives 1 / 0.0068 ≈ 147.06,
                // which is shown as a krona amount in the device's currency format.
                mExchangeRate = 1 / CurManager.getExchangeRate("EUR");

                final TextView lowerText1 = view.findViewById(R.id.textview_right_lower);
                NumberFormat fmt1 = NumberFormat.getCurrencyInstance();
                fmt1.setCurrency(Currency.getInstance("ISK")); // Set default currency to ISK
                lowerText1.setText(fmt1.format(mExchangeRate));
            });
        } else {
            // Same computation, done at once because a positive rate is already stored; a stored
            // 0.005 becomes 200.
            mExchangeRate = 1 / CurManager.getExchangeRate("EUR");

            final TextView lowerText = view.findViewById(R.id.textview_right_lower);
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            fmt.setCurrency(Currency.getInstance("ISK")); // Set default currency to ISK
            lowerText.setText(fmt.format(mExchangeRate));
        }
    }

    /**
     * Fetches forecast from backend. And displays the forecast for today in the dashboard.
     *
     * @param view Reference to rootview
     * @param latitude Latitude of the forecast location
     * @param longitude Longitude of the forecast location
     */
    private void fetchWeatherForecastForLocation(final View view, final Context context, Double latitude, Double longitude) {
        try {
            de.brarifen.android.weather.managers.ApiManager WeatherManager = new de.brarifen.android.weather.managers.ApiManager(getActivity().getApplication());
            WeatherManager.fetchWeatherForecast(context, String.valueOf(latitude), String.valueOf(longitude), new retrofit2.Callback<ForecastResponseModel>() {
                @Override
                public void onResponse(Call<ForecastResponseModel> call, Response<ForecastResponseModel> response) {
                    // The tile is drawn only while the fragment is attached and the HTTP status is
                    // successful; otherwise the same error is logged and tracked.
                    if (isAdded() && response.isSuccessful()) {
                        ForecastResponseModel forecastList = response.body();
                        // Only the first forecast entry is used as the current weather.
                        de.brarifen.android.weather.model.List forecastNow = forecastList.getList()[0];

                        // Midpoint of minimum and maximum, rounded: min 2.4 and max 5.1 give 7.5 /
                        // 2 = 3.75, shown as 4°C.
                        int temp = Math.round((Float.parseFloat(forecastNow.getMain().getTemp_min()) + Float.parseFloat(forecastNow.getMain().getTemp_max())) / 2); // avg
                        String conditionString = forecastNow.getWeather()[0].getMain();
                        int conditionText; // We need this later for translating out condition to the users language

                        // Only four condition names map to translated strings; any other value
                        // shows the unknown string.
                        switch (conditionString) {
                            case "Clear":
                                conditionText = R.string.clear;
                                break;
                            case "Snow":
                                conditionText = R.string.snow;
                                break;
                            case "Clouds":
                                conditionText = R.string.clouds;
                                break;
                            case "Rain":
                                conditionText = R.string.rain;
                                break;
                            default:
                                conditionText = R.string.unknown;
                                break;
                        }

                        TextView upperText = view.findViewById(R.id.textview_left_upper);
                        upperText.setText(temp + "°C");

                        TextView lowerText = view.findViewById(R.id.textview_left_lower);
                        // The wind speed is shown as the model returns it, followed by m/s.
                        lowerText.setText(getString(R.string.conditions) + ": " + getString(conditionText) + "\n" + getString(R.string.wind) + ": " + forecastNow.getWind().getSpeed() + "m/s");

                        // The icon code from the first weather entry is appended to the image base
                        // URL with a .png suffix.
                        Glide.with(getContext()).load(getString(R.string.openweathermap_image_base_url) + forecastNow.getWeather()[0].getIcon() + ".png").into((ImageView) view.findViewById(R.id.imageview_left_info));
                    } else {
                        Log.e("MonaLisaApp", "DashBoardFragment::fetchWeatherForecastForLocation: Response not successful.");
                        gaTrackEvent("Error", "Fetch weather forecast", "Weather forecast response not successful");
                    }
                }

                @Override
                public void onFailure(Call<ForecastResponseModel> call, Throwable t) {
                    // Network failures only print the stack trace; the weather tile keeps its
                    // previous content.
                    t.printStackTrace();
                }
            });
        } catch (IllegalStateException e) {
            Log.e("MonaLisaApp", "DashBoardFragment::fetchWeatherForecastForLocation: User switched screens before weather API came back");
            gaTrackEvent("Error", "Fetch weather forecast in dashboard", "User switched screens before weather API came back");
        }
    }

    /**
     * Sets up buttons that are cilckable on the dashboard
     *
     * @param view Reference to rootView
     */
    private void setupButtons(View view) {
        // Each call creates new target fragment instances, and each listener reuses its instance
        // on every tap.
        Button bigButton1 = view.findViewById(R.id.bigButton1);
        Button bigButton2 = view.findViewById(R.id.bigButton2);

        bigButton1.setOnClickListener(getOnClickListener(new TourListFragment()));

        bigButton2.setOnClickListener(v -> {
            String id = "0"; // Unique identifier if unable to get the users real one

            Log.d("MonaLisaApp", "DashBoardFragment::open: Suggestions");

            gaTrackEvent("Dashboard", "Open", "Suggestions");

            // A null or empty ID, or any exception while reading it, leaves the fallback "0" in
            // place.
            try {
                DataManager DataManager = ((BaseApp) getActivity().getApplication()).getDataManger();
                id = DataManager.getUserID();

                if (Strings.isNullOrEmpty(id)) {
                    Log.e("MonaLisaApp", "Unable to determine user ID: Not set yet!");
                    id = "0";
                }
            } catch (Exception e) {
                Log.e("MonaLisaApp", "Unable to determine user ID: ", e);
            }

            String coordinates;

            if (mLastLocation == null) {
                // If user has not allowed access to their mLocation we just preset it to Reykjavik
                coordinates = "64.133333,-21.933333";
            } else {
                // Joined as latitude,longitude with no space, the same form as the fallback above.
                coordinates = mLastLocation.getLatitude()+","+mLastLocation.getLongitude();
            }

            // With neither a user ID nor a location, the address ends in /suggestions/0/ followed
            // by the fallback coordinate pair.
            switchContent(R.id.contentMain, WebViewFragment.newInstance(getString(R.string.backend_base_url) + "/suggestions/" + id + "/" + coordinates, true));
        });

        Button buttonPlaces1 = view.findViewById(R.id.buttonPlaces1);
        Button buttonPlaces2 = view.findViewById(R.id.buttonPlaces2);
        Button buttonPlaces3 = view.findViewById(R.id.buttonPlaces3);
        Button buttonPlaces4 = view.findViewById(R.id.buttonPlaces4);
        Button buttonPlaces5 = view.findViewById(R.id.buttonPlaces5);
        Button buttonPlaces6 = view.findViewById(R.id.buttonPlaces6);

        // Each place button opens the place map for one place type, which the listener below
        // passes in the PLACE_TYPE argument.
        buttonPlaces1.setOnClickListener(getOnClickListener(new PlaceMapFragment(), 4));
        buttonPlaces2.setOnClickListener(getOnClickListener(new PlaceMapFragment(), 5));
        buttonPlaces3.setOnClickListener(getOnClickListener(new PlaceMapFragment(), 7));
        // blog
        buttonPlaces4.setOnClickListener(getOnClickListener(new PlaceMapFragment(), 11));
        buttonPlaces5.setOnClickListener(getOnClickListener(new PlaceMapFragment(), 14));
        buttonPlaces6.setOnClickListener(getOnClickListener(new PlaceMapFragment(), 15));

        // The weather, currency and aurora tiles open their full screens when tapped.
        view.findViewById(R.id.imageview_left_info).setOnClickListener(getOnClickListener(new WeatherForecastListFragment()));

        // Currency
        view.findViewById(R.id.imageview_right_info).setOnClickListener(getOnClickListener(new CurrencyCalcFragment()));

        // Aurora
        view.findViewById(R.id.imageview_top_info).setOnClickListener(getOnClickListener(new NorthernlightsFragment()));
    }

    /**
     * Builds a listener that logs and tracks the target's class name, then swaps that fragment
     * into the main content area.
     */
    private View.OnClickListener getOnClickListener(final BaseFragment fragment) {
        return v -> {
            Log.d("MonaLisaApp", "DashBoardFragment::open: " + fragment.getClass().getSimpleName());

            // Tracking touch of each button
            gaTrackEvent("Dashboard", "Open", fragment.getClass().getSimpleName());

            switchContent(R.id.contentMain, fragment);
        };
    }

    /**
     * Fragments to display places data, need a PlaceType so we pass it with the Fragment
     *
     * @param fragment To start on click
     * @param placeType Place type from BaseManager
     * @return Listener that opens the fragment
     */
    private View.OnClickListener getOnClickListener(final BaseFragment fragment, final int placeType) {
        // The arguments are set on each tap, just before the fragment is shown, so the type is
        // already there when it starts.
        return v -> {
            Bundle arguments = new Bundle();
            arguments.putInt("PLACE_TYPE", placeType);
            fragment.setArguments(arguments);

            // getScreenName(placeType) adds the type's screen name to both the log line and the
            // tracking label.
            Log.d("MonaLisaApp", "DashBoardFragment::open: " + fragment.getClass().getSimpleName() + " / " + getScreenName(placeType));

            // Tracking touch of each button
            gaTrackEvent("Dashboard", "Open", fragment.getClass().getSimpleName() + " / " + getScreenName(placeType));

            switchContent(R.id.contentMain, fragment);
        };
    }
}

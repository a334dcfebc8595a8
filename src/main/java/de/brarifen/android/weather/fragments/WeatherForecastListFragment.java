/*
 * Shows a weather forecast for a city picked from a spinner, as a staggered grid of cards plus a
 * SnakeView line of temperatures. onCreateView wires up the spinner, the grid and pull-to-refresh.
 * Choosing a city stores it in mSelectedCity and calls fetchWeatherForecastForLocation, which
 * refresh also calls. The Retrofit callback replaces the RecyclerView adapter with a new
 * WeatherForecastRecyclerViewAdapter built from the response, then feeds the snake the temperature
 * range and one midpoint per entry. The inner adapter turns each forecast entry into a card with a
 * relative date label, rounded temperature, condition text, wind speed and a Glide-loaded icon.
 */
package de.brarifen.android.weather.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.txusballesteros.SnakeView;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.activities.BaseActivity;
import de.brarifen.android.base.fragments.BaseLocationAwareFragment;
import de.brarifen.android.weather.R;
import de.brarifen.android.weather.managers.ApiManager;
import de.brarifen.android.weather.model.ForecastResponseModel;
import de.brarifen.android.weather.model.List;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of weather forecasts.
 */
@SuppressWarnings("unused")
public class WeatherForecastListFragment extends BaseLocationAwareFragment implements AdapterView.OnItemSelectedListener {
    private RecyclerView mRecyclerView;

    private SnakeView mSnakeView;

    /**
     * Last city chosen in the spinner; pull-to-refresh refetches it, so it stays null until the
     * first selection.
     */
    private String mSelectedCity;

    @Override
    public void onResume() {
        actionBarTitle = getString(R.string.weather);
        setScreenName("Weather");
        // The offline hint is only shown here; a later successful fetch hides it again.
        if (!((BaseApp) getActivity().getApplication()).isOnline()) {
            offlineHintVisible(true, R.id.textview_weather_offline);
        }
        ((BaseActivity) getActivity()).setmCurrentSelectedMenuItemId(R.id.nav_weather);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather_forecast_list, container, false);

        // Attaching the listener here means the spinner's initial selection, which Android reports
        // through onItemSelected once laid out, triggers the first fetch.
        spinnerSetup(v);

        mSnakeView = v.findViewById(R.id.snake);

        mRecyclerView = v.findViewById(R.id.rv_fragment_weather_list);
        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        final SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swiperefresh_fragment_weather);
        // The refresh indicator is cleared at once rather than when the response arrives, since
        // the request runs asynchronously.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            fetchWeatherForecastForLocation(mSelectedCity);
            swipeRefreshLayout.setRefreshing(false);
        });

        // pick the number of grid columns from the screen width
        final float widthDp = screenWidth();
        // Columns by width in dp: 1000 or more gives 3, from 450 to under 1000 gives 2, below 450
        // gives 1; for example 600 gives 2. The last branch is only reached below 450, so exactly
        // one manager is set.
        if (widthDp >= 1000) {
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3,
                    StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (widthDp >= 450) {
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (widthDp <= 450) {
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }

        return v;
    }

    private void spinnerSetup(View v) {
        Spinner spinner = v.findViewById(R.id.spinner_fragment_weather_cities);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.weather_cities_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    private void fetchWeatherForecastForLocation(String location) {
        // A new ApiManager is built on every fetch; both the constructor and the call take the
        // application context.
        ApiManager apiManager = new ApiManager(getActivity().getApplication());
        apiManager.fetchWeatherForecast(getActivity().getApplication(), location, new Callback<ForecastResponseModel>() {
            @Override
            public void onResponse(Call<ForecastResponseModel> call, Response<ForecastResponseModel> response) {
                // An unsuccessful HTTP response only logs and sends an analytics event, leaving
                // the current cards and snake as they are.
                if (response.isSuccessful()) {
                    // The UI is not touched while mRecyclerView is still unset.
                    if (mRecyclerView != null) {
                        WeatherForecastRecyclerViewAdapter weatherAdapter =
                                new WeatherForecastRecyclerViewAdapter(response.body());
                        // Passing false leaves the existing item views in place instead of
                        // removing and recycling them before the new data is bound.
                        mRecyclerView.swapAdapter(weatherAdapter, false);

                        // Seeding with the extreme floats lets the first entry set both bounds:
                        // temp_min values 3.5 and 1.0 with temp_max values 7.0 and 9.5 give a
                        // range of 1.0 to 9.5. Temperatures arrive as strings and are parsed on
                        // each use.
                        float minimum = Float.MAX_VALUE;
                        float maximum = -Float.MAX_VALUE;

                        for (List forecast : response.body().getList()) {
                            if (Float.parseFloat(forecast.getMain().getTemp_min()) < minimum) {
                                minimum = Float.parseFloat(forecast.getMain().getTemp_min());
                            }
                            if (Float.parseFloat(forecast.getMain().getTemp_max()) > maximum) {
                                maximum = Float.parseFloat(forecast.getMain().getTemp_max());
                            }
                        }

                        // The range is set before any values are added; each value is then the
                        // midpoint of one entry, added in list order, for example (1.0 + 9.5) / 2
                        // = 5.25.
                        mSnakeView.setMinValue(minimum);
                        mSnakeView.setMaxValue(maximum);

                        for (List forecast : response.body().getList()) {
                            mSnakeView.addValue(
                                    (Float.parseFloat(forecast.getMain().getTemp_min()) +
                                            Float.parseFloat(forecast.getMain().getTemp_max())) / 2);
                        }

                        offlineHintVisible(false, R.id.textview_weather_offline);
                    }
                } else {
                    Log.e("MonaLisaApp", "Failed retrieving weather forecast.");
                    gaTrackEvent("Error", "WeatherForecastListFragment::fetchWeatherForecastForLocation",
                            "Failed retrieving weather forecast");
                }
            }

            @Override
            public void onFailure(Call<ForecastResponseModel> call, Throwable t) {
                Log.e("MonaLisaApp", "Failed retrieving weather forecast.", t);
                gaTrackEvent("Error", "WeatherForecastListFragment::fetchWeatherForecastForLocation",
                        "Failed retrieving weather forecast");
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Read from the same array resource that backs the spinner adapter, so pos indexes the
        // visible entry directly.
        String[] cities = getResources().getStringArray(R.array.weather_cities_array);
        mSelectedCity = cities[pos];
        // An empty entry is recorded but not fetched; mSelectedCity still becomes empty, so a
        // later refresh passes the empty string on.
        if (!TextUtils.isEmpty(mSelectedCity)) {
            fetchWeatherForecastForLocation(mSelectedCity);
        } else {
            Log.e("MonaLisaApp", "onItemSelected: Couldn't grab weather for: " + pos);
            gaTrackEvent("Error", "WeatherForecastListFragment::onItemSelected",
                    "Couldn't grab weather for: " + pos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Simple adapter populating a list of cards with weatherforecast data.
     *
     * @see RecyclerView
     */
    class WeatherForecastRecyclerViewAdapter
            extends RecyclerView.Adapter<WeatherForecastRecyclerViewAdapter.TourViewHolder> {
        private java.util.List<List> forecasts = new ArrayList<>();

        /**
         * Copies the forecast array into the list; a null model or null list leaves it empty, so
         * getItemCount returns 0 and no cards are shown.
         */
        WeatherForecastRecyclerViewAdapter(ForecastResponseModel forecasts) {
            if (forecasts != null && forecasts.getList() != null) {
                this.forecasts.addAll(Arrays.asList(forecasts.getList()));
            }
        }

        @Override
        public TourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_weather, parent, false);
            return new TourViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TourViewHolder holder, int position) {
            List forecast = forecasts.get(position);

            try {
                // Today and tomorrow are formatted in the same yyyy-MM-dd pattern as the date part
                // of dt_txt, so a plain string compare picks the label; Calendar handles month and
                // year rollover for tomorrow.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

                String date;
                String time;

                // dt_txt is split at its space into date and time, and the first five characters
                // of the time keep hours and minutes, so 15:00:00 shows as 15:00. Entries after
                // tomorrow show the raw date part.
                if (forecast.getDt_txt().split(" ")[0].equalsIgnoreCase(today)) {
                    date = getString(R.string.today);
                    time = forecast.getDt_txt().split(" ")[1].substring(0, 5);
                } else if (forecast.getDt_txt().split(" ")[0].equalsIgnoreCase(tomorrow)) {
                    date = getString(R.string.tomorrow);
                    time = forecast.getDt_txt().split(" ")[1].substring(0, 5);
                } else {
                    date = forecast.getDt_txt().split(" ")[0];
                    time = forecast.getDt_txt().split(" ")[1].substring(0, 5);
                }

                // The temperature is the rounded midpoint: min 2.4 and max 5.0 give 3.7, shown as
                // 4.
                int temp = Math.round((Float.parseFloat(forecast.getMain().getTemp_min()) +
                        Float.parseFloat(forecast.getMain().getTemp_max())) / 2);
                int conditions;
                // Only the first weather element is used; any main value other than the four
                // listed falls back to the unknown string.
                switch (forecast.getWeather()[0].getMain()) {
                    case "Clouds":
                        conditions = R.string.clouds;
                        break;
                    case "Rain":
                        conditions = R.string.rain;
                        break;
                    case "Snow":
                        conditions = R.string.snow;
                        break;
                    case "Clear":
                        conditions = R.string.clear;
                        break;
                    default:
                        conditions = R.string.unknown;
                        break;
                }
                // The first card is titled now whatever its timestamp.
                holder.textViewTitle.setText(position == 0 ? getString(R.string.now) : (date + " (" + time + ")"));
                holder.textViewDescription.setText(getString(R.string.temperature) + ": " + temp + "°C\n" +
                        getString(R.string.conditions) + ": " + getString(conditions) + "\n" +
                        getString(R.string.wind) + ": " + forecast.getWind().getSpeed() + "m/s"
                );

                // The icon URL is the base URL resource followed by the icon code and .png.
                Glide.with(getContext())
                        .load(getString(R.string.openweathermap_image_base_url) + forecast.getWeather()[0].getIcon() + ".png")
                        .into(holder.imageView);
            } catch (NullPointerException e) {
                // Only NullPointerException is caught here, which covers a missing dt_txt, main,
                // weather entry or wind, or a null condition in the switch; the card is then left
                // partly or wholly unbound.
                Log.e("MonaLisaApp", "WeatherForecastListFragment::onBindViewHolder: ", e);
                gaTrackEvent("Error", "WeatherForecastListFragment::onBindViewHolder",
                        "Couldn't grab weather for: " + e.getMessage());
            }
        }

        @Override
        public int getItemCount() {
            return forecasts.size();
        }

        class TourViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewDescription;
            ImageView imageView;

            /**
             * Looks up the card's views once, so onBindViewHolder can set them without further
             * findViewById calls.
             */
            TourViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview_weather);
                textViewTitle = itemView.findViewById(R.id.title);
                textViewDescription = itemView.findViewById(R.id.description);
                imageView = itemView.findViewById(R.id.photo);
            }
        }
    }
}

/*
 * Shows Wikipedia articles near the device on a map and in a list, and opens a tapped article in a
 * web view. Creating the view sets up the map, the language spinner and the list, and the list
 * setup starts the first fetch. It passes the last known location, or a fixed fallback, to the
 * wiki ApiManager; the response is sorted by distance, kept in mArticles, drawn as markers and
 * bound to a new adapter. mLocale, chosen in the spinner, is shared by the request and by the
 * article URLs built on clicks.
 */
package de.brarifen.android.wikipedia.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.activities.BaseActivity;
import de.brarifen.android.base.adapters.BubblyInfoWindowAdapter;
import de.brarifen.android.base.fragments.BaseMapFragment;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.base.util.GeoUtil;
import de.brarifen.android.geofencing.managers.GeofenceManager;
import de.brarifen.android.geofencing.managers.MemoryGeofenceManager;
import de.brarifen.android.wikipedia.R;
import de.brarifen.android.wikipedia.managers.ApiManager;
import de.brarifen.android.wikipedia.model.Item;
import de.brarifen.android.wikipedia.model.WikipediaResponseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WikipediaFragment extends BaseMapFragment implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, AdapterView.OnItemSelectedListener {

    /**
     * Latest fetched articles, sorted nearest first; onResume rebinds them instead of fetching
     * again when the list is not empty.
     */
    private List<Item> mArticles = new ArrayList<>();
    /**
     * Language value from R.array.wikipedia_languages_values; it picks the API language and fills
     * the Wikipedia URL format for article links.
     */
    private String mLocale;
    private MapView mMapView;

    @Override
    public void onResume() {
        super.onResume();
        // Title and screen name are set on every resume, so they are restored when the fragment
        // returns from the back stack.
        this.actionBarTitle = getString(R.string.wikipedia);
        this.setScreenName("Wikipedia");

        // When offline, the map is hidden and the offline hint is shown; the list logic below
        // still runs.
        if (!((BaseApp) getActivity().getApplication()).isOnline()) {
            getActivity().findViewById(R.id.mapView_wikipedia).setVisibility(View.GONE);
            offlineHintVisible(true, R.id.textview_wikipedia_offline);
        }

        ((BaseActivity) getActivity()).setmCurrentSelectedMenuItemId(R.id.nav_wikipedia);
        // An empty list triggers a location lookup and fetch; otherwise the cached articles are
        // rebound to a fresh adapter without a network call.
        if (getView() != null && (this.mArticles == null || this.mArticles.isEmpty())) {
            getLocationAndFetchArticles(this.getView().findViewById(R.id.rv_wikipedia), this.getView().findViewById(R.id.swiperefresh_fragment_wikipedia));
        } else if (getView() != null && this.mArticles != null && !this.mArticles.isEmpty()) {
            ((RecyclerView) this.getView().findViewById(R.id.rv_wikipedia)).setAdapter(new ItemRecyclerViewAdapter(this.mArticles));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wikipedia, container, false);
        // Index 0 of the values array is the default language, matching the spinner's initial
        // selection of position 0.
        mLocale = getResources().getStringArray(R.array.wikipedia_languages_values)[0];
        // The map, spinner and list are set up before the view is returned; the list setup already
        // starts a fetch.
        setupMap(savedInstanceState, rootView);
        spinnerSetup(rootView);
        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupMap(final Bundle savedInstanceState, final View rootView) {
        mMapView = rootView.findViewById(R.id.mapView_wikipedia);
        // MapView needs its lifecycle calls forwarded by hand; onCreate gets the saved state, and
        // onResume is called at once so the map draws in this new view.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // A failure to initialise the Maps SDK is only printed, and the code still goes on to
            // request the map.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onMapReady on this fragment receives the GoogleMap once it is ready.
        mMapView.getMapAsync(this);
    }

    private void spinnerSetup(View rootView) {
        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_wikipedia_lang);
        // Spinner labels come from R.array.wikipedia_languages and are matched by position to
        // R.array.wikipedia_languages_values in onItemSelected, so both arrays must keep the same
        // order and length.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.wikipedia_languages, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is attached only after position 0 is selected.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(this);
    }

    private void setupRecyclerView(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_wikipedia);
        recyclerView.setHasFixedSize(true);
        // Wide screens get a two-column staggered grid, narrower ones a single vertical list.
        if (this.w450dp()) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplication()));
        }

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_fragment_wikipedia);
        // A pull to refresh repeats the whole location lookup and fetch with the current mLocale.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getLocationAndFetchArticles(recyclerView, swipeRefreshLayout);
        });

        getLocationAndFetchArticles(recyclerView, swipeRefreshLayout);
    }


    private void getLocationAndFetchArticles(final RecyclerView recyclerView, final SwipeRefreshLayout swipeRefreshLayout) {
        // The base class supplies the last-location Task; a null Task is only logged, so no
        // articles are loaded.
        Task lastLocationTask = this.getLastLocation();
        if (lastLocationTask == null) {
            Log.e("MonaLisaApp", "WikipediaFragment::getLocationAndFetchArticles: Task was null");
        } else {
            // The listener runs only if the Task succeeds and is tied to the activity's lifecycle;
            // a failed Task fetches nothing.
            lastLocationTask.addOnSuccessListener(this.getActivity(), (OnSuccessListener<Location>) mLastLocation -> {
                // The location is stored in the inherited mLastLocation, even when null, so a
                // later language change reuses it or skips the fetch.
                WikipediaFragment.this.mLastLocation = (Location) mLastLocation;
                if (null != mLastLocation) {
                    WikipediaFragment.this.mLastLocation = (Location) mLastLocation;
                    fetchNearbyWikiArticles(recyclerView, swipeRefreshLayout, new LatLng((WikipediaFragment.this.mLastLocation).getLatitude(), (WikipediaFragment.this.mLastLocation).getLongitude()));
                } else {
                    // No known location: fall back to the capital's coordinates
                    fetchNearbyWikiArticles(recyclerView, swipeRefreshLayout, GeoUtil.COORDINATES_CAPITAL);
                }
            });
        }
        // Runs straight after the listener is registered, before any location arrives, so the
        // refresh spinner stops at once and not when the articles load.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void fetchNearbyWikiArticles(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, LatLng coordinates) {
        // Old markers are cleared before the request, so a refresh or language change never leaves
        // markers from an earlier result.
        if (mMap != null) {
            mMap.clear();
        }
        // A new ApiManager per request carries the current mLocale, so the request goes to the
        // wiki of the selected language.
        ApiManager apiManager = new ApiManager(getActivity().getApplication(), mLocale);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        // Radius and limit are read as strings from the default preferences, falling back to
        // "1000" and "100" when unset, and passed through unchanged.
        String range = prefs.getString("wikipedia_range", "1000");
        String num = prefs.getString("wikipedia_num", "100");
        apiManager.fetchNearbyWikiArticles(getActivity().getApplication(), coordinates, range, num, new Callback<WikipediaResponseModel>() {
            @Override
            public void onResponse(Call<WikipediaResponseModel> call, Response<WikipediaResponseModel> response) {
                if (response.isSuccessful()) {
                    // The geosearch list is copied into a new ArrayList, so sorting and later use
                    // do not touch the response model.
                    mArticles = new ArrayList(response.body().getQuery().getGeosearch());
                    // Sorts ascending by distance; distances 250, 40 and 900 become 40, 250, 900,
                    // and equal distances keep their response order because the sort is stable.
                    Collections.sort(mArticles, (o1, o2) -> {
                        if ((o1.getDist() < o2.getDist()))
                            return -1;
                        if ((o1.getDist() > o2.getDist()))
                            return 1;
                        else
                            return 0;
                    });

                    // Markers are added in sorted order; each one moves the camera, so the view
                    // ends on the farthest article.
                    for (Item article : mArticles) {
                        addArticleToMap(article);
                    }
                    // A new adapter is bound on each success and holds mArticles itself, so list
                    // clicks index into exactly the list shown.
                    ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(mArticles);
                    recyclerView.setAdapter(itemRecyclerViewAdapter);
                } else {
                    Log.e("MonaLisaApp", "Failed retrieving nearby wiki articles.");
                    // A non-2xx response is logged and reported as an analytics event; the list
                    // and the cleared map stay as they are.
                    gaTrackEvent("Error", "WikipediaFragment::fetchWeatherForecastForLocation", "Failed retrieving nearby wiki articles");
                }
            }

            // A network or parsing failure is ignored: no message is shown, and the map stays
            // cleared.
            @Override
            public void onFailure(Call<WikipediaResponseModel> call, Throwable t) {
            }
        });
        swipeRefreshLayout.setRefreshing(false);
    }

    private void addArticleToMap(Item article) {
        if (mMap != null) {
            // Each marker is blue, centred on its point, uses the title for both title and
            // snippet, and takes its position from the article's latitude and longitude.
            Marker articleMarker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                    .title(article.getTitle())
                    .snippet(article.getTitle())
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(article.getLat().floatValue(), article.getLon().floatValue())));
            // The article is kept as the marker tag so onInfoWindowClick can get its page id back.
            articleMarker.setTag(article);
            // Zoom 5.0 is a wide, regional view, centred on this article's getLocation().
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(article.getLocation(), 5.0f));
        } else {
            // With no map yet, the marker is skipped and reported; the list still shows the
            // article.
            Log.e("MonaLisaApp", "No map to put the marker on!");
            gaTrackEvent("Error", "Add wiki article to map", "Map object was null");
        }

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The custom info window adapter and click listener are set once the map exists, so
        // tapping a bubble reaches onInfoWindowClick.
        mMap.setInfoWindowAdapter(new BubblyInfoWindowAdapter(this));
        mMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The tag set in addArticleToMap is cast back to Item; markers added without one would
        // give null here.
        Item article = (Item) marker.getTag();
        // The URL is the locale-filled wikipedia_url plus "?curid=" and the page id, and the web
        // view opens only if URLUtil accepts it.
        if (URLUtil.isValidUrl(getString(R.string.wikipedia_url, mLocale) + "?curid=" + article.getPageid())) {
            final WebViewFragment articleFragment = WebViewFragment.newInstance(getString(R.string.wikipedia_url, mLocale) + "?curid=" + article.getPageid(), true);
            this.switchContent(R.id.contentMain, articleFragment);
        }
        // The click is tracked whether or not the URL was valid.
        gaTrackEvent("Wikipedia", "onInfoWindowClick", "User clicked on Wikipedia article for: " + marker.getTitle());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            // The map view gets its destroy call forwarded so its resources are released with the
            // view.
            mMapView.onDestroy();
        }
        if (mMap != null) {
            // The My Location layer is turned off only when neither fine nor coarse location
            // permission is granted.
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(false);
            }

            mMap.clear();
        }

        // Orientation goes back to unspecified when the view is destroyed, so no orientation fixed
        // on this screen carries over.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        final RecyclerView recyclerView = (RecyclerView) this.getView().findViewById(R.id.rv_wikipedia);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.swiperefresh_fragment_wikipedia);
        // The spinner position indexes the values array, e.g. position 2 takes its third entry,
        // which becomes the new mLocale.
        mLocale = getResources().getStringArray(R.array.wikipedia_languages_values)[i];
        // An empty value is logged and tracked, but mLocale has already been set to it, so later
        // URLs and requests use it.
        if (TextUtils.isEmpty(mLocale)) {
            Log.e("MonaLisaApp", "onItemSelected: Couldn't grab wiki article for language: " + i);
            gaTrackEvent("Error", "WikipediaFragment::onItemSelected", "Couldn't grab wiki article for language: " + i);
        } else if (mLastLocation != null) {
            fetchNearbyWikiArticles(recyclerView, swipeRefreshLayout, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    /**
     * Binds each article to a card and keeps the list it was given, which is why the fragment
     * makes a new adapter for each new list.
     */
    class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {
        private List<Item> wikiArticles;

        ItemRecyclerViewAdapter(List<Item> wikiArticles) {
            this.wikiArticles = wikiArticles;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_wiki_article, viewGroup, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            Item currentArticle = wikiArticles.get(position);
            viewHolder.imageView.setImageResource(R.drawable.ic_wikipedia);
            viewHolder.textViewTitle.setText(currentArticle.getTitle());
            // Shows the localised distance label, then the distance with an "m" suffix.
            viewHolder.textViewDescription.setText(String.format("%s: %sm", getString(R.string.distance), currentArticle.getDist().toString()));
        }

        @Override
        public int getItemCount() {
            return wikiArticles.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewDescription;
            ImageView imageView;
            Context mContext;

            ItemViewHolder(final View itemView) {
                super(itemView);
                this.cardView = (CardView) itemView.findViewById(R.id.cardview_wiki_article);
                this.imageView = itemView.findViewById(R.id.wiki_article_photo);
                this.textViewTitle = itemView.findViewById(R.id.wiki_article_title);
                this.textViewDescription = itemView.findViewById(R.id.wiki_article_description);
                // The context is taken from the card view once the fields are bound.
                this.mContext = this.cardView.getContext();

                itemView.setOnClickListener((View.OnClickListener) v -> {
                    // getLayoutPosition picks the article at the row's current place in
                    // wikiArticles.
                    final Item clickedArticle = wikiArticles.get(this.getLayoutPosition());
                    // Only an article with a page id opens in the web view; otherwise a Snackbar
                    // reports the missing id.
                    if (!TextUtils.isEmpty(clickedArticle.getPageid())) {
                        gaTrackEvent("Wikipedia", "Click", "Click on Wikipedia item");
                        final WebViewFragment articleFragment = WebViewFragment.newInstance(getString(R.string.wikipedia_url, mLocale) + "?curid=" + clickedArticle.getPageid(), true);
                        switchContent(R.id.contentMain, articleFragment);
                    } else {
                        gaTrackEvent("Error", "Click", "User clicked on Wikipedia item but link was empty or null");
                        Snackbar.make(getActivity().getWindow().getDecorView(), "Could not find ItemID", Snackbar.LENGTH_LONG).show();
                    }
                });

                // Long press registers a geofence for the article's location
                itemView.setOnLongClickListener((View.OnLongClickListener) view -> {
                    // A new MemoryGeofenceManager is created on each long press; the id
                    // "wikipedia_" plus the page id keeps one geofence per article.
                    GeofenceManager geofence = new MemoryGeofenceManager(getActivity().getApplication());
                    Item selectedArticle = wikiArticles.get(this.getLayoutPosition());
                    // An article already monitored is skipped silently, with no toast shown.
                    if (!geofence.isPlaceMonitored("wikipedia_" + selectedArticle.getPageid())) {
                        geofence.addGeofenceForPlace("wikipedia_" + selectedArticle.getPageid(), selectedArticle.getLocation(), new GeofenceManager.Callback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getActivity(), "Geofence registered.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(getActivity(), "Failed to register geofence.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Returning true consumes the long press, so the normal click handler does not
                    // also open the article.
                    return true;
                });
            }
        }
    }
}

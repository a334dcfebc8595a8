/*
 * Shows one place, loaded by the id and type in the fragment arguments through the app's Manager
 * as LiveData, with its image, HTML text and title, a small gesture-free map with a marker, a
 * slowly turning Street View preview and one floating button. Each time the LiveData emits a
 * non-empty list, the first place drives prepareUi, prepSeekBar, prepButtons and prepPanoramaView
 * on the same inflated layout. The embedded MapView and StreetViewPanoramaView get their lifecycle
 * calls forwarded by hand. onPause saves the map camera and addPlaceToMap reapplies it once. Taps
 * move on via switchContent to PlaceMapFragment, StreetViewFragment or WebViewFragment, and the
 * button either toggles audio through MediaService intents, opens the website, or is hidden.
 */
package de.brarifen.android.tours.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.base.managers.Manager;
import de.brarifen.android.base.model.IPlace;
import de.brarifen.android.base.services.MediaService;
import de.brarifen.android.base.util.AssetUtil;
import de.brarifen.android.tours.R;

import java.util.Locale;

/**
 * Display details of a place: map if place has location and audio button if place has a media asset
 * mainly for area specific descriptions.
 */
public class PlaceDetailFragment extends MapFragment implements OnMapReadyCallback {

    /**
     * Camera saved in onPause; addPlaceToMap applies it once after its default zoom and then sets
     * it to null, so later place updates start from the place-centred view again.
     */
    private CameraPosition mCameraPosition;
    /**
     * Created with the layout in onCreateView; the GoogleMap it provides arrives later in
     * onMapReady.
     */
    private MapView mMapView;
    /**
     * The panorama made by the latest prepPanoramaView call; null until the first place arrives
     * and again after onDestroyView, which is why every lifecycle forward checks it.
     */
    private StreetViewPanoramaView mStreetViewPanoramaView;

    /**
     * Assigned in prepSeekBar, which runs before prepButtons, so the audio click handlers always
     * find it set.
     */
    private SeekBar mSeekbarAudio;

    /**
     * Playback state as this fragment sees it; only startPlayback and stopPlayback change it, and
     * both click paths use it to pick play or stop.
     */
    private boolean mPlaying = false;

    @Override
    public void onResume() {
        // Set before super.onResume() so the inherited resume logic sees the value.
        lockScreenOrientation = true;
        super.onResume();
        // MapView and the panorama view need their lifecycle forwarded by hand. onCreate,
        // onPause, onLowMemory and onDestroy are mirrored in this class too.
        mMapView.onResume();
        if (mStreetViewPanoramaView != null) {
            mStreetViewPanoramaView.onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_place_detail, container, false);
        mMapView = layout.findViewById(R.id.mapview_placedetail);
        // MapView needs onCreate with the saved state before use; getMapAsync calls onMapReady
        // later, which may happen before or after the place data arrives.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        // Needed to display the map
        if (mMap == null) {
            try {
                MapsInitializer.initialize(getActivity().getApplication());
            } catch (Exception e) {
                // A failed initialisation is only printed; the layout is still built and returned.
                e.printStackTrace();
            }
        }
        // The cast expects the running Application to be a BaseApp.
        final Manager manager =
                ((BaseApp) getActivity().getApplication()).getManager();

        // Select place by id that is passed in arguments (place type decides which manager method is called)
        if (getArguments() != null && getArguments().containsKey("PLACE_ID")) {
            // The type picks the manager lookup and is also handed to the map and street view
            // fragments opened from here.
            mPlaceType = getArguments().getInt("PLACE_TYPE");
            // The observer is bound to the view lifecycle, so it stops with the view; it can fire
            // again on data changes, which reruns every prep step below on the same layout.
            manager.getAsLiveData(new long[]{getArguments().getLong("PLACE_ID")}, mPlaceType).
                    observe(getViewLifecycleOwner(), places -> {
                        if (places != null && places.size() > 0) {
                            // Only the first place of the result is used.
                            mPlace = places.get(0);

                            // Prepare views
                            prepareUi(layout, mPlace);
                            // Must run before prepButtons, whose audio handlers call
                            // mSeekbarAudio.
                            prepSeekBar(layout);
                            prepButtons(layout, mPlace);
                            prepPanoramaView(getArguments(), layout, mPlace);

                            // Prepare sharing text
                            setShareText(getString(R.string.share_place_message,
                                    mPlace.getName(),
                                    mPlace.getPosition().latitude, mPlace.getPosition().longitude,
                                    mPlace.getUrl(),
                                    mPlace.getDescription(Locale.getDefault().getLanguage().toLowerCase())));

                            // Add place to map
                            if(mMapView != null) {
                                // If the map is not ready yet, mMap is null and addPlaceToMap only
                                // logs; onMapReady then adds a marker only when mPlaces holds
                                // exactly one non-null place.
                                addPlaceToMap(mMap, mPlace);
                            }
                        } else {
                            // On a null or empty result the views stay unfilled but the layout is
                            // still shown.
                            Log.e("MonaLisaApp", "PlaceDetailFragment::onCreateView: Unable to get Places.");
                        }
                    });
        } else {
            // We didn't get a place ID
            Log.e("MonaLisaApp", "PlaceDetailFragment onCreateView: Fragment called without place ID");
        }
        // Returned at once; its content is filled in later by the LiveData observer.
        return layout;
    }

    /**
     * Sets up the Street View preview card: creates the panorama view, loads it asynchronously at
     * the place position, turns its camera, and makes taps open the full StreetViewFragment.
     */
    private void prepPanoramaView(Bundle savedInstanceState, View layout, IPlace place) {
        StreetViewPanoramaView streetViewPanoramaView =
                layout.findViewById(R.id.streetviewpanorama_placedetail);
        if (streetViewPanoramaView != null) {
            // A place that arrives again replaces the panorama created for the earlier one.
            if (mStreetViewPanoramaView != null) {
                // A repeated LiveData emission would otherwise leave the earlier panorama created
                // but never destroyed.
                mStreetViewPanoramaView.onDestroy();
            }
            mStreetViewPanoramaView = streetViewPanoramaView;
            streetViewPanoramaView.onCreate(savedInstanceState);
            // When the place arrives after onResume, this new view missed the resume forwarded
            // there, so it is resumed here.
            if (isResumed()) {
                streetViewPanoramaView.onResume();
            }
            streetViewPanoramaView.getStreetViewPanoramaAsync(panorama -> {
                panorama.setOnStreetViewPanoramaChangeListener(streetViewPanoramaLocation -> {
                    // A null location or null links means no panorama at this position: a snackbar
                    // is shown over the activity content and the whole card is hidden.
                    if (streetViewPanoramaLocation == null || streetViewPanoramaLocation.links == null) {
                        // The callback can arrive after the fragment left its activity, so the
                        // activity and its content view are checked first.
                        if(getActivity() != null && getActivity().findViewById(android.R.id.content) != null) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.streetview_not_available, Snackbar.LENGTH_LONG).show();
                        }
                        layout.findViewById(R.id.cardview_placedetail_panorama).setVisibility(View.GONE);
                    }
                });
                panorama.setOnStreetViewPanoramaCameraChangeListener(streetViewPanoramaCamera -> {
                    // Example: the opening animation below turns to 179; 179 % 179 == 0 and 179 <
                    // 358, so the camera then turns to 359. A bearing of 0 would go to 180. At
                    // 180, 358 or 359 the check fails, so the turning stops there.
                    int bearing = Math.round(streetViewPanoramaCamera.bearing);
                    if (bearing < 358 && bearing % 179 == 0) {
                        panorama.animateTo(new StreetViewPanoramaCamera.Builder().bearing(bearing + 180).build(), 4000);
                    }
                });
                // Panning and zoom are off so the card acts as a passive preview; taps still reach
                // the click listener below.
                panorama.setPanningGesturesEnabled(false);
                panorama.setZoomGesturesEnabled(false);
                panorama.setPosition(place.getPosition());
                // Facing south
                panorama.animateTo(new StreetViewPanoramaCamera.Builder().bearing(179).build(), 4000);
                panorama.setOnStreetViewPanoramaClickListener(orientation -> {
                    // Tapping opens the full street view for the same position, id and place type,
                    // passing null as the third argument.
                    Fragment streetViewFragment = StreetViewFragment.newInstance(place.getPosition(),
                            place.getId(), null, mPlaceType);
                    gaTrackEvent("Map", "onInfoWindowClick", "Started Streetview for: " + place.getTitle());
                    switchContent(R.id.contentMain, streetViewFragment);
                });
                // Logged once for each loaded panorama.
                gaTrackEvent("Streetview", "Watch street", "Started watching here: " + place.getTitle());
            });
        } else {
            // Reached only when the layout has no panorama view.
            Log.e("MonaLisaApp", "streetViewPanoramaView was null");
            gaTrackEvent("Error", "prepPanoramaView", "streetViewPanoramaView was null");
        }
    }

    /**
     * Decide what to do when button is being clicked, i.e. display external website or manage asset
     *
     * @param layout The view where the button resides and snackbar is being displayed
     * @param place  Detailed information about the place asset
     */
    private void prepButtons(final View layout, final IPlace place) {
        // For a null place the floating button keeps whatever the layout gives it.
        if (place != null) {

            // Get info and paths for file operations and service
            final Application application = getActivity().getApplication();
            final AssetUtil assetUtil = new AssetUtil(application);
            // Example: slug "castle" with a lang_prefix of "en" gives fileName "castle.mp3",
            // subDirectory "/castle/en/", remoteLocation base URL + places media dir +
            // "/castle/en/castle.mp3", and the local file is the media directory +
            // "/castle/en/castle.mp3".
            final String fileName = place.getSlug() + ".mp3";
            final String subDirectory = "/" + place.getSlug() + "/" + getString(R.string.lang_prefix) + "/";
            final String remoteLocation = getString(R.string.app_base_url) +
                    getString(R.string.backend_media_dir_places) + subDirectory + fileName;
            // Type 1 is also passed to downloadAsset below, so the check and the download use the
            // same media directory.
            final String localDirectory = assetUtil.getMediaDirectory(1).getPath();
            final FloatingActionButton buttonPlayMedia = layout.findViewById(R.id.fab_place_detail);
            
            // Audio wins over the website: the button is wired for audio only when the place has
            // audio and the built remote URL is valid.
            if(place.hasAudio() && URLUtil.isValidUrl(remoteLocation)) {
                
                // Listen for click to play, stop or download the audio asset
                buttonPlayMedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Check if file is already downloaded
                        if(assetUtil.assetDownloaded(localDirectory + subDirectory + fileName)) {

                            // Set seekbar to start on each new audio asset
                            mSeekbarAudio.setProgress(0);

                            // Play or stop the audio asset
                            if(mPlaying) {
                                stopPlayback();
                            } else {
                                startPlayback();
                            }
                        } else {
                            // File not downloaded -> download first
                            assetUtil.downloadAsset(remoteLocation, subDirectory, fileName,
                                    1, new AssetUtil.AssetDownloadListener() {
                                        @Override
                                        public void onSuccess() {
                                            Log.i("MonaLisaApp", "PlaceDetailFragment::onSuccess:Starting playback after downloading");

                                            // Start playback straight away
                                            if(mPlaying) {
                                                stopPlayback();
                                            } else {
                                                startPlayback();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            Log.e("MonaLisaApp", "PlaceDetailFragment::onFailure: Couldn't download asset.");
                                            gaTrackEvent("Audio", "Notfound", "Place: " + place.getSlug());
                                            gaTrackEvent("Error", "PlaceDetailFragment::downloadAsset", "Couldn't download audio asset for: " + place.getSlug());
                                            // The snackbar uses the fragment layout, not the
                                            // activity content as the panorama code does.
                                            Snackbar.make(layout, R.string.couldnt_download_asset, Snackbar.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }

                    /**
                     * Start MediaService and send file path
                     */
                    private void startPlayback() {
                        // When the fragment is detached nothing is sent and mPlaying stays false.
                        if (getActivity() != null && getActivity().getApplication() != null) {
                            gaTrackEvent("Audio", "Play", "Place: " + place.getSlug());

                            // Create service intent
                            final Intent serviceIntent = new Intent(getActivity().getApplication(), MediaService.class);
                            // MediaService reads the ACTION and PATH extras; PATH is the local
                            // file checked or downloaded above.
                            serviceIntent.putExtra("ACTION", "de.brarifen.action.PLAY");
                            serviceIntent.putExtra("PATH", localDirectory + subDirectory + fileName);
                            getActivity().startService(serviceIntent);

                            // Change image and show seek bar
                            buttonPlayMedia.setImageResource(R.drawable.ic_stop);
                            mSeekbarAudio.setVisibility(View.VISIBLE);

                            // Set only after the intent was sent, so the next tap sends STOP.
                            mPlaying = true;
                        }
                    }

                    /**
                     * Send stop action to MediaService
                     */
                    private void stopPlayback() {
                        if (getActivity() != null && getActivity().getApplication() != null) {
                            gaTrackEvent("Audio", "Stop", "Place: " + place.getSlug());
                            final Intent serviceIntent = new Intent(getActivity().getApplication(), MediaService.class);
                            serviceIntent.putExtra("ACTION", "de.brarifen.action.STOP");
                            // The stop intent carries no path, only the ACTION extra.
                            getActivity().startService(serviceIntent);

                            // Hide seekbar and display previous image
                            buttonPlayMedia.setImageResource(R.drawable.ic_music_note_black_24dp);
                            mSeekbarAudio.setVisibility(View.GONE);

                            // Cleared so the next tap plays again.
                            mPlaying = false;
                        }
                    }
                });
            } else if(URLUtil.isValidUrl(place.getUrl())) {

                // Set image for website and wire up behaviour
                buttonPlayMedia.setImageResource(R.drawable.ic_public_black_24dp);
                buttonPlayMedia.setOnClickListener(view -> switchContent(R.id.contentMain, WebViewFragment.newInstance(place.getUrl(), false)));
            } else {
                // With neither audio nor a valid URL the button is hidden.
                buttonPlayMedia.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fill views with text and images from place
     *
     * @param layout View that contains all views to fill
     * @param place  Place that provides data
     */
    private void prepareUi(View layout, final IPlace place) {
        // A null place leaves every view untouched and only logs.
        if (place != null) {

            // Load place image
            final ImageView imageViewPlaceDetail = layout.findViewById(R.id.imageview_place_detail);
            // Base URL, path segment and extension handed to the place, which builds its image URL
            // from them.
            final String[] imageFileNameArgs = {
                    getString(R.string.app_base_url),
                    "/app/places/",
                    ".jpg"};
            // Loaded with the application context, so the request follows the application
            // lifecycle rather than this fragment's; ALL keeps both the original and the
            // transformed image in the disk cache.
            Glide
                    .with(getActivity().getApplication())
                    .load(place.getImageUrl(imageFileNameArgs))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(imageViewPlaceDetail);

            // Display text and title
            ((TextView) layout.findViewById(R.id.textview_placedetail_text))
                    .setText(Html.fromHtml(place.getDescription(
                            Locale.getDefault().getLanguage().toLowerCase()), Html.FROM_HTML_MODE_LEGACY));
            ((TextView) layout.findViewById(R.id.textview_placedetail_header))
                    .setText(Html.fromHtml(place.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            ((CollapsingToolbarLayout) layout.findViewById(R.id.toolbar_place_detail))
                    .setTitle(Html.fromHtml(place.getTitle(), Html.FROM_HTML_MODE_LEGACY));

            // Load map on click
            View.OnClickListener clickMap = clickedView -> {
                // Builds the same arguments as openMapFragment and also logs an analytics event.
                Fragment placeMapFragment = new PlaceMapFragment();
                Bundle args = new Bundle();
                args.putInt("PLACE_TYPE", mPlaceType);
                args.putLong("PLACE_ID", place.getId());
                placeMapFragment.setArguments(args);
                gaTrackEvent("PlaceDetail", "Click", "Opened Map for: " + place.getTitle());
                switchContent(R.id.contentMain, placeMapFragment);
            };
            // Both the card and the map view open the map, so a tap anywhere on the card works.
            layout.findViewById(R.id.cardview_placedetail_map).setOnClickListener(clickMap);
            layout.findViewById(R.id.mapview_placedetail).setOnClickListener(clickMap);

            // Open streetview on click
            View.OnClickListener clickStreetview = (clickedView) -> {
                final Fragment fragment = StreetViewFragment.newInstance(
                        place.getPosition(), place.getId(), null, mPlaceType);
                gaTrackEvent("PlaceDetail", "Click", "Started Streetview for: " + place.getTitle());
                switchContent(R.id.contentMain, fragment);
            };
            layout.findViewById(R.id.cardview_placedetail_panorama).setOnClickListener(clickStreetview);
            layout.findViewById(R.id.streetviewpanorama_placedetail).setOnClickListener(clickStreetview);

            // Load webpage on click if place has a URL -> avoid weirdness without URL
            if (URLUtil.isValidUrl(place.getUrl())) {
                View.OnClickListener clickWebpage = clickedView -> {
                    final Fragment fragment = WebViewFragment.newInstance(place.getUrl(), true);
                    gaTrackEvent("PlaceDetail", "Click", "Opened website for: " + place.getTitle());
                    switchContent(R.id.contentMain, fragment);
                };
                layout.findViewById(R.id.imageview_place_detail).setOnClickListener(clickWebpage);
                layout.findViewById(R.id.cardview_place_detail).setOnClickListener(clickWebpage);
                layout.findViewById(R.id.textview_placedetail_header).setOnClickListener(clickWebpage);
                layout.findViewById(R.id.textview_placedetail_text).setOnClickListener(clickWebpage);
            }
        } else {
            Log.e("MonaLisaApp", "Place was null.");
        }
    }

    /**
     * The bar starts hidden; startPlayback shows it and stopPlayback hides it again.
     */
    private void prepSeekBar(View layout) {

        // Prepare seekbar
        mSeekbarAudio = layout.findViewById(R.id.seekbar_placedetail_audio);
        mSeekbarAudio.setVisibility(View.GONE);
        mSeekbarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the last position the user dragged to; setProgress calls in code arrive with
            // fromUser false and do not change it.
            int userSelectedPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userSelectedPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sends the SEEK action with the stored position only when the finger is lifted, not
            // while dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final Intent serviceIntent = new Intent(getActivity().getApplication(), MediaService.class);
                serviceIntent.putExtra("ACTION", "de.brarifen.action.SEEK");
                serviceIntent.putExtra("POSITION", userSelectedPosition);
                getActivity().startForegroundService(serviceIntent);
            }
        });
    }

    /**
     * Marks the place and zooms to level 5 around it, then lets a saved camera override that once,
     * and routes marker and map taps to the larger map.
     */
    private void addPlaceToMap(GoogleMap map, IPlace place) {

        // Add marker for place on map
        if (place != null && map != null) {
            map.addMarker(new MarkerOptions().position(place.getPosition()));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getPosition(), 5.0F));

            // Re-apply last camera position if there is one
            if (mCameraPosition != null) {
                // The saved camera replaces the default zoom just applied and is then cleared so
                // it is used only once.
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
                mCameraPosition = null;
            }

            // Open bigger map on click
            mMap.setOnMarkerClickListener(marker1 -> {
                openMapFragment(place);
                return true;
            });
            mMap.setOnMapClickListener(lng -> openMapFragment(place));
        } else {
            Log.e("MonaLisaApp", "Map (" + map + ") or place (" + place + ") was null.");
        }
    }

    /**
     * Open fragment containing map with only one place in focus
     *
     * @param place Place that is user selected
     */
    final void openMapFragment(IPlace place) {
        // Same arguments as the map click in prepareUi, without the analytics event.
        Fragment placeMapFragment = new PlaceMapFragment();
        Bundle args = new Bundle();
        args.putInt("PLACE_TYPE", mPlaceType);
        args.putLong("PLACE_ID", place.getId());
        placeMapFragment.setArguments(args);
        switchContent(R.id.contentMain, placeMapFragment);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // All gestures are off so the small map only previews; taps go to the listeners set in
        // addPlaceToMap.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        if (mPlaces != null && mPlaces.size() == 1 && mPlaces.get(0) != null) {
            addPlaceToMap(map, mPlaces.get(0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember camera position so we can come back at this user selected position
        if (mMap != null) {
            // Read before the MapView is paused so the user's last view can be restored in
            // addPlaceToMap.
            mCameraPosition = mMap.getCameraPosition();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mStreetViewPanoramaView != null) {
            mStreetViewPanoramaView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can release memory along with the fragment.
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            // Matches the onCreate call in onCreateView, since the MapView dies with the view.
            mMapView.onDestroy();
        }
        if (mStreetViewPanoramaView != null) {
            mStreetViewPanoramaView.onDestroy();
            // Cleared so later lifecycle forwards skip it and the next view starts with a fresh
            // panorama.
            mStreetViewPanoramaView = null;
        }
        // Turn off the my-location layer while a location permission is granted, then clear the map
        if (mMap != null) {
            // The my-location layer may only be changed with a granted location permission. It is
            // switched off only when fine or coarse location is granted.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(false);
            }
            // Removes the marker and other overlays before the view goes away.
            mMap.clear();
        }
    }
}

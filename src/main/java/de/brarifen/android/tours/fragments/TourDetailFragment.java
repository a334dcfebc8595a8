/*
 * Shows one tour's detail screen. It reads a tour id from the arguments and observes that tour
 * through the app's manager. It then observes the tour's places, which fill a list of place cards,
 * the header image, the title and the description. Once places arrive, buttons are wired to play
 * or download the tour audio through MediaService, open a map of the places, hand a driving route
 * to the maps app, and add geofences for every place. The play button and the seek listener share
 * mPlaying and mSeekbarAudio, and prepSeekBar runs on the main thread before any click handler can
 * read the seek bar.
 */
package de.brarifen.android.tours.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.managers.Manager;
import de.brarifen.android.base.model.IPlace;
import de.brarifen.android.base.services.MediaService;
import de.brarifen.android.base.util.AssetUtil;
import de.brarifen.android.geofencing.managers.GeofenceManager;
import de.brarifen.android.geofencing.managers.MemoryGeofenceManager;
import de.brarifen.android.tours.R;
import de.brarifen.android.tours.model.Place;
import de.brarifen.android.tours.model.Tour;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TourDetailFragment extends BaseFragment {

    /**
     * Tour from the latest emission of the tour observer; it stays null until then, and every
     * button handler reads it, which is why the buttons are only wired from inside that observer
     * chain.
     */
    private Tour mTour;
    /**
     * Places of the tour, in the order the manager emitted them; the navigation and geofence
     * buttons read this list at click time, so they always see the latest emission.
     */
    private List<IPlace> mTourPlaces = new LinkedList<>();
    private Manager mManager;
    private SeekBar mSeekbarAudio;
    /**
     * True after this fragment sent PLAY and false after it sent STOP; it picks which action the
     * play button sends next and starts false in every new fragment instance.
     */
    private boolean mPlaying = false;

    /**
     * The framework recreates fragments through a no-argument constructor, so any input must come
     * through setArguments, as TOUR_ID does here.
     */
    public TourDetailFragment() {
    }

    @Override
    public void onResume() {
        // lockScreenOrientation belongs to BaseFragment and is set before super.onResume so that
        // call already sees it as true.
        lockScreenOrientation = true;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_detail, container, false);
        // The manager comes from the application object, so every fragment that asks for it shares
        // the same one.
        mManager = ((BaseApp) getActivity().getApplication()).getManager();

        // Set up the list of places
        RecyclerView recyclerView = view.findViewById(R.id.rv_fragment_tour_detail);
        recyclerView.setHasFixedSize(true);
        // On screens where w450dp reports true, places are laid out in two staggered columns; the
        // second constructor argument 1 is StaggeredGridLayoutManager.VERTICAL.
        if (w450dp()) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplication()));
        }

        // Without a TOUR_ID argument nothing is observed and the inflated layout is returned
        // empty.
        if (getArguments() != null && getArguments().containsKey("TOUR_ID")) {
            long[] tourIds = {getArguments().getLong("TOUR_ID")};
            // The observer is bound to the view lifecycle, so it stops when the view is destroyed;
            // each emission runs grabPlacesAndPrepUi again and registers one more places observer.
            mManager.getAsLiveData(tourIds, 2).observe(getViewLifecycleOwner(), tourList -> {
                // Only the first tour is used, since exactly one id was requested.
                if (tourList.size() > 0) {
                    mTour = tourList.get(0);
                    grabPlacesAndPrepUi(view, recyclerView);
                    prepSeekBar(view);
                } else {
                    Log.e("MonaLisaApp", "TourDetailFragment::onCreateView: Did not get tour");
                    gaTrackEvent("Error", "TourDetailFragment::onCreateView:", "Did not get tour");
                }
            });
        }
        return view;

    }

    /**
     * Copies the tour's place ids into a primitive array in iteration order, so places {7, 3, 9}
     * give [7, 3, 9], and observes those places. Each emission refills mTourPlaces, starts asset
     * downloads, sets a new adapter, rewires the buttons and redraws the header.
     */
    private void grabPlacesAndPrepUi(View view, RecyclerView recyclerView) {
        long[] placeIds = new long[mTour.places.size()];
        Iterator<Long> iterator = mTour.places.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            placeIds[i] = iterator.next().longValue();
            i++;
        }
        mManager.getAsLiveData(placeIds, 1).observe(getViewLifecycleOwner(), placeList -> {
            // mTourPlaces is replaced with the places of each new emission of this LiveData.
            // The adapter below uses only placeList.
            mTourPlaces.clear();
            mTourPlaces.addAll(placeList);
            // Asset downloads start for every emission, including an empty one, before the size
            // check below.
            new AssetUtil(getActivity().getApplication()).downloadAssets(mTourPlaces, 1, view.getContext());
            // Buttons and header are only prepared when at least one place came back; with an
            // empty list the audio, map, navigation and geofence buttons keep no listeners.
            if (placeList.size() > 0) {
                recyclerView.setAdapter(new PlaceRecyclerViewAdapter(placeList));
                prepButtons(view, mTour);
                showTourDetails(view, mTour);
            } else {
                Log.e("MonaLisaApp", "onCreateView: Didnt get places.");
            }
        });
    }

    /**
     * Builds the audio names from the tour's SKU. For SKU "abc" and a lang_prefix of "de": file
     * "abc.mp3", subDirectory "/abc/de/", remote URL site_base_url + "/app/tours/abc/de/abc.mp3",
     * and local file media directory + "/abc/de/abc.mp3". Then wires the four buttons, logging and
     * tracking an error for any that is missing.
     */
    private void prepButtons(View view, final Tour tour) {
        final Context context = getActivity().getApplication();

        AssetUtil assetUtil = new AssetUtil(context);

        final String audioFileName = tour.getIap_sku() + ".mp3";
        final String subDirectory = "/" + tour.getIap_sku() + "/" + getString(R.string.lang_prefix) + "/";
        final String audioFileUrl = getString(R.string.site_base_url) + "/app/tours" + subDirectory + audioFileName;
        final String audioFilePath = assetUtil.getMediaDirectory(2).getPath();

        //  Start audio playback of tour
        FloatingActionButton buttonPlayMedia = view.findViewById(R.id.fab_tourdetail);
        if (buttonPlayMedia != null) {
            // The play button is only made visible and given a listener when the built URL passes
            // URLUtil.isValidUrl; otherwise it keeps its layout's visibility.
            if (URLUtil.isValidUrl(audioFileUrl)) {
                buttonPlayMedia.setVisibility(View.VISIBLE);
                buttonPlayMedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String filename = audioFilePath + subDirectory + audioFileName;
                        // A locally present file toggles between play and stop; a missing file is
                        // downloaded first.
                        if (assetUtil.assetDownloaded(filename)) {
                            // The seek bar goes back to 0 on every toggle, whichever way it goes.
                            mSeekbarAudio.setProgress(0);
                            if (mPlaying) {
                                stopPlayback(context);
                            } else {
                                startPlayback(context);
                            }
                        } else {
                            // The file is fetched from audioFileUrl into subDirectory under
                            // audioFileName, and the listener then starts playback from the local
                            // path or shows a Snackbar.
                            assetUtil.downloadAsset(
                                    audioFileUrl,
                                    subDirectory,
                                    audioFileName,
                                    2,
                                    new AssetUtil.AssetDownloadListener() {
                                        @Override
                                        public void onSuccess() {
                                            Log.i("MonaLisaApp", "TourDetailFragment::onSuccess: Starting playback after downloading");
                                            Intent playMedia = new Intent(context, MediaService.class);
                                            playMedia.putExtra("ACTION", "de.brarifen.action.PLAY");
                                            playMedia.putExtra("PATH", filename);
                                            // The download finishes asynchronously, possibly after
                                            // the fragment has left its activity, when getActivity
                                            // returns null.
                                            if (getActivity() != null) {
                                                getActivity().startService(playMedia);
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            Log.e("MonaLisaApp", "TourDetailFragment::onFailure: Couldn't download asset.");
                                            // getView is null once the fragment's view is
                                            // destroyed, and Snackbar.make needs a view to attach
                                            // to.
                                            if (getView() != null){
                                                Snackbar.make(getView(), R.string.couldnt_download_asset, Snackbar.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }

                    // Sends PLAY with the full local path, swaps the icon to the stop drawable,
                    // shows the seek bar and records the playing state.
                    private void startPlayback(Context context) {
                        // If previous playback was stopped in the meantime
                        // and play button was hit, then start playback again
                        Intent playMedia = new Intent(context, MediaService.class);
                        playMedia.putExtra("ACTION", "de.brarifen.action.PLAY");
                        playMedia.putExtra("PATH", audioFilePath + subDirectory + audioFileName);
                        context.startForegroundService(playMedia);
                        buttonPlayMedia.setImageResource(R.drawable.ic_stop);
                        mSeekbarAudio.setVisibility(View.VISIBLE);
                        mPlaying = true;
                    }

                    // Sends STOP, restores the music-note icon, hides the seek bar and clears the
                    // playing state.
                    private void stopPlayback(Context context) {
                        Intent playMedia = new Intent(context, MediaService.class);
                        playMedia.putExtra("ACTION", "de.brarifen.action.STOP");
                        context.startForegroundService(playMedia);
                        buttonPlayMedia.setImageResource(R.drawable.ic_music_note_black_24dp);
                        mSeekbarAudio.setVisibility(View.GONE);
                        mPlaying = false;
                    }
                });
            }

        } else {
            Log.e("MonaLisaApp", "TourDetailFragment::prepButtons: buttonPlayMedia null");
            gaTrackEvent("Error", "TourDetailFragment::prepButtons", "buttonPlayMedia null");
        }

        // Go to mapview with places on map
        ImageButton buttonMap = view.findViewById(R.id.imagebutton_map);
        if (buttonMap != null) {
            buttonMap.setOnClickListener(v -> {
                Fragment fragment = new PlaceMapFragment();
                Bundle bundle = new Bundle();
                // Place ids are rebuilt from mTour at click time in the same order as in
                // grabPlacesAndPrepUi, and PLACE_TYPE 1 matches the 1 used there to load places.
                long[] tourPlaces = new long[mTour.places.size()];
                Iterator<Long> iterator = mTour.places.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    tourPlaces[i] = iterator.next().longValue();
                    i++;
                }
                bundle.putLongArray("PLACE_IDS", tourPlaces);
                bundle.putInt("PLACE_TYPE", 1);
                bundle.putBoolean("IS_TOUR_GUIDED", tour.isGuided());
                fragment.setArguments(bundle);
                switchContent(R.id.contentMain, fragment);
            });
        } else {
            Log.e("MonaLisaApp", "TourDetailFragment::prepButtons: buttonMap null");
            gaTrackEvent("Error", "TourDetailFragment::prepButtons", "buttonMap null");
        }

        // Start Google Maps with Waypoints
        ImageButton buttonNav = view.findViewById(R.id.imagebutton_nav);
        if (buttonNav != null) {
            buttonNav.setOnClickListener(v -> {

                // Waypoints are every place after the first, as "lat,lng" pairs. With places at
                // (1,2), (3,4), (5,6): i=1 appends "3,4" and a separator, since 1 is not the last
                // index; i=2 appends "5,6" with no separator, giving "3,4%7C5,6". With a single
                // place the string stays empty.
                StringBuilder waypoints = new StringBuilder();
                for (int i = 1; i < mTourPlaces.size(); i++){
                    waypoints.append(mTourPlaces.get(i).getPosition().latitude).append(",")
                            .append(mTourPlaces.get(i).getPosition().longitude);
                    if (i != mTourPlaces.size() - 1){
                        waypoints.append("%7C"); // URL-encoded pipe separating waypoints
                    }
                }
                // Origin is element 0 of mTourPlaces and destination is the element at
                // mTour.places.size()-1; string concatenation uses each place's toString form.
                Uri gmmIntentUri = Uri.parse(
                        "https://www.google.com/maps/dir/?api=1" +
                                "&origin=" + mTourPlaces.get(0) +
                                "&destination=" + mTourPlaces.get(mTour.places.size()-1) +
                                "&travelmode=driving" +
                                "&waypoints=" + waypoints);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to that one maps app instead of letting the system
                // offer a chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            });
        } else {
            Log.e("MonaLisaApp", "TourDetailFragment::prepButtons: buttonNav null");
            gaTrackEvent("Error", "TourDetailFragment::prepButtons", "buttonNav null");
        }

        ImageButton buttonGeofence = view.findViewById(R.id.imagebutton_geofence);
        if (buttonGeofence != null) {
            buttonGeofence.setOnClickListener(v -> {
                // Add geofences for each place on tour
                GeofenceManager manager = new MemoryGeofenceManager(getActivity().getApplication());
                for(IPlace place : mTourPlaces) {
                    manager.addGeofenceForPlace(place, null);
                }
                Toast.makeText(getActivity(), R.string.toast_geofences_for_places_added, Toast.LENGTH_SHORT).show();
            });
        } else {
            Log.e("MonaLisaApp", "TourDetailFragment::prepButtons: buttonGeofence null");
            gaTrackEvent("Error", "TourDetailFragment::prepButtons", "buttonGeofence null");
        }
    }

    private void prepSeekBar(View view) {
        // Seek bar setup runs right after the places are requested, and the seek bar stays hidden
        // until startPlayback shows it.
        mSeekbarAudio = view.findViewById(R.id.seekbar_tourdetail_audio);
        if (mSeekbarAudio != null){
            mSeekbarAudio.setVisibility(View.GONE);
            mSeekbarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int userSelectedPosition = 0; // Dont change on progress change but only on end of tracking

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser){
                        // Only drags by the user update the stored position, so the play button's
                        // setProgress(0) leaves it unchanged.
                        userSelectedPosition = progress;
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, SEEK carries the last dragged value in the seek bar's own
                    // progress units; a touch without movement sends the previous value, which
                    // starts at 0.
                    Intent playMedia = new Intent(getActivity().getApplication(), MediaService.class);
                    playMedia.putExtra("ACTION", "de.brarifen.action.SEEK");
                    playMedia.putExtra("POSITION", userSelectedPosition);
                    getActivity().startForegroundService(playMedia);
                }
            });
        } else {
            Log.e("MonaLisaApp", "TourDetailFragment::prepSeekBar: Seekbar view was null");
            gaTrackEvent("Error", "TourDetailFragment::prepSeekBar", "Seekbar view was null");
        }
    }

    /**
     * Loads the header image with a cross-fade and center crop, then sets the toolbar title, the
     * header name and the description for the device language.
     */
    private void showTourDetails(View view, Tour tour) {
        ImageView imageView = view.findViewById(R.id.imageview_tourdetail);
        // Base URL, path and suffix are handed to Tour.getImageUrl, which builds the image address
        // from them.
        String[] urlParts = {getString(R.string.app_base_url), "/app/tours/", ".jpg"};
        if (imageView != null) {
            Glide.with(getContext())
                    .load(tour.getImageUrl(urlParts))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        } else {
            Log.e("MonaLisaApp", "Could not find imageview for tourdetails.");
        }

        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.toolbar_tour_detail);
        collapsingToolbar.setTitle(tour.getName());

        TextView tourName = view.findViewById(R.id.textview_tourdetail_header);
        if (tourName != null) {
            tourName.setText(tour.getName());
        } else {
            Log.e("MonaLisaApp", "Could not find name for tourdetails.");
        }

        TextView tourText = view.findViewById(R.id.textview_tourdetail_text);
        if (tourText != null) {
            // getLanguage returns the language code of the default locale, such as "en", which
            // picks the description text.
            tourText.setText(tour.getDescription(Locale.getDefault().getLanguage()));
        } else {
            Log.e("MonaLisaApp", "Could not find description for tourdetails.");
        }

    }

    /**
     * Binds place cards to the list it was given; every item is cast to Place, so the list must
     * hold Place objects.
     */
    class PlaceRecyclerViewAdapter extends RecyclerView.Adapter<TourDetailFragment.PlaceRecyclerViewAdapter.TourViewHolder> {

        private final List<IPlace> places;

        PlaceRecyclerViewAdapter(List<IPlace> places) {
            this.places = places;
        }

        @Override
        public TourDetailFragment.PlaceRecyclerViewAdapter.TourViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the card itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_place, viewGroup, false);
            TourDetailFragment.PlaceRecyclerViewAdapter.TourViewHolder placeViewHolder = new TourDetailFragment.PlaceRecyclerViewAdapter.TourViewHolder(v);
            return placeViewHolder;
        }

        @Override
        public void onBindViewHolder(final TourDetailFragment.PlaceRecyclerViewAdapter.TourViewHolder tourViewHolder, int i) {
            // Each bind casts again; a non-Place element would throw ClassCastException here.
            Place place = (Place) places.get(i);
            tourViewHolder.textViewName.setText(place.getName());
            tourViewHolder.textViewDescription.setText(place.getDescription(Locale.getDefault().getLanguage()));
            // Cards load thumbnails from the places path with the "_thumb.jpg" suffix, unlike the
            // header's tours path.
            String[] urlParts = {getString(R.string.app_base_url), "/app/places/", "_thumb.jpg"};
            Glide.with(getContext())
                    .load(place.getImageUrl(urlParts))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform())
                    .into(tourViewHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return places.size();
        }

        /**
         * Holds one card's views and opens the place on a tap or adds its geofence on a long
         * press.
         */
        class TourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            CardView cardView;
            TextView textViewName;
            TextView textViewDescription;
            ImageView imageView;
            Context mContext;

            TourViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview_place);
                textViewName = itemView.findViewById(R.id.place_name);
                textViewDescription = itemView.findViewById(R.id.place_description);
                imageView = itemView.findViewById(R.id.place_photo);
                // The card's context is kept for the geofence manager and the toasts of the
                // long-press callback.
                mContext = cardView.getContext();

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(final View view) {
                // Show place
                Place place = (Place) places.get(getLayoutPosition());

                Fragment fragment = new PlaceDetailFragment();
                Bundle bundle = new Bundle();
                // PLACE_TYPE 1 matches the type used when these places were loaded.
                bundle.putInt("PLACE_TYPE", 1);
                bundle.putLong("PLACE_ID", place.getId());
                fragment.setArguments(bundle);
                switchContent(R.id.contentMain, fragment);
            }

            @Override
            public boolean onLongClick(View v) {
                // Add geofence for place
                Place place = (Place) places.get(getLayoutPosition());
                // Adds a geofence for this one place and reports the outcome in a toast.
                GeofenceManager manager = new MemoryGeofenceManager(mContext);
                manager.addGeofenceForPlace(place, new GeofenceManager.Callback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mContext, "Geofence created.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(mContext, "Unable to create Geofence.", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        }
    }
}

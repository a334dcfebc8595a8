/*
 * Shows carpool drivers and passengers as one list sorted by date, filled by two independent
 * requests. Each response callback stores its own list in a field, then rebuilds the merged,
 * sorted list from both fields. Whichever response arrives first shows a partial list, and the
 * second one completes it. The adapter is created on the first successful response, and later
 * responses replace its contents in place. Tapping a card opens that entry's link in a
 * WebViewFragment, and the floating button opens the new-trip web page.
 */
package de.brarifen.android.carpooling.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.activities.BaseActivity;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.carpooling.R;
import de.brarifen.android.carpooling.managers.ApiManager;
import de.brarifen.android.carpooling.model.CarPoolDriver;
import de.brarifen.android.carpooling.model.CarPoolPassenger;
import de.brarifen.android.carpooling.model.CarPooler;
import de.brarifen.android.carpooling.model.CarPoolerResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarPoolerFragment extends BaseFragment {

    /**
     * Hold the latest non-empty results of each request and start empty, so a merge can run before
     * the other request has answered. A null or empty result leaves the previous contents in
     * place, so a refresh that returns nothing keeps showing the old entries.
     */
    List<CarPooler> mDrivers = new ArrayList<>();
    List<CarPooler> mPassengers = new ArrayList<>();

    @Override
    public void onResume() {
        actionBarTitle = getString(R.string.carpooling);
        setScreenName("Carpoolers");

        // The offline hint is only turned on here and is never hidden in this class.
        if (!((BaseApp) getActivity().getApplication()).isOnline()) {
            offlineHintVisible(true, R.id.textview_carpooling_offline);
        }

        ((BaseActivity) getActivity()).setmCurrentSelectedMenuItemId(R.id.nav_carpooling);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_carpooler, container, false);
        setupRecyclerView(view);
        handleButtons(view);
        return view;
    }

    private void setupRecyclerView(final View rootView) {
        final RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_carpooling);
        // With a fixed size, adapter changes do not make the RecyclerView remeasure itself.
        mRecyclerView.setHasFixedSize(true);

        // On wide screens entries go into two staggered columns, otherwise into a single vertical
        // list.
        if (w450dp()) {
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplication()));
        }

        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_fragment_carpooling);
        // Pull-to-refresh reruns both requests against the same views. The stored lists are not
        // cleared, so unchanged or empty answers keep the earlier data.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            fetchCarpoolers(mRecyclerView, mSwipeRefreshLayout);
        });

        // Initial load as soon as the view is built, without waiting for a swipe.
        fetchCarpoolers(mRecyclerView, mSwipeRefreshLayout);
    }

    private void fetchCarpoolers(final RecyclerView mRecyclerView, final SwipeRefreshLayout mSwipeRefreshLayout) {
        ApiManager api = new ApiManager(getActivity().getApplication());

        api.fetchCarPoolDrivers(new Callback<CarPoolerResult<CarPoolDriver>>() {
            @Override
            public void onResponse(Call<CarPoolerResult<CarPoolDriver>> call, Response<CarPoolerResult<CarPoolDriver>> response) {

                // A null body is only logged and is not treated as a failure, so the spinner still
                // stops below.
                if (response.body() != null) {
                    if (response.body().getResults() != null && !response.body().getResults().isEmpty()) {
                        mDrivers = new ArrayList<>(response.body().getResults());
                    }

                    // Drivers are added first. Collections.sort is stable, so entries with equal
                    // dates keep drivers ahead of passengers here, while the passenger callback
                    // puts passengers ahead instead.
                    final List<CarPooler> carpoolers = new ArrayList<>(mDrivers);
                    carpoolers.addAll(mPassengers);
                    // Orders by date() ascending, and equal dates compare as 0. For example, a
                    // passenger whose date is one day before a driver's is listed first. Each
                    // entry's date() must be non-null for before() and after() to work.
                    Collections.sort(carpoolers,(obj1,obj2) -> {
                        if(obj1.date().before(obj2.date())) return -1;
                        if(obj1.date().after(obj2.date())) return 1;
                        return 0;
                    });

                    // After the first response creates the adapter, every later response only
                    // swaps its contents and avoids replacing it.
                    if (mRecyclerView.getAdapter() != null) {
                        updateRecyclerView(mRecyclerView, carpoolers);
                    } else {
                        // The adapter keeps this list object itself, and replaceDataset later
                        // clears and refills it.
                        mRecyclerView.setAdapter(new CarPoolerRecyclerViewAdapter(carpoolers));
                    }

                } else {
                    Log.e("MonaLisaApp", "CarPoolerFragment::onResponse: Result body was null.");
                }

                // The spinner stops on the first answer even if the other request is still in
                // flight.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CarPoolerResult<CarPoolDriver>> call, Throwable t) {
                Log.e("MonaLisaApp", "CarPoolerFragment::onFailure: Request failed.");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Mirrors the driver callback but fills mPassengers and puts passengers first in the
        // merge.
        api.fetchCarPoolPassengers(new Callback<CarPoolerResult<CarPoolPassenger>>() {
            @Override
            public void onResponse(Call<CarPoolerResult<CarPoolPassenger>> call, Response<CarPoolerResult<CarPoolPassenger>> response) {

                if (response.body() != null) {
                    if (response.body().getResults() != null && !response.body().getResults().isEmpty()) {
                                // Copies the results, so later replacements never share a list
                                // with the response body.
                                mPassengers = new ArrayList<>(response.body().getResults());
                    }

                    final List<CarPooler> carpoolers = new ArrayList<>(mPassengers);
                    carpoolers.addAll(mDrivers);
                    Collections.sort(carpoolers,(obj1,obj2) -> {
                        if(obj1.date().before(obj2.date())) return -1;
                        if(obj1.date().after(obj2.date())) return 1;
                        return 0;
                    });

                    if (mRecyclerView.getAdapter() != null) {
                        updateRecyclerView(mRecyclerView, carpoolers);
                    } else {
                        mRecyclerView.setAdapter(new CarPoolerRecyclerViewAdapter(carpoolers));
                    }

                } else {
                    Log.e("MonaLisaApp", "CarPoolerFragment::onResponse: Result body was null.");
                }

                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CarPoolerResult<CarPoolPassenger>> call, Throwable t) {
                Log.e("MonaLisaApp", "CarPoolerFragment::onFailure: Request failed.");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void handleButtons(final View view) {
        final FloatingActionButton fabButton = (FloatingActionButton) view.findViewById(R.id.buttonCarpoolingAdd);
        fabButton.setOnClickListener(view1 -> {
            // The tracking event is sent on every tap, even when the context is not a BaseActivity
            // and nothing is opened.
            gaTrackEvent("CarPoolerList", "Click", "Add carpooling listing");

            // Navigation needs BaseActivity's switchContent, so any other host context ignores the
            // tap.
            if (getContext() instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) getContext();
                activity.switchContent(R.id.contentMain, WebViewFragment.newInstance(getString(R.string.carpooling_new_trip_url), true), true);
                // Keeps the carpooling menu entry selected while the web page is shown.
                activity.setmCurrentSelectedMenuItemId(R.id.nav_carpooling);
            }
        });
    }

    private void updateRecyclerView(final RecyclerView rv, final List<CarPooler> carpoolers) {
        // The cast holds because this class only ever sets a CarPoolerRecyclerViewAdapter on this
        // RecyclerView.
        CarPoolerRecyclerViewAdapter adapter = (CarPoolerRecyclerViewAdapter) rv.getAdapter();
        adapter.replaceDataset(carpoolers);
        // Every item is rebound because no finer change information is kept.
        adapter.notifyDataSetChanged();
    }

    class CarPoolerRecyclerViewAdapter extends RecyclerView.Adapter<CarPoolerRecyclerViewAdapter.CarPoolerViewHolder> {

        private List<CarPooler> carpoolers;

        CarPoolerRecyclerViewAdapter(List<CarPooler> carpoolers) {
            this.carpoolers = carpoolers;
        }

        /**
         * Refills the same list object in place, so the list handed to the constructor changes
         * with it.
         */
        void replaceDataset(List<CarPooler> carpoolers) {
            this.carpoolers.clear();
            this.carpoolers.addAll(carpoolers);
        }

        @Override
        public CarPoolerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View cardView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_carpooler, viewGroup, false);
            return new CarPoolerViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(CarPoolerViewHolder carPoolerViewHolder, int i) {
            final CarPooler carpooler = carpoolers.get(i);
            // Drivers are recognised by their runtime type. Every other CarPooler is drawn as a
            // passenger.
            final boolean isDriver = carpooler instanceof CarPoolDriver;

            final int drawableResourceId = isDriver ? R.drawable.driver : R.drawable.passenger;
            carPoolerViewHolder.imageView.setImageResource(drawableResourceId);

            carPoolerViewHolder.textViewTitle.setText(carpooler.getFrom() + " --> " + carpooler.getTo());

            final String lookingForADriver = isDriver ? getString(R.string.offers_ride) : getString(R.string.looking_for_a_ride);
            // Despite its name, this holds the full date as two-digit day and month and four-digit
            // year, joined by dots.
            final String weekDay = new SimpleDateFormat("dd.MM.yyyy").format(carpooler.date());
            // The carpooling_description format receives, in order: the offer or request phrase,
            // the origin, the destination, the formatted date and the time string.
            final String description = getString(R.string.carpooling_description, lookingForADriver,
                    carpooler.getFrom(), carpooler.getTo(), weekDay, carpooler.getTime());
            carPoolerViewHolder.textViewDescription.setText(description);
        }

        @Override
        public int getItemCount() {
            return carpoolers.size();
        }

        class CarPoolerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CardView cardView;
            ImageView imageView;
            TextView textViewTitle;
            TextView textViewDescription;
            Context mContext;

            CarPoolerViewHolder(final View cardView) {
                super(cardView);
                this.cardView = (CardView) cardView.findViewById(R.id.cardview_carpooler);
                this.imageView = (ImageView) cardView.findViewById(R.id.carpooler_photo);
                this.textViewTitle = (TextView) cardView.findViewById(R.id.carpooler_title);
                this.textViewDescription = (TextView) cardView.findViewById(R.id.carpooler_description);
                // The context is taken from the card found inside the inflated layout, not from
                // the adapter.
                this.mContext = this.cardView.getContext();

                cardView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The layout position is used because the adapter's list can be replaced between
                // binding and the click.
                final CarPooler carpooler = carpoolers.get(getLayoutPosition());
                // A null or empty link shows a toast and logs an error event instead of opening an
                // empty web page.
                if (!TextUtils.isEmpty(carpooler.getLink())) {
                    gaTrackEvent("CarPoolerList", "Click", "Click on carpooling item");
                    final WebViewFragment webViewFragment = WebViewFragment.newInstance(carpooler.getLink(), true);
                    // Uses the outer fragment's own switchContent, not the activity's, and passes
                    // no third flag as the floating button does.
                    CarPoolerFragment.this.switchContent(R.id.contentMain, webViewFragment);
                } else {
                    gaTrackEvent("Error", "Click", "User clicked on carpooling item but link was empty or null");
                    Toast.makeText(getActivity(), R.string.could_not_find_url_for_carpooling_listing, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

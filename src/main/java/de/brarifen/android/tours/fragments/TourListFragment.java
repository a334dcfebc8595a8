/*
 * Shows the tour catalogue as cards in a RecyclerView and sends a tap either to the tour's detail
 * screen or to a checkout for its in-app product. onCreateView takes the managers from the
 * application, picks a two-column staggered grid or a plain list by screen width, and calls
 * updateTours, which pull-to-refresh also calls. updateTours observes the tour LiveData, casts
 * every entry to Tour, fills or refreshes the adapter, then asks the IapManager for purchases and
 * marks tours owned from the DataManager. The same ownership check, mDataManager.userOwns, picks
 * both the card's label and what a click does.
 */
package de.brarifen.android.tours.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.base.managers.IapManager;
import de.brarifen.android.base.managers.Manager;
import de.brarifen.android.base.model.Buyable;
import de.brarifen.android.base.model.IPlace;
import de.brarifen.android.tours.R;
import de.brarifen.android.tours.model.Tour;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TourListFragment extends BaseFragment
{
    private RecyclerView mRecyclerView;
    private DataManager mDataManager;
    private Manager mManager;
    private IapManager mIapManager;
    /**
     * Rebuilt as a new list on every LiveData emission; the adapter copies from it, so the two
     * stop sharing one list after the first update.
     */
    private List<Tour> mTours;

    @Override
    public void onResume()
    {
        // Set on every resume so the title matches this screen when the user comes back from
        // another fragment.
        actionBarTitle = getString(R.string.tours);
        setScreenName("Tours");
        // Shows the offline hint only when the application reports no connection; nothing here
        // hides it again.
        if (!((BaseApp) getActivity().getApplication()).isOnline())
            offlineHintVisible(true, R.id.textview_tours_offline);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tour_list, container, false);

        // All three managers come from the same BaseApp, so they are shared with every other
        // screen of the app.
        mManager = ((BaseApp) getActivity().getApplication()).getManager();
        mIapManager = ((BaseApp) getActivity().getApplication()).getIapManager();
        mDataManager = ((BaseApp) getActivity().getApplication()).getDataManger();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fragment_tour_list);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_fragment_tour_list);
        // The spinner is turned off right after updateTours returns, because updateTours only
        // registers an observer and does not wait for any data.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh the recycler view here
            updateTours();
            swipeRefreshLayout.setRefreshing(false);
        });


        RecyclerView.LayoutManager rvlm;
        // Wide screens get two staggered columns so cards of different heights pack tightly;
        // narrower ones get a single vertical list.
        if (w450dp()) {
            rvlm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(rvlm);
        }
        else {
            rvlm = new LinearLayoutManager(getActivity().getApplication());
            mRecyclerView.setLayoutManager(rvlm);
        }
        updateTours();
        return rootView;
    }

    void updateTours() {
        // Bound to the view's lifecycle owner, so LiveData stops delivering after onDestroyView
        // and the callback never sees the nulled fields. Each call to updateTours registers one
        // more observer on that owner.
        mManager.getAllAsLiveData(2).observe(getViewLifecycleOwner(), places -> {
            List<Tour> tours = new LinkedList<>();
            for (IPlace p : places)
                tours.add((Tour) p);
            mTours = tours;
            // On the first emission the adapter takes mTours itself as its list; later emissions
            // go through replaceDataset, which copies into that first list.
            if (mRecyclerView.getAdapter() != null) {
                updateRecyclerView(mRecyclerView, mTours);
            } else {
                mRecyclerView.setAdapter(new TourRecyclerViewAdapter(mTours));
            }
            // Check purchases
            try {
                mIapManager.fetchPurchases(((result, purchases) -> {
                    // The purchase result can arrive after the fragment has left its activity, so
                    // it is checked before doing any work.
                    if (isAdded()) {
                        Log.i("MonaLisaApp", "Updating purchase status for tours");
                        if (result.getResponseCode() != 0) {
                            Log.e("MonaLisaApp", "Could not get inventory details!");
                        }
                        for (Purchase p : purchases) {
                            // Pending or other non-final purchases are skipped, so only completed
                            // purchases are recorded as owned.
                            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                                continue;
                            for (String s : p.getProducts()) {
                                // A purchase can hold several products; each product ID is
                                // recorded so that later userOwns checks for that SKU succeed.
                                mDataManager.userPurchased(s);
                                Log.i("MonaLisaApp", "(\u2714) " + s);
                            }
                        }
                        // Lists the SKU of every tour in the log; it changes no state.
                        for (Buyable tt : mTours) {
                            Log.i("MonaLisaApp", "\u2716 " + tt.getIap_sku());
                        }
                    }
                    else
                        Log.e("MonaLisaApp", "Fragment is currently not added to its activity");
                }));
                // Sets the purchased flag from whatever ownership mDataManager holds at this
                // point, then redraws every card so the view/buy labels follow.
                for (Tour tt : mTours)
                    if (mDataManager.userOwns(tt.getIap_sku()))
                        tt.setPurchased(true);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            catch (IllegalStateException e) {
                Log.e("MonaLisaApp", e.getMessage());
            }
        });
    }

    /**
     * Requires an adapter that is already set; updateTours calls this only after checking
     * getAdapter() is not null.
     */
    private void updateRecyclerView(RecyclerView recyclerView, List<Tour> entities)
    {
        TourRecyclerViewAdapter adapter = (TourRecyclerViewAdapter) recyclerView.getAdapter();
        adapter.replaceDataset(entities);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mIapManager = null;
        mRecyclerView = null;
        mTours = null;
    }

    class TourRecyclerViewAdapter extends RecyclerView.Adapter<TourRecyclerViewAdapter.TourViewHolder>
    {
        private List<Tour> tours;


        TourRecyclerViewAdapter(List<Tour> tours)
        {
            this.tours = tours;
        }

        /**
         * Clears first and then copies, so entities must not be this adapter's own list, or
         * clear() would empty it before the copy.
         */
        void replaceDataset(List<Tour> entities)
        {
            tours.clear();
            tours.addAll(entities);
        }

        @Override
        public TourViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View v;

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            v = inflater.inflate(R.layout.card_tour, viewGroup, false);

            return new TourViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final TourViewHolder tourViewHolder, int position)
        {
            try {
                Tour t = tours.get(position);
                tourViewHolder.textViewTitle.setText(t.getName());
                // Passes only the device language code, for example "de" or "en", to pick the
                // description text.
                String app_language = Locale.getDefault().getLanguage();
                tourViewHolder.textViewDescription.setText(t.getDescription(app_language));
                // Reads ownership live from mDataManager on each bind, not from the Tour's
                // purchased flag.
                tourViewHolder.textViewPurchaseStatus.setText(mDataManager.userOwns(t.getIap_sku()) ? getString(R.string.view) : getString(R.string.buy));

                // Three pieces given to Tour.getImageUrl to build the card image address from the
                // app's base URL.
                String[] path = {getString(R.string.app_base_url), "/app/tours/", ".jpg"};
                // Center-crop fills the image view and cuts off the overflow; the cross-fade
                // softens the switch when a recycled card gets a new picture.
                Glide.with(getContext())
                     .load(t.getImageUrl(path))
                     .transition(DrawableTransitionOptions.withCrossFade())
                     .apply(RequestOptions.centerCropTransform())
                     .into(tourViewHolder.imageView);
            }
            catch (NullPointerException e) {
                Log.e("MonaLisaApp", "TourRecyclerViewAdapter::onBindViewHolder: Something was null: " + e.getMessage());
                gaTrackEvent("Error", "TourRecyclerViewAdapter::onBindViewHolder", "Something was null: " + e.getMessage());
            }
        }

        @Override
        public int getItemCount()
        {
            return tours.size();
        }

        class TourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewDescription;
            TextView textViewPurchaseStatus;
            ImageView imageView;
            Context mContext;

            TourViewHolder(View itemView)
            {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cardview_tours);
                textViewTitle = (TextView) itemView.findViewById(R.id.textview_tour_title);
                textViewDescription = (TextView) itemView.findViewById(R.id.textview_tour_description);
                textViewPurchaseStatus = (TextView) itemView.findViewById(R.id.textview_tour_purchaseStatus);
                imageView = (ImageView) itemView.findViewById(R.id.imageview_tour);

                // Context of the card view, taken once when the holder is built.
                mContext = cardView.getContext();
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                // Uses the layout position, which matches the adapter list as long as no change is
                // waiting to be laid out.
                Tour t = tours.get(getLayoutPosition());
                if (mDataManager.userOwns(t.getIap_sku())) {
                    gaTrackEvent("Tourlist", "Open", "Tour: " + t.getName());

                    // Owners open the detail screen for this tour's ID through the TOUR_ID
                    // argument; everyone else gets the checkout for its SKU.
                    TourDetailFragment nextFragment = new TourDetailFragment();
                    Bundle args = new Bundle();
                    args.putLong("TOUR_ID", t.getId());
                    nextFragment.setArguments(args);

                    switchContent(R.id.contentMain, nextFragment);
                }
                else {
                    showCheckoutModal(t.getIap_sku());
                }
            }
        }
    }
}

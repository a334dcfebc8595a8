/*
 * Counts down to a travel date the user picks and lists to-do cards that fit the time left. The
 * date is saved in private SharedPreferences as epoch milliseconds and read back in onCreateView;
 * a date in the past is deleted, and a missing one opens the date picker. Picking a date saves it
 * and restarts the countdown, filters the cards again by the new time left, and sends the date to
 * the backend. Cards come from TravelCountdownTodoItemManager and are kept only when their
 * showBeforeEta is at most mTimeLeft. Tapping a card opens its link for the device language in a
 * WebViewFragment.
 */
package de.brarifen.android.travelcountdown.fragments;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.activities.BaseActivity;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.travelcountdown.R;
import de.brarifen.android.travelcountdown.managers.ApiManager;
import de.brarifen.android.travelcountdown.managers.TravelCountdownTodoItemManager;
import de.brarifen.android.travelcountdown.model.TravelCountdown;
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelCountdownFragment extends BaseFragment
{
    /**
     * Preferences key holding the arrival time in epoch milliseconds.
     */
    private final String TRAVELDATE = "TRAVELDATE";
    private CountdownView mCountdownView;
    private RecyclerView mRecyclerView;
    /**
     * Milliseconds from now until arrival at the moment it was last computed. It stays 0 when no
     * date is stored, and stays negative when the stored date has already passed.
     */
    private long mTimeLeft;
    private SharedPreferences mSharedPrefs;

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after super.onResume, then marks the travel countdown entry as selected in the
        // activity's navigation menu.
        actionBarTitle = getString(R.string.travel_countdown);
        setScreenName("TravelCountdown");
        ((BaseActivity) getActivity()).setmCurrentSelectedMenuItemId(R.id.nav_travelcountdown);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_travelcountdown, container, false);

        mCountdownView = (CountdownView) rootView.findViewById(R.id.countdownView);
        rootView.findViewById(R.id.fab_fragment_travelcountdown)
            .setOnClickListener(v -> showDatePicker());

        // The file name joins the package name and ".TRAVELCOUNTDOWN", and MODE_PRIVATE keeps it
        // readable only by this app.
        mSharedPrefs = getContext().getSharedPreferences(rootView.getContext().getPackageName() + ".TRAVELCOUNTDOWN",
            Context.MODE_PRIVATE);
        if (mSharedPrefs.contains(TRAVELDATE)) {
            Calendar now = Calendar.getInstance();
            // contains() has just passed, so the default of 0 is not used here.
            long eta = mSharedPrefs.getLong(TRAVELDATE, 0);
            mTimeLeft = eta - now.getTimeInMillis();
            // A trip in the past deletes the stored date and does not start the countdown;
            // mTimeLeft keeps its negative value for the card filter below.
            if (mTimeLeft <= 0) {
                // Trip is in the past
                mSharedPrefs.edit()
                    .remove(TRAVELDATE)
                    .apply();
            }
            else {
                // The end listener is attached only on this path, for a date that was stored when
                // the view was built.
                mCountdownView.start(mTimeLeft);
                mCountdownView.setOnCountdownEndListener(view -> Toast.makeText(getActivity(),
                    "Seems like it's time to go to Iceland!", Toast.LENGTH_LONG)
                    .show());
            }
        }
        else {
            // With no stored date the picker opens at once while mTimeLeft is still 0; the list
            // below then shows only items whose showBeforeEta is 0 or less.
            showDatePicker();
        }

        // Runs after mTimeLeft is set above, because the first card filter uses it.
        setupRv(rootView);
        return rootView;
    }

    private void setupRv(View rootView)
    {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fragment_travelcountdown_list);
        // The list's size does not depend on its contents, so RecyclerView can skip a full
        // relayout when items change.
        mRecyclerView.setHasFixedSize(true);

        TravelCountdownTodoItemManager mgr = new TravelCountdownTodoItemManager(getActivity().getApplication());
        List<TravelCountdownTodoItem> allItems = mgr.getItems();
        // Filters by the time left as computed above, so the cards match the countdown when the
        // view is created.
        List<TravelCountdownTodoItem> items = fetchApplicableItems(allItems, mTimeLeft);
        TravelCountdownCardAdapter adapter = new TravelCountdownCardAdapter(items);
        mRecyclerView.setAdapter(adapter);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_fragment_travelcountdown);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Only stops the spinner; the list is not fetched again here.
            swipeRefreshLayout.setRefreshing(false);
        });

        float screenWidthDp = screenWidth();

        // Columns by width in dp: 1000 or more gives three, 450 up to 1000 gives two, anything
        // narrower gives one. For example 600 dp lands in the two-column branch.
        if (screenWidthDp >= 1000f) {
            StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(sglm);
        }
        else if (screenWidthDp >= 450f) {
            StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(sglm);
        }
        else if (screenWidthDp <= 450f) {
            StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(sglm);
        }
    }

    private void updateRv()
    {
        // mRecyclerView is null before onCreateView has run setupRv, and the method then does
        // nothing.
        if (mRecyclerView != null) {
            TravelCountdownTodoItemManager mgr = new TravelCountdownTodoItemManager(getActivity().getApplication());
            if (mRecyclerView.getAdapter() != null) {
                TravelCountdownCardAdapter adapter = (TravelCountdownCardAdapter) mRecyclerView.getAdapter();
                // swapItems swaps the list reference, so the redraw on the next line is needed for
                // the new cards to show.
                adapter.swapItems(fetchApplicableItems(mgr.getItems(), mTimeLeft));
                adapter.notifyDataSetChanged();
            }
            else {
                TravelCountdownCardAdapter adapter = new TravelCountdownCardAdapter(fetchApplicableItems(mgr.getItems(), mTimeLeft));
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps an item when its showBeforeEta is at most delta, so both must be in milliseconds. With
     * delta 5000, an item at 3000 is kept and one at 8000 is dropped; a negative delta keeps only
     * items with an even lower value.
     */
    private List<TravelCountdownTodoItem> fetchApplicableItems(List<TravelCountdownTodoItem> allItems, long delta)
    {
        List<TravelCountdownTodoItem> ret = new ArrayList<>();
        for (TravelCountdownTodoItem item : allItems)
            if (item.showBeforeEta <= delta)
                ret.add(item);
        return ret;
    }

    private void showDatePicker()
    {
        // The picker opens on today's date.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
            (view, year, monthOfYear, dayOfMonth) -> {
                // Order matters: updateCountdownView sets mTimeLeft before updateRv filters the
                // cards with it.
                updateCountdownView(year, monthOfYear, dayOfMonth);
                updateRv();
                storeTraveldateInBackend(year, monthOfYear, dayOfMonth);
                // monthOfYear is zero-based, so one is added to log the calendar month number.
                gaTrackEvent("TravelCountdown", "Set", "User set travel date to: " + dayOfMonth + "." + (monthOfYear+1) + "." + year);
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH));
        dpd.setMessage(getString(R.string.set_travel_date));
        // Cancelling only tracks the event; any stored date and the countdown stay as they were.
        dpd.setOnCancelListener(dialog -> gaTrackEvent("TravelCountdown", "Cancelled", "User did not set travel date"));
        dpd.show();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Resets the activity to any orientation when this view is torn down.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void updateCountdownView(int year, int monthOfYear, int dayOfMonth)
    {
        Calendar arrival = Calendar.getInstance();
        // Sets the hour and minute to zero; seconds and milliseconds keep the values
        // Calendar.getInstance() gave, so the arrival lies up to a minute after midnight.
        arrival.set(year, monthOfYear, dayOfMonth, 0, 0);

        long timeArrival = arrival.getTime()
            .getTime();
        // Saved before the countdown starts, so the next onCreateView finds the same arrival time.
        mSharedPrefs.edit()
            .putLong(TRAVELDATE, timeArrival)
            .apply();

        long timeNow = Calendar.getInstance()
            .getTimeInMillis();
        // A date before today gives a negative value, which is passed unchanged to the countdown
        // and the card filter.
        mTimeLeft = timeArrival - timeNow;
        mCountdownView.start(mTimeLeft);
    }

    private void storeTraveldateInBackend(int year, int monthOfYear, int dayOfMonth)
    {
        Application app = getActivity().getApplication();
        ApiManager mgr = new ApiManager(app);
        DataManager dmgr = ((BaseApp) getActivity().getApplication()).getDataManger();
        TravelCountdown tc = new TravelCountdown(dmgr.getUserID(),
            new SimpleDateFormat("dd-MM-yyyy").format(new Date(year - 1900, monthOfYear, dayOfMonth)));
        // Sent with a null callback, so nothing here learns whether the store succeeded.
        mgr.storeTravelCountdown(app, null, false, tc);
    }

    class TravelCountdownCardAdapter extends RecyclerView.Adapter<TravelCountdownCardAdapter.TravelCountdownTodoItemViewHolder>
    {
        private List<TravelCountdownTodoItem> items;

        TravelCountdownCardAdapter(List<TravelCountdownTodoItem> items)
        {
            // Copies the given list into a new ArrayList; a null or empty list gives an empty
            // adapter instead of a null field.
            this.items = new ArrayList<>();
            if (items != null && !items.isEmpty())
                this.items.addAll(items);
        }

        /**
         * Keeps the caller's list itself rather than a copy, and leaves the redraw to the caller.
         */
        void swapItems(List<TravelCountdownTodoItem> items)
        {
            this.items = items;
        }

        @Override
        public TravelCountdownTodoItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            return new TravelCountdownTodoItemViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_travelcountdown_todo_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TravelCountdownTodoItemViewHolder viewHolder, int i)
        {
            TravelCountdownTodoItem item = items.get(i);
            String title;
            String message;
            String img;
            // Any language code containing "de" gets the German title, message and image; every
            // other language gets the English fields.
            if (Locale.getDefault().getLanguage().contains("de")) {
                title = item.title_de;
                message = item.message_de;
                img = item.image_de;
            }
            else {
                title = item.title_en;
                message = item.message_en;
                img = item.image_en;
            }
            viewHolder.textViewTitle.setText(title);
            viewHolder.textViewMessage.setText(message);
            // Fit-center shows the whole image inside the view without cropping, unlike the tour
            // cards.
            Glide.with(getActivity())
                .load(img)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.fitCenterTransform())
                .into(viewHolder.image);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        class TravelCountdownTodoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewMessage;
            ImageView image;

            TravelCountdownTodoItemViewHolder(View itemView)
            {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cardview_travelcountdown_todo_item);
                textViewTitle = (TextView) itemView.findViewById(R.id.textview_travelcountdown_todo_item_title);
                textViewMessage = (TextView) itemView.findViewById(R.id.textview_travelcountdown_todo_item_message);
                image = (ImageView) itemView.findViewById(R.id.imageview_card_travelcountdown_todo_item);
                // Only the card view listens for clicks, not the whole item view.
                cardView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                TravelCountdownTodoItem item = items.get(getLayoutPosition());
                String url;
                if (Locale.getDefault()
                    .getLanguage()
                    .contains("de"))
                    url = item.url_de;
                else
                    url = item.url_en;

                // An empty or null link for the current language does not navigate and is tracked
                // as an error event instead.
                if (!TextUtils.isEmpty(url)) {
                    // Tracks the English title whatever the device language, so events are grouped
                    // under one name.
                    gaTrackEvent("TravelCountdown", "Click", "Click on TravelCountdown item: " + item.title_en);
                    WebViewFragment nextFragment = WebViewFragment.newInstance(url, true);
                    switchContent(R.id.contentMain, nextFragment);
                }
                else
                    gaTrackEvent("Error", "Click", "User clicked on travelcountdown item but link was empty or null");
            }
        }
    }
}

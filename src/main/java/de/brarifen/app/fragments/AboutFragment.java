/*
 * Builds the About screen: version text, collapsible info cards, voucher entry and a data reset.
 * onCreate takes the data manager and the manager from the application, so they exist before
 * onCreateView attaches the click listeners that use them. Tapping a card toggles its child views
 * between GONE and VISIBLE. Tapping the database card also subscribes to per-type item counts that
 * rewrite a summary text. onDestroyView closes the manager obtained in onCreate.
 */
package de.brarifen.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.base.managers.Manager;
import de.brarifen.app.R;

import java.util.HashMap;
import java.util.Map;

public class AboutFragment extends BaseFragment {

    /**
     * Set in onCreate and used by the reset, voucher and stats listeners; all three read these
     * references when clicked, not when attached.
     */
    private DataManager mDataManager;
    private Manager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application class to extend BaseApp.
        mDataManager = ((BaseApp) getActivity().getApplication()).getDataManger();
        mManager = ((BaseApp) getActivity().getApplication()).getManager();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume, so the title is reapplied whenever the fragment returns to
        // the foreground.
        actionBarTitle = getString(R.string.about);
        setScreenName("About");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = inflater.inflate(R.layout.fragment_about_view, container, false);

        // If the app's own package lookup fails, the stack trace is printed and the version view
        // keeps its layout text.
        try {
            final PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            final String version = packageInfo.versionName;

            final TextView versionView = (TextView) fragmentView.findViewById(R.id.textview_version);
            // A null or empty version name shows "N/A"; a layout without the view is skipped
            // silently.
            if (versionView != null && version != null && !version.isEmpty()) {
                versionView.setText(version);
            } else if (versionView != null) {
                versionView.setText("N/A");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call pairs a card with the views it expands, so adding a collapsible row means
        // adding its id to the matching call.
        prep(fragmentView, R.id.cardview_imprint, R.id.textview_imprint_text);
        prep(fragmentView, R.id.cardview_privacy, R.id.textview_privacy_text);
        prep(fragmentView, R.id.cardview_techinfo, R.id.textview_version_label, R.id.textview_version, R.id.textview_thirdparty_label, R.id.textview_thirdparty, R.id.textview_thirdparty_libs, R.id.textview_thirdparty_projects, R.id.textview_thirdparty_projects_text);
        prep(fragmentView, R.id.cardview_voucher, R.id.button_about_submit_voucher, R.id.edittext_about_voucher, R.id.textview_about_voucher_description);
        prep(fragmentView, R.id.cardview_database, R.id.textview_database_summary, R.id.button_about_reset_data);

        prepVoucher(fragmentView);
        prepResetDB(fragmentView);

        return fragmentView;
    }

    /**
     * The card gets no listener when it is missing from the layout. Each listed view is flipped on
     * its own, so views that start in different states stay opposite. Example: GONE becomes
     * VISIBLE and VISIBLE becomes GONE on the same tap. Listed ids absent from the layout are
     * ignored.
     */
    private void prep(final View fragmentView, int card, final int... textViews) {
        final View read = fragmentView.findViewById(card);
        if (read != null) {
            read.setOnClickListener(v -> {
                // Runs on every tap of this card, both when expanding and collapsing, so each tap
                // subscribes again.
                if (card == R.id.cardview_database) {
                    updateDbStats(fragmentView);
                }

                for (int i : textViews) {
                    final View textView = fragmentView.findViewById(i);
                    if (textView != null) textView.setVisibility(textView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Clears stored data first, then resets the manager, then asks the user to restart through a
     * long snackbar, and finally records an analytics event.
     */
    private void prepResetDB(final View fragmentView) {
        final Button reset = (Button) fragmentView.findViewById(R.id.button_about_reset_data);
        if (reset != null) {
            reset.setOnClickListener(v -> {
                mDataManager.clearData(getContext());

                mManager.reset(getActivity().getApplication(), null);

                final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.snackbar_db_reset_please_restart, Snackbar.LENGTH_LONG);
                snackbar.show();

                gaTrackEvent("Data", "Reset", "Data reset by user on Info screen");
            });
        }
    }

    /**
     * The entered text is compared exactly: case-sensitive and without trimming. The purchase code
     * records a purchase, thanks the user and logs a valid-voucher event. Any other text shows the
     * wrong-code message and logs the entered text. One other code also stores an ADMIN flag in
     * the package's ".APP" preferences, but still shows the wrong-code message.
     */
    private void prepVoucher(final View fragmentView) {
        final EditText voucher = fragmentView.findViewById(R.id.edittext_about_voucher);

        final Button submitVoucher = fragmentView.findViewById(R.id.button_about_submit_voucher);
        if (submitVoucher != null) {
            submitVoucher.setOnClickListener(v -> {
                String code = voucher.getText().toString();

                if (code.equals("hoppipolla")) {
                    mDataManager.userPurchased("hoppipolla");

                    final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.thank_you, Snackbar.LENGTH_LONG);
                    snackbar.show();

                    gaTrackEvent("Vouchers", "Voucher valid", "Voucher: " + code);
                } else {
                    if (code.equals("otto")) {
                        final Context context = fragmentView.getContext();
                        final SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + ".APP", Context.MODE_PRIVATE);
                        // apply writes asynchronously, so the flag may not be on disk immediately
                        // after the tap.
                        pref.edit().putBoolean("ADMIN", true).apply();
                    }

                    final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.wrong_code, Snackbar.LENGTH_LONG);
                    snackbar.show();

                    gaTrackEvent("Vouchers", "Voucher incorrect", "Voucher (incorrect): " + code);
                }

                // Runs after either branch, so the keyboard closes whatever was entered.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
            });
        }
    }

    /**
     * Each count is a LiveData observed with the fragment as lifecycle owner. Every emission
     * stores its label in the map shared by this call and rebuilds the whole summary from all
     * entries received so far. The text therefore grows as results arrive. Because the map is a
     * HashMap, lines appear in hash order, not in subscription order.
     */
    private void updateDbStats(final View fragmentView) {
        if (fragmentView != null) {
            final Map stats = new HashMap();
            final TextView summary = (TextView) fragmentView.findViewById(R.id.textview_database_summary);

            // item type ids: 4 hotels, 5 gas stations, 1 places, 2 tours, 3 campsites, 8 bus stops, 7 ATMs, 9 super markets
            mManager.getCount(4).observe(this, hotels -> {
                stats.put("Hotels", hotels);

                // Example: after Hotels 12 and Places 3 arrive, the text is "Hotels: 12\nPlaces:
                // 3\n" in whatever order the HashMap iterates.
                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            // Same pattern as the hotel observer: a later emission for a type overwrites its map
            // entry instead of adding a line, because each label is a fixed key.
            mManager.getCount(5).observe(this, gas -> {
                stats.put("Gas stations", gas);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            mManager.getCount(1).observe(this, places -> {
                stats.put("Places", places);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            mManager.getCount(2).observe(this, tours -> {
                stats.put("Tours", tours);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            mManager.getCount(3).observe(this, campsites -> {
                stats.put("Campsites", campsites);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            mManager.getCount(8).observe(this, busStops -> {
                stats.put("Bus stops", busStops);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            mManager.getCount(7).observe(this, atms -> {
                stats.put("ATMs", atms);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });

            // Last of the eight subscriptions; the summary only lists all types once every count
            // has emitted at least once.
            mManager.getCount(9).observe(this, superMarkets -> {
                stats.put("Super markets", superMarkets);

                String newLine = "";
                for (Object key : stats.keySet()) {
                    newLine += key + ": " + stats.get(key) + "\n";
                }
                summary.setText(newLine);
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tied to the view's teardown, while the manager itself was taken in onCreate.
        mManager.close();
    }
}

/*
 * Shows a welcome screen where tapping the description text or the middle button starts buying the
 * discounted premium item. Before buying, the ownership check in DataManager chooses between a
 * thank-you toast and a purchase through IapManager. If billing is not ready, setup is started and
 * the user is asked to try again.
 */
package de.brarifen.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.exceptions.IabHelperNullException;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.base.managers.IapManager;
import de.brarifen.app.R;

/**
 * WelcomeToIcelandFragment
 * <p/>
 * Offers the discounted premium purchase
 *
 */
public class WelcomeToIcelandFragment extends BaseFragment {

    @Override
    public void onResume() {
        // Set before super.onResume() so the base class's onResume already sees the orientation
        // lock.
        lockScreenOrientation = true;
        super.onResume();

        actionBarTitle = getString(R.string.home);

        setScreenName("Welcome");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View view = inflater.inflate(R.layout.fragment_welcome_to_iceland, container, false);

        setupButtons(view);

        return view;
    }

    /**
     * Sets up onClick listeners for all relevant buttons
     *
     * @param view Reference to rootView
     */
    private void setupButtons(View view) {
        // Both views lead to the same purchase flow.
        view.findViewById(R.id.textview_description).setOnClickListener(v -> buyDiscountedPremium());
        view.findViewById(R.id.fab_middle).setOnClickListener(v -> buyDiscountedPremium());
    }

    /**
     * Initiates the process of buying the discounted item "hoppipolla_discount_25",
     * unless the user already owns "hoppipolla"
     */
    private void buyDiscountedPremium() {
        final String LOG_TAG = "MonaLisaApp";

        BaseApp application = (BaseApp) getActivity().getApplication();
        // Declared outside the try so the IabHelperNullException handler can still reach it.
        IapManager iap = null;

        try {
            DataManager DataManager = application.getDataManger();
            iap = application.getIapManager();
            // Owning the full item stops the purchase and shows a thank-you toast instead.
            if (DataManager.userOwns("hoppipolla")) {
                Log.i(LOG_TAG, "User already owns: hoppipolla");
                Toast.makeText(application, R.string.already_bought_premium_thank_you, Toast.LENGTH_LONG).show();
            } else {
                iap.buyItem("hoppipolla_discount_25", getActivity());
            }
            // This event is sent in both branches, including when the item is already owned.
            application.gaTrackEvent("IAP", "Start purchase", "SKU: hoppipolla_discount_25");
        } catch (IabHelperNullException e) {
            // Starts billing setup and asks for another tap instead of retrying the purchase
            // automatically.
            iap.setupInAppBilling(application);
            Toast.makeText(application, R.string.please_try_again, Toast.LENGTH_SHORT).show();
            application.gaTrackEvent("Error", "Purchase", "Problem buying hoppipolla_discount_25. IabHelperNullException: Asked user to try again.");
        } catch (NullPointerException e) {
            // A NullPointerException is only logged and tracked; the user sees no message.
            Log.e(LOG_TAG, "WelcomeToIcelandFragment::buy: ", e);
            application.gaTrackEvent("Error", "Purchase", "Problem buying hoppipolla_discount_25. NullPointerException.");
        }
    }
}

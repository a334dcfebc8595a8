/*
 * Inflates one custom info-window view from the given fragment when the adapter is built. For
 * every marker, it fills that view's title text (tinted with the primary dark colour) and snippet
 * text, then returns the same view as the whole window. Because getInfoWindow returns a view, the
 * map draws it instead of the default frame, so getInfoContents returning null has no effect.
 */
package de.brarifen.android.base.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.brarifen.android.base.R;

public class BubblyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * One view is shared by all markers, so each call must overwrite both text fields, and it sets
     * "" for a null value so text from the previous marker does not remain.
     */
    private final View mWindow;
    private Context mContext;

    /**
     * With a null fragment both fields stay null and only an error is logged; getInfoWindow
     * dereferences both, so it needs an adapter built from a real fragment.
     */
    public BubblyInfoWindowAdapter(Fragment fragment) {
        if (fragment != null) {
            mWindow = fragment.getLayoutInflater().inflate(R.layout.custom_info_window, null);
            // The application context is kept only for resource lookups such as the title colour.
            mContext = fragment.getActivity().getApplication();
        } else {
            mWindow = null;
            mContext = null;
            Log.e("MonaLisaApp", "BubblyInfoWindowAdapter: Fragment is null.");
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        String title = marker.getTitle();
        TextView titleUi = mWindow.findViewById(R.id.title);
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            // The span runs from 0 to the full length with flags 0, so the whole title gets the
            // colour.
            titleText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimaryDark)), 0, titleText.length(), 0);
            titleUi.setText(titleText);
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = mWindow.findViewById(R.id.snippet);
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }

        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

/*
 * Shows a Street View panorama for coordinates passed in the arguments and turns the camera
 * slowly. newInstance packs the arguments. onCreateView inflates the layout and finds the panorama
 * fragment inside it. Once the panorama is ready, it sets the position, starts a turn to bearing
 * 179, and listens for missing imagery and for bearings that start a further turn.
 */
package de.brarifen.android.tours.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.material.snackbar.Snackbar;

import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.tours.R;

public class StreetViewFragment extends BaseFragment
{
	/**
	 * A null place_id is stored as -1, and URL is stored only when URLUtil accepts it, so that key
	 * may be absent.
	 */
	public static StreetViewFragment newInstance( LatLng position, Long place_id, String url, int place_type )
	{
		StreetViewFragment fragment = new StreetViewFragment();
		Bundle args = new Bundle();
		args.putParcelable( "COORDINATES", position );
		args.putLong( "PLACE_ID", place_id == null ? -1 : place_id );
		if ( URLUtil.isValidUrl( url ) )
		{
			args.putString( "URL", url );
		}
		args.putInt( "PLACE_TYPE", place_type );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onResume()
	{
		actionBarTitle = "StreetView";
		setScreenName( "Streetview" );

		super.onResume();
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
	{
		View view;

		try
		{
			// Inflate the layout for this fragment
			view = inflater.inflate( R.layout.fragment_street_view, container, false );
		}
		catch ( InflateException e )
		{
			gaTrackEvent( "Error", "Open StreetViewFragment",  "StreetViewFragment::onCreateView: " + e.getMessage() );
			Log.e( "MonaLisaApp", "StreetViewFragment::onCreateView: ", e );

			// Returning null leaves the fragment without a view; the error is tracked and logged
			// first.
			return null;
		}

		LatLng position = null;

		if ( getArguments() != null )
		{
			position = getArguments().getParcelable( "COORDINATES" );
		}
		else
		{
			gaTrackEvent( "Error", "Open StreetViewFragment",  "StreetViewFragment::onCreateView: Could not get coordinates from arguments");
			Log.e( "MonaLisaApp", "StreetViewFragment::onCreateView: Could not get coordinates from arguments" );
		}

		final LatLng finalPosition = position;

		final SupportStreetViewPanoramaFragment streetView = ( SupportStreetViewPanoramaFragment ) getChildFragmentManager().findFragmentById( R.id.streetviewpanorama );
		streetView.getStreetViewPanoramaAsync( panorama -> {
			panorama.setOnStreetViewPanoramaChangeListener( location -> {
				// A null location, or one without links, counts as having no imagery; a Snackbar
				// says so while the activity's content view exists.
				if ( ( location == null || location.links == null ) && getActivity() != null && getActivity().findViewById( android.R.id.content ) != null )
				{
					Snackbar.make( getActivity().findViewById( android.R.id.content ), R.string.streetview_not_available, Snackbar.LENGTH_LONG ).show();
				}
			} );

			panorama.setOnStreetViewPanoramaCameraChangeListener( streetViewPanoramaCamera -> {
				// Keep turning the camera whenever its bearing hits a multiple of 179 degrees
				int bearing = Math.round( streetViewPanoramaCamera.bearing );
				// Bearings are rounded to whole degrees, and only 0 and 179 pass because 358 is
				// excluded. After the initial turn reaches 179, the camera animates on to 358 over
				// 4 seconds, and no further turn starts from there.
				if ( bearing < 358 && ( bearing % 179 ) == 0 )
				{
					bearing += 179;
					panorama.animateTo( new StreetViewPanoramaCamera.Builder().bearing( bearing ).build(), 4000 );
				}
			} );

			if ( finalPosition != null )
			{
				panorama.setPosition( finalPosition );
			}
			else
			{
				Log.e( "MonaLisaApp", "StreetViewFragment::onCreateView: coordinates was null" );
			}
			panorama.animateTo( new StreetViewPanoramaCamera.Builder().bearing( 179 ).build(), 4000 );
			gaTrackEvent( "Streetview", "Watch street", "Started watching here: " + finalPosition);
		} );

		return view;
	}
}

/*
 * Shows places of one type, a chosen set of places, or a single place on a Google map, and groups
 * nearby markers with the maps-utils ClusterManager. onCreateView starts the MapView and, through
 * handleStateChange, observes place LiveData from the app's Manager. Whichever comes second, the
 * data callback or onMapReady, finds both mMap and mPlaces set and calls prepMap. prepMap builds
 * the clusters, draws route lines for guided tours and moves the camera. Taps on markers, clusters
 * and info windows lead to zooming, share text, overlays of nearby places or a detail fragment.
 * The MapView must be forwarded every lifecycle call, and onPause stores the camera so that
 * prepMap can restore it.
 */
package de.brarifen.android.tours.fragments;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.dialogs.SelectionDialog;
import de.brarifen.android.base.enums.PlaceType;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.base.managers.Manager;
import de.brarifen.android.base.model.IPlace;
import de.brarifen.android.base.util.GeoUtil;
import de.brarifen.android.tours.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PlaceMapFragment extends MapFragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<IPlace>, ClusterManager.OnClusterItemInfoWindowClickListener<IPlace>, ClusterManager.OnClusterItemClickListener<IPlace>
{
	/**
	 * Created anew by each startCluster call; the renderer and the click callbacks all read the
	 * current instance.
	 */
	private ClusterManager<IPlace> mClusterManager;

	private MapView mMapView;
	/**
	 * Camera saved in onPause and applied once by the next prepMap, then cleared.
	 */
	private CameraPosition mCameraPosition;
	private Manager mManager;

	/**
	 * Takes the title from the PlaceType whose id matches mPlaceType; with no match the title
	 * keeps its former value. Shows the place-selection button, which onPause, onDetach and
	 * onDestroyView hide again, and locks portrait until onDestroyView unlocks it.
	 */
	@Override
	public void onResume()
	{
		updateLastLocation();

		for ( PlaceType type : PlaceType.values() )
		{
			if ( type.id == mPlaceType )
			{
				actionBarTitle = getString( type.description_resorce );
			}
		}

		if ( ( getActivity() != null ) )
		{
			getActivity().findViewById( R.id.actionbar_place_selection_button ).setVisibility( View.VISIBLE );
		}

		setScreenName( getScreenName( mPlaceType ) );
		mMapView.onResume();
		getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		super.onResume();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.fragment_maps, container, false );

		updateLastLocation();
		mMapView = rootView.findViewById( R.id.mapView );
		// The MapView needs the saved bundle here and must receive every later lifecycle call;
		// getMapAsync ends in onMapReady.
		mMapView.onCreate( savedInstanceState );
		mMapView.getMapAsync( this );

		mManager = ( ( BaseApp ) getActivity().getApplication() ).getManager();

		// Initialises the maps library only while no map has arrived yet; a failure is only
		// printed.
		if ( mMap == null )
		{
			try
			{
				MapsInitializer.initialize( getActivity().getApplication() );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		// Runs after mManager is set, because every branch queries it.
		handleStateChange( savedInstanceState, rootView );
		FloatingActionButton close_to_me = rootView.findViewById( R.id.fab_close_to_me );
		setupCloseToMeButton( close_to_me );

		return rootView;
	}

	/**
	 * Picks the data source in this order: saved PLACE_IDS, then arguments with PLACE_IDS (a
	 * route), then PLACE_ID (one place), and otherwise all places of mPlaceType. Each observer
	 * copies the list into mPlaces and draws it only if the map already exists; otherwise
	 * onMapReady draws it later.
	 */
	private void handleStateChange( Bundle savedInstanceState, final View rootView )
	{
		// Saved state has priority over passed in arguments
		if ( savedInstanceState != null && savedInstanceState.getLongArray( "PLACE_IDS" ) != null && savedInstanceState.getLongArray( "PLACE_IDS" ).length > 0 )
		{
			// Only lists of 998 ids or fewer are queried; a larger saved list is logged and
			// tracked, and the map stays empty.
			if ( savedInstanceState.getLongArray( "PLACE_IDS" ).length < 999 )
			{
				LiveData< List< IPlace > > placesAsLiveData = mManager.getAsLiveData( savedInstanceState.getLongArray( "PLACE_IDS" ), savedInstanceState.getInt( "PLACE_TYPE" ) );

				if ( placesAsLiveData != null )
				{
					placesAsLiveData.observe( getViewLifecycleOwner(), list -> {
						mPlaces = new LinkedList<>( list );
						// The first place is appended again, so the places A, B, C become A, B, C,
						// A, and a guided route ends where it began.
						if ( !list.isEmpty() )
						{
							mPlaces.add( list.get( 0 ) );
						}

						if ( mMap != null )
						{
							prepMap( mPlaces );
						}
						else
						{
							Log.e( "MonaLisaApp", "handleStateChange: Map was null." );
						}
					} );
				}
				else
				{
					Log.e( "MonaLisaApp", "PlaceMapFragment::handleStateChange: No places found!" );
					gaTrackEvent( "Error", "PlaceMapFragment::handleStateChange", "No places found" );
				}
			}
			else
			{
				Log.e( "MonaLisaApp", "PlaceMapFragment::handleStateChange: Too many places to query for!" );
				gaTrackEvent( "Error", "PlaceMapFragment::handleStateChange", "Too many places to query for" );
			}
		}
		else if ( getArguments() != null )
		{
			Bundle arguments = getArguments();
			// A missing or zero PLACE_TYPE falls back to type 4.
			mPlaceType = ( arguments.getInt( "PLACE_TYPE" ) != 0 ) ? arguments.getInt( "PLACE_TYPE" ) : 4;

			if ( arguments.getLongArray( "PLACE_IDS" ) != null && arguments.getLongArray( "PLACE_IDS" ).length > 0 ) // We need to build a route
			{
				// Only routes read IS_TOUR_GUIDED, which defaults to false; startCluster uses it
				// to decide whether lines join the places.
				mGuided = arguments.getBoolean( "IS_TOUR_GUIDED", false );

				mManager.getAsLiveData( arguments.getLongArray( "PLACE_IDS" ), arguments.getInt( "PLACE_TYPE" ) ).observe( getViewLifecycleOwner(), list -> {
					mPlaces = new LinkedList<>( list );
					if ( !list.isEmpty() )
					{
						mPlaces.add( list.get( 0 ) );
					}

					if ( mMap != null )
					{
						prepMap( mPlaces );
					}
					else
					{
						Log.e( "MonaLisaApp", "handleStateChange: Map was null." );
					}
				} );
			}
			else if ( arguments.getLong( "PLACE_ID" ) != 0 ) // Just show one
			{
				// Even a single place is duplicated by the append below, so the list holds it
				// twice and startCluster takes its branch for several places.
				mManager.getPlaceByIdLiveData( arguments.getLong( "PLACE_ID" ), arguments.getInt( "PLACE_TYPE" ) ).observe( getViewLifecycleOwner(), list -> {
					mPlaces = new LinkedList<>( list );
					if ( !list.isEmpty() )
					{
						mPlaces.add( list.get( 0 ) );
					}

					if ( mMap != null )
					{
						prepMap( mPlaces );
					}
					else
					{
						Log.e( "MonaLisaApp", "handleStateChange: Map was null." );
					}
				} );
			}
			else // No specific place was passed in, so get them all
			{
				try
				{
					mManager.getAllAsLiveData( mPlaceType ).observe( getViewLifecycleOwner(), list -> {
						mPlaces = new LinkedList<>( list );

						// The close-to-me button appears only when at least one place exists.
						if ( list.size() > 0 )
						{
							rootView.findViewById( R.id.fab_close_to_me ).setVisibility( View.VISIBLE );
						}

						if ( mMap != null )
						{
							// This branch passes the observed list rather than mPlaces; both hold
							// the same places because nothing is appended here.
							prepMap( list );
						}
						else
						{
							Log.e( "MonaLisaApp", "handleStateChange: Map was null." );
						}
					} );
				}
				catch ( NullPointerException e )
				{
					Log.e( "MonaLisaApp", "PlaceMapFragment::handleStateChange: …", e );
				}
			}
		}
		else
		{
			Log.e( "MonaLisaApp", "PlaceMapFragment::handleStateChange: No saved state and no arguments bundle found." );
			gaTrackEvent( "Error", "PlaceMapFragment::handleStateChange", "No saved state and no arguments bundle found." );
		}
	}

	/**
	 * Order matters: startCluster first centres on the country, zoomInOnSelection then frames the
	 * places, and a camera saved by onPause wins last. Because the saved camera is cleared, later
	 * LiveData updates frame the places again instead of restoring the old view.
	 */
	private void prepMap( List< IPlace > places )
	{
		startCluster( places );
		zoomInOnSelection( places );

		if ( mCameraPosition != null )
		{
			mMap.moveCamera( CameraUpdateFactory.newCameraPosition( mCameraPosition ) );
			mCameraPosition = null;
		}
	}

	/**
	 * Frames all items of the tapped cluster with 100 pixels of padding; an exception from the
	 * camera update is only printed. Returning true stops the default handling of the cluster
	 * marker.
	 */
	@Override
	public boolean onClusterClick( Cluster< IPlace > cluster )
	{
		// Zoom in on the cluster
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for ( ClusterItem item : cluster.getItems() )
		{
			builder.include( item.getPosition() );
		}
		final LatLngBounds bounds = builder.build();
		try
		{
			mMap.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, 100 ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Remembers the place and its share text, then arms two actions. A long click on an info
	 * window opens the marker's tag as a web page when it is a valid URL, which is the case for
	 * markers the context dialog adds. The context button opens a dialog of place types. Returning
	 * false lets the map also run its default marker handling.
	 */
	@Override
	public boolean onClusterItemClick( final IPlace place )
	{
		mPlace = place;
		setShareText( getString( R.string.share_place_message, mPlace.getName(), mPlace.getPosition().latitude, mPlace.getPosition().longitude, mPlace.getUrl(), mPlace.getDescription( Locale.getDefault().getLanguage().toLowerCase() ) ) );

		mMap.setOnInfoWindowLongClickListener( marker -> {
			if ( URLUtil.isValidUrl( ( String ) marker.getTag() ) )
			{
				WebViewFragment webViewFragment = WebViewFragment.newInstance( ( String ) marker.getTag(), true );
				switchContent( R.id.contentMain, webViewFragment );
			}
		} );

		getView().findViewById( R.id.fab_place_context ).setOnClickListener( v -> {
			SelectionDialog selectionDialog = new SelectionDialog(
					getActivity(),
					( SelectionDialog.Callback< Integer > ) integer -> mManager.getAllAsLiveData( integer ).observe( this, placesList -> {
						// For the chosen type, the five places nearest the clicked place are
						// marked with that type's icon, and the camera frames them. The hotel icon
						// is used when no PlaceType id matches. Every emission of the LiveData
						// adds the markers again.
						List< IPlace > close_places = new GeoUtil().determineNearestPlaces( new LatLng( place.getPosition().latitude, place.getPosition().longitude ), placesList, 5 );

						int drawable_resource = PlaceType.HOTEL.icon_resource;
						for ( PlaceType type : PlaceType.values() )
						{
							if ( integer == type.id )
							{
								drawable_resource = type.icon_resource;
							}
						}

						//noinspection Convert2streamapi
						for ( IPlace place1 : close_places )
						{
							BitmapDescriptor icon = getMarkerIconFromDrawable( getResources().getDrawable( drawable_resource ) );

							Marker marker = mMap.addMarker( new MarkerOptions().position( place1.getPosition() ).icon( icon ).title( place1.getName() ) );
							if ( marker != null )
							{
								marker.setTag( place1.getUrl() );
							}
						}

						zoomInOnSelection( close_places );
					} ),
					new Integer[]{ PlaceType.ATM.id, PlaceType.BLOGPOST.id, PlaceType.CAMPSITE.id, PlaceType.BUSSTOP.id, PlaceType.HOTEL.id, PlaceType.CAMPSITE.id, PlaceType.CAFE.id, PlaceType.SUPERMARKET.id, PlaceType.GASSTATION.id, PlaceType.ATTRACTION.id, PlaceType.VIEWPOINT.id }
			);

			selectionDialog.show();
			selectionDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
			selectionDialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		} );
		getView().findViewById( R.id.fab_place_context ).setVisibility( View.VISIBLE );

		return false;
	}

	/**
	 * Renders the drawable at its intrinsic size into an ARGB bitmap so it can serve as a marker
	 * icon; a drawable without a positive intrinsic width and height makes createBitmap throw.
	 */
	private BitmapDescriptor getMarkerIconFromDrawable( Drawable drawable )
	{
		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
		canvas.setBitmap( bitmap );
		drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
		drawable.draw( canvas );
		return BitmapDescriptorFactory.fromBitmap( bitmap );
	}

	/**
	 * Opens the detail fragment for the tapped place, passing the fragment's current mPlaceType
	 * and the place's id.
	 */
	@Override
	public void onClusterItemInfoWindowClick( IPlace place )
	{
		Fragment fragment = new PlaceDetailFragment();
		Bundle args = new Bundle();

		args.putInt( "PLACE_TYPE", mPlaceType );
		args.putLong( "PLACE_ID", place.getId() );

		fragment.setArguments( args );
		gaTrackEvent( "Map", "onInfoWindowClick", "Started Streetview for: " + place.getTitle() );
		switchContent( R.id.contentMain, fragment );
	}

	/**
	 * Resets the camera to the country view at zoom 5 and installs a new ClusterManager as the
	 * map's camera-idle listener, marker-click listener, info-window listener and adapter, then
	 * adds the places. With exactly one place it zooms onto it; with none it offers a data reset
	 * through a Snackbar. The final cluster() call draws the markers.
	 */
	private void startCluster( List< IPlace > places )
	{
		LatLng coordinates = new LatLng( GeoUtil.COORDINATES_COUNTRY.latitude, GeoUtil.COORDINATES_COUNTRY.longitude );
		mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( coordinates, 5 ) );

		// Point the map's listeners at the listeners implemented by the cluster manager.
		mClusterManager = new ClusterManager<>( getActivity().getApplication(), mMap );
		mClusterManager.setRenderer( new IPlaceRenderer() );

		mMap.setOnCameraIdleListener( mClusterManager );
		mMap.setOnMarkerClickListener( mClusterManager );
		mMap.setInfoWindowAdapter( mClusterManager.getMarkerManager() );
		mMap.setOnInfoWindowClickListener( mClusterManager );
		mClusterManager.setOnClusterClickListener( this );
		mClusterManager.setOnClusterItemClickListener( this );
		mClusterManager.setOnClusterItemInfoWindowClickListener( this );

		if ( places.size() == 1 )
		{
			mClusterManager.addItem( places.get( 0 ) );
			zoomInOnSelection( places.get( 0 ) );
		}
		else if ( places.size() > 0 )
		{
			mClusterManager.addItems( places );

			// Draws one polyline per place, from the previous place to this one; the first
			// polyline has only one point. The red share grows by 256 divided by the count in
			// integer division. For example, 5 places give an increment of 51: the first two
			// segments are blue, and the third, fourth and fifth have red 51, 102 and 153.
			if ( mGuided )
			{
				int r = 0;
				int increment = ( int ) Math.floor( 256 / places.size() );
				int hex_value = 0xFF0000FF;
				LatLng lastLocation = null;

				//noinspection Convert2streamapi
				for ( IPlace place : places )
				{
					PolylineOptions rectOptions = new PolylineOptions();
					if ( lastLocation != null )
					{
						rectOptions.add( lastLocation );
					}
					if ( place != null )
					{
						rectOptions.add( place.getPosition() );
					}
					lastLocation = place.getPosition();

					rectOptions.geodesic( true );
					rectOptions.clickable( false );
					rectOptions.color( hex_value );
					rectOptions.width( 5 );
					mMap.addPolyline( rectOptions );

					hex_value = 0x000000 | Color.argb( 255, r, 0, 255 );
					r += increment;
				}
			}
		}
		else
		{
			Snackbar bar = Snackbar.make( getActivity().findViewById( android.R.id.content ), R.string.no_data_please_reset_data_in_about_screen, Snackbar.LENGTH_LONG );
			// The action clears stored data through the data manager and resets the Manager.
			bar.setAction( R.string.reset_data, view -> {
				// Clear data and reset db
				( ( BaseApp ) getActivity().getApplication() ).getDataManger().clearData( getContext() );
				mManager.reset( getActivity().getApplication(), null );
			} );
			bar.show();
		}

		// Applies to the item markers' collection, so the info windows of single places use
		// IPlaceInfoWindowAdapter.
		mClusterManager.getMarkerCollection().setInfoWindowAdapter( new IPlaceInfoWindowAdapter() );

		mClusterManager.cluster();
	}

	/**
	 * Handles places that arrived before the map; places that arrive later are drawn by the
	 * observers in handleStateChange.
	 */
	@Override
	public void onMapReady( GoogleMap googleMap )
	{
		super.onMapReady( googleMap );

		if ( mPlaces != null )
		{
			prepMap( mPlaces );
		}
	}

	/**
	 * Drops the places and the Manager reference, so a later onCreateView fetches the Manager
	 * again.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();

		if ( ( getActivity() != null ) )
		{
			getActivity().findViewById( R.id.actionbar_place_selection_button ).setVisibility( View.GONE );
		}
		mPlaces = null;
		mManager = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if ( ( getActivity() != null ) )
		{
			getActivity().findViewById( R.id.actionbar_place_selection_button ).setVisibility( View.GONE );
		}

		// Saving the camera here lets prepMap return to the same view when the data is drawn
		// again.
		if ( mMap != null )
		{
			mCameraPosition = mMap.getCameraPosition();
		}

		if ( mMapView != null )
		{
			mMapView.onPause();
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if ( ( getActivity() != null ) )
		{
			getActivity().findViewById( R.id.actionbar_place_selection_button ).setVisibility( View.GONE );
		}
		if ( mMapView != null )
		{
			mMapView.onDestroy();
		}

		// Clears all markers, polylines and clusters from the map before the view goes away, then
		// restores the free orientation that onResume locked.
		if ( mMap != null )
		{
			if ( ActivityCompat.checkSelfPermission( getContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( getContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
			{
				mMap.setMyLocationEnabled( false );
			}
			mMap.clear();
		}

		mPlaces = null;
		getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
	}

	/**
	 * Draws place markers
	 */
	private class IPlaceRenderer extends DefaultClusterRenderer< IPlace >
	{
		/**
		 * Binds to the map and the ClusterManager that exist at creation; startCluster creates
		 * both together, so each new manager gets a new renderer.
		 */
		IPlaceRenderer()
		{
			super( getActivity().getApplication(), mMap, mClusterManager );
		}

		/**
		 * Looks up the icon drawable by name in this package, using ic_pointer when the place has
		 * none, and sets the title and a snippet in the device language. Without an activity the
		 * marker keeps its default options.
		 */
		@Override
		protected void onBeforeClusterItemRendered( IPlace place, MarkerOptions markerOptions )
		{
			if ( getActivity() != null )
			{
				String icon_name = TextUtils.isEmpty( place.getIcon_name() ) ? "ic_pointer" : place.getIcon_name();

				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource( getResources().getIdentifier( icon_name, "drawable", getActivity().getPackageName() ) );
				markerOptions.title( place.getTitle() ).snippet( place.getDescription( Locale.getDefault().getLanguage().toLowerCase() ) ).icon( icon );
			}
			else
			{
				Log.e( "MonaLisaApp", "PlaceMapFragment::onBeforeClusterItemRendered: Trying to render map without being attached to Activity." );
			}
		}

		@Override
		protected void onBeforeClusterRendered( Cluster< IPlace > cluster, MarkerOptions markerOptions )
		{
			super.onBeforeClusterRendered( cluster, markerOptions );
		}

		@Override
		protected boolean shouldRenderAsCluster( Cluster cluster )
		{
			// Only groups of more than four places are drawn as a cluster.
			return cluster.getSize() > 4;
		}
	}
}

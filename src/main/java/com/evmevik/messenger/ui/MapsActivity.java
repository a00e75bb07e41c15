/*
 * Shows a map with the user's own position and with other users found in the visible area, and
 * lets the user sketch a line that becomes a new search area. onCreate starts MessengerService and
 * builds the map through updateMap. onStart binds to the service; once it is bound and location
 * permission is granted, the service pushes fixes through onLocationReceived into updateMap, which
 * moves a single own-location marker. Zoom changes and finished drawings both call searchInRegion.
 * That method sends the four visible-region corners, encrypted, to the server, and when the reply
 * succeeds while pendingSearch is set, it draws the returned users as custom icon markers. Tapping
 * a marker's info window matches it back to a user by position and opens that profile.
 */
package com.evmevik.messenger.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.LocationCallback;
import com.evmevik.messenger.connectivity.MessengerBinder;
import com.evmevik.messenger.connectivity.MessengerService;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.Location2;
import com.evmevik.messenger.model.NearFarPositions;
import com.evmevik.messenger.model.UserListResponse;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.DensityUtils;
import com.evmevik.messenger.utils.LocationUtils;
import com.evmevik.messenger.utils.ScreenUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.views.OverlayMyMap;
import com.evmevik.messenger.views.TouchableWrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks on its own buttons, takes location fixes pushed by the bound service, and
 * receives the TouchableWrapper callback that re-enables camera handling.
 */
public class MapsActivity extends BaseActivity implements View.OnClickListener,
		LocationCallback, TouchableWrapper.UpdateMapAfterUserInterection {
	public Toolbar mToolbar;

	Handler handler = new Handler();
	GoogleMap map;
	FloatingActionButton myLocationButton;// current location button
	FloatingActionButton drawButton;// custom polygon button
	ImageView myMarkerButton;// my marker button
	Marker myLocationMarker;
	MessengerService messengerService;
	OverlayMyMap drawOverlay;// custom overlay view for map
	List<UserModel> users;
	/**
	 * Gates the search that runs on camera changes; it starts true and
	 * onUpdateMapAfterUserInterection sets it true again.
	 */
	boolean cameraListenerEnabled = true;
	/**
	 * Stays null until the first own-location marker is placed; showLocationMarker uses that null
	 * to move the camera only on the first fix.
	 */
	CameraUpdate lastCameraUpdate;
	LatLngBounds visibleBounds;
	Call<String> searchCall;
	/**
	 * Set before each search request and cleared by the first successful reply. If two searches
	 * overlap, only the first reply to arrive draws markers, and the second reply only replaces
	 * users.
	 */
	boolean pendingSearch;
	MyApiEndpointInterface apiService;
	AccountConfig myProfile;
	/**
	 * Starts at -1, so the first camera change always counts as a zoom change and triggers a
	 * search.
	 */
	float lastZoom = -1.0f;

	boolean mBound = false;// is message service bound?

	/**
	 * receive location from service
	 */

	@Override
	public void onLocationReceived(Location location) {
		// Every fix from the service goes through updateMap, which creates the map on first use
		// and then replaces the own-location marker.
		updateMap(location);
	}

	/**
	 * Called first time activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		// set toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setBackgroundColor(getResources().getColor(
				R.color.colorPrimary));
		mToolbar.setNavigationIcon(R.drawable.actionback);
		apiService = ApiHelper.createApiEndpoint();
		// registerLocationbroadcast
		IntentFilter locationIntentFilter = new IntentFilter();
		locationIntentFilter
				.addAction("location_connected");
		// Only senders holding ApplicationContext.BROADCAST_PERMISSION can reach locationReceiver;
		// onPause unregisters it.
		registerReceiver(locationReceiver, locationIntentFilter, ApplicationContext.BROADCAST_PERMISSION, null);
		// Start messenger service
		Intent intent = new Intent(this, MessengerService.class);
		// Starting the service keeps it alive apart from the bind in onStart and unbind in onStop.
		// updateMap(null) must run before anything below touches map, because it is the only place
		// map is assigned.
		startService(intent);
		// Show default map
		updateMap(null);
		// Set draw button
		drawButton = (FloatingActionButton) findViewById(R.id.fab_button_draw);
		drawButton.setOnClickListener(this);
		// Set my location button
		myLocationButton = (FloatingActionButton) findViewById(R.id.fab_button_my_location);
		myLocationButton.setOnClickListener(this);
		drawOverlay = (OverlayMyMap) findViewById(R.id.mapOverLayView);
		// A reset wipes every marker and line. A finished stroke gives screen points, which
		// drawPolyline turns into map coordinates and a new search.
		drawOverlay.setOnDrawActions(new OverlayMyMap.OnDrawActions() {
			// onStart reset drawing
			@Override
			public void onResetDrawing() {
				map.clear();
			}

			// On stop drawing, draw polyline of list
			@Override
			public void onStopDrawing(List<Point> points) {
				drawPolyline(points);
			}
		});

		VisibleRegion vr = map.getProjection().getVisibleRegion();

	}

	/**
	 * Search for users near to you on map
	 * 
	 * @param vr
	 *            : zone to search
	 */
	public void searchInRegion(VisibleRegion vr) {
		// show users can be seen by my profile
		myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", this,
				AccountConfig.class);
		// Copies the four corners of the visible region into Location2 objects as decimal strings:
		// far-left, far-right, near-left, near-right.
		Location2 loc1 = new Location2(), loc2 = new Location2(), loc3 = new Location2(), loc4 = new Location2();
		loc1.setLongitude(Double.toString(vr.farLeft.longitude));
		loc1.setLatitude(Double.toString(vr.farLeft.latitude));
		loc2.setLongitude(Double.toString(vr.farRight.longitude));
		loc2.setLatitude(Double.toString(vr.farRight.latitude));
		loc3.setLongitude(Double.toString(vr.nearLeft.longitude));
		loc3.setLatitude(Double.toString(vr.nearLeft.latitude));
		loc4.setLongitude(Double.toString(vr.nearRight.longitude));
		loc4.setLatitude(Double.toString(vr.nearRight.latitude));
		NearFarPositions searchRequest = new NearFarPositions();
		// myProfile is read again on every search, and showUserMarkers and openUserProfile then
		// use it for the own-user checks.
		searchRequest.setIdUser(myProfile.getIdUser());
		searchRequest.setFarLeft(loc1);
		searchRequest.setFarRight(loc2);
		searchRequest.setNearLeft(loc3);
		searchRequest.setNearRight(loc4);
		// The same stored key encrypts the request and decrypts the reply, so it is captured as
		// final for the callback.
		final String key = AppUtils.getPrefString(ApplicationContext
				.getContext(), "key_enc_dec");
		final Gson gson = new Gson();
		String searchRequestJson = gson.toJson(searchRequest).toString();
		searchRequestJson = AppUtils.stripQuotes(searchRequestJson);

		try {
			// If encryption or building the call throws, the outer catch logs it and no request is
			// sent.
			searchRequestJson = AesCrypto.encrypt(key, searchRequestJson);
			searchCall = apiService.SearchMap(searchRequestJson);
			searchCall.enqueue(new Callback<String>() {

				@Override
				public void onResponse(Call<String> call,
						Response<String> response) {

					// Only HTTP 200 is processed. Other codes, and failures reported to onFailure,
					// leave users and the map unchanged.
					if (response.code() == 200) {
						String results = response.body();

						try {
							results = AppUtils.stripQuotes(results);
							results = AesCrypto.decrypt(key, results);
							UserListResponse logIn = gson.fromJson(results,
									UserListResponse.class);
							// if success
							if (logIn.getStatusCode().getCode().equals("0")) {
								// show search results
								users = logIn.getResults();
								if (pendingSearch) {
									showUserMarkers();
									pendingSearch = false;
								}
								// any error
							} else {
								ApiHelper.handleErrorCode(MapsActivity.this,
										logIn.getStatusCode());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
				}
			});

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Called when permission is granted/denied by user
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 1 is the request code used in requestLocationPermission.
		if (requestCode == 1) {

			// Check if the only required permission has been granted
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Location permission has been granted
				if (messengerService != null) {
					if (map != null)
						map.setMyLocationEnabled(true);
					messengerService.setListener(this);
					messengerService.startLocationUpdates();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Request user to provide location permission
	 */
	@TargetApi(23)
	void requestLocationPermission() {
		// Check if the location permissions have been granted
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Permission is already available, start location updates
			messengerService.setListener(this);
			messengerService.startLocationUpdates();
		} else {
			// Permission is missing and must be requested.
			if (shouldShowRequestPermissionRationale(
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				// Provide an additional rationale to the user. This would
				// happen if the user denied the
				// request previously, but didn't check the "Don't ask again"
				// checkbox.
				SnackbarUtils.showLongSnackbar(this, getResources().getString(
						R.string.permission_location));
			}
			// The answer arrives later in onRequestPermissionsResult under code 1; until then no
			// updates are started.
			requestPermissions(
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					1);
		}
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to the messenger service, cast the IBinder and get
			// the service instance
			MessengerBinder binder = (MessengerBinder) service;
			// The binder hands back the running service instance. Other methods use it only while
			// mBound is true.
			messengerService = binder.getService();
			mBound = true;
			// Prompt for Location permission on android Marshmallow
			if (Build.VERSION.SDK_INT >= 23) {

				// From API 23 on, permission is asked for at runtime. Below that, it is granted at
				// install, so the location layer and updates start at once.
				requestLocationPermission();

			} else {
				// show my location layer
				if (map != null)
					map.setMyLocationEnabled(true);
				messengerService.setListener(MapsActivity.this);
				messengerService.startLocationUpdates();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; messengerService keeps its last reference.
			mBound = false;
		}
	};

	/**
	 * Bind to messenger service
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent serviceIntent = new Intent(this, MessengerService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; onStop undoes this bind.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbind from service stop location updates
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (mBound) {
			// Location updates stop before unbinding. Clearing mBound makes a second onStop skip
			// the unbind.
			messengerService.stopLocationUpdates();
			unbindService(serviceConnection);
			mBound = false;
		}

	}

	/**
	 * OnResume, check GPS settings and Google Play services
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Check for GPS availability
		LocationUtils.showGpsSettingsDialog(this);
		checkPlayServices();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unregister location receiver
	 */
	@Override
	protected void onPause() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so a second pause is swallowed here.
			unregisterReceiver(locationReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Map button click listeners
	 */
	@Override
	public void onClick(View v) {
		if (v == myLocationButton) {
			showMyLocation();
		} else if (v == myMarkerButton) {
			showMyLocationMarker();
		} else if (v == drawButton) {
			// Clears all map content and shows the drawing overlay, which then takes touches until
			// showMyLocation, showMyLocationMarker or showUserMarkers hides it.
			if (map != null)
				map.clear();
			drawOverlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Check for Google Play service
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// A recoverable error shows the Play services dialog; any other error is only
				// logged. Both return false.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
						.show();
			} else {
				Log.i("S MapsAct", "This device is not supported.");

			}
			return false;
		}
		return true;
	}

	/**
	 * draw polyline on map
	 */
	void drawPolyline(List<Point> points) {
		// Screen points are converted with the projection taken before the camera moves;
		// converting after animateCamera would place the line wrongly.
		map.clear();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		PolylineOptions polylineOpt = new PolylineOptions()
				.width(ScreenUtils.dpToPixels(3.0f, this)).color(Color.RED).geodesic(true);
		Projection projection = map.getProjection();
		for (Point point : points) {
			LatLng location = projection.fromScreenLocation(point);
			polylineOpt.add(location);
			// Each point widens the bounds. With an empty point list, LatLngBounds.Builder.build
			// throws IllegalStateException.
			builder.include(location);
		}
		map.addPolyline(polylineOpt);
		visibleBounds = builder.build();
		// 24dp of padding around the drawn area; at density 2.0 that is 48 pixels.
		int padding = DensityUtils.dpToPx(24,
				ApplicationContext.getContext().getResources());
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(visibleBounds,
				padding);
		map.animateCamera(cu);
		// The region is read as the animation starts, so the search covers the view before the
		// fit. The animation itself fires onCameraChange, which searches again if the zoom
		// changed.
		VisibleRegion vr = map.getProjection().getVisibleRegion();
		pendingSearch = true;
		searchInRegion(vr);
	}

	/**
	 * Show My location pic on map
	 */
	void showMyLocation() {
		drawOverlay.setVisibility(View.GONE);
		// Without a network, only the alert is shown and the map is left as it was.
		NetworkChecker myNet = new NetworkChecker(MapsActivity.this);
		if (myNet.isNetworkAvailable()) {
			// Needs the map, a bound service and a known last location; otherwise nothing happens.
			if (map != null && mBound && messengerService.getLastLocation() != null) {
				map.clear();
				LatLng myLatLng = new LatLng(messengerService.getLatitude(),
						messengerService.getLongitude());
				myLocationMarker = map
						.addMarker(new MarkerOptions()
								.position(myLatLng)
								.title(getString(R.string.myLocation))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.my_pin)));
				// Zooms to 18, one level closer than the automatic zoom of 17 in
				// showLocationMarker.
				map.animateCamera(CameraUpdateFactory
						.newLatLngZoom(myLatLng, 18));
			}
		} else {
			// show no connection alert
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MapsActivity.this);
			builder.setTitle(getString(R.string.internet_conx_error))
					.setMessage(getString(R.string.no_connection))
					.setCancelable(false)
					.setNeutralButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,

								int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Show my marker on map
	 */
	void showMyLocationMarker() {
		drawOverlay.setVisibility(View.GONE);
		// Adds a default pin without moving the camera, and does not store it in myLocationMarker,
		// so later fixes do not remove it.
		if (map != null && mBound && messengerService.getLastLocation() != null) {
			map.clear();
			LatLng myLatLng = new LatLng(messengerService.getLatitude(),
					messengerService.getLongitude());
			map.addMarker(new MarkerOptions().position(myLatLng).title(
					getString(R.string.myLocation)));
		}
	}

	/**
	 * receive location updates from other activities
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if ("location_connected"
					.equals(action)) {
				// Handled only while bound; a null last location reaches updateMap and then places
				// no marker.
				if (mBound) {
					updateMap(messengerService.getLastLocation());
				}
			}
		}
	};

	/**
	 * Update map with new location
	 */
	final void updateMap(final Location lastLocation) {
		// Initialise map
		if (map == null) {

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			map = mapFragment.getMap();

			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// The built-in my-location button is hidden because myLocationButton provides this.
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setCompassEnabled(true);
			
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition pos) {

					if (cameraListenerEnabled) {
						// Only a zoom change triggers a search. For example, going from 15 to 16
						// searches, while panning at 16 does not.
						if (lastZoom != pos.zoom) {
							Log.d("Zoom", "Zoom: " + pos.zoom);
							visibleBounds = map.getProjection()
									.getVisibleRegion().latLngBounds;
							VisibleRegion vr = map.getProjection()
									.getVisibleRegion();
							pendingSearch = true;
							searchInRegion(vr);
						}
						// lastZoom is updated on every camera change that passes the gate, whether
						// or not a search ran.
						lastZoom = pos.zoom;
					}

				}
			});
			
			if (map != null && lastLocation != null)
				showLocationMarker(lastLocation);

		} else {
			// Update marker if not null
			if (lastLocation != null)
				showLocationMarker(lastLocation);
		}

	}

	/**
	 * Show location maker on map
	 */
	private void showLocationMarker(Location lastLocation) {
		LatLng myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation
				.getLongitude());
		
		// Only the previous location marker is replaced; user markers and any drawn polyline stay.
		boolean firstFix = lastCameraUpdate == null;
		if (myLocationMarker != null)
			myLocationMarker.remove();
		myLocationMarker = map.addMarker(new MarkerOptions().position(
				myLatLng).title(getString(R.string.myLocation)));
		// Stores a camera move to zoom 17 on the fix; it is animated only for the first fix.
		lastCameraUpdate = CameraUpdateFactory.newLatLngZoom(myLatLng, 17);
		if (firstFix)
			map.animateCamera(lastCameraUpdate);
	}

	/**
	 * Show users markers
	 */
	public void showUserMarkers() {
		// One inflated view is reused for every user. Each createMarkerIcon call draws it into a
		// new bitmap, so earlier icons are not affected.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View markerView = inflater.inflate(
				R.layout.custom_marker_layout, null);

		for (int i = 0; i < users.size(); i++) {
			UserModel user = users.get(i);
			double longtitude = user.getLongitude(), latitude = user
					.getLatitude();
			LatLng userPos = new LatLng(latitude, longtitude);
			if (myProfile.getIdUser().equals(
					Integer.toString(user.getUserId()))) {

			}
			// show user as custome profile icon
			String fullName = "";
			// Uses the full name when it is non-empty; otherwise joins first and last name with a
			// space.
			if (!user.getFullName().equals("")) {
				fullName = user.getFullName();
			} else {
				fullName = user.getFirstName() + " " + user.getLastName();
			}
			// Names of 26 or more characters keep their first 25 plus "...". For example, 30
			// characters become 28; 25 characters stay as they are.
			if (fullName.length() >= 26) {
				fullName = fullName.substring(0, 25) + "...";
			}
			map.addMarker(new MarkerOptions()
					.position(userPos)
					.title(fullName)
					.icon(BitmapDescriptorFactory
							.fromBitmap(createMarkerIcon(markerView,
									user.getImage()))));
			// show user's profile if clicked
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker arg0) {
					openUserProfile(arg0);
				}
			});
			// Runs inside the loop, so an empty users list leaves the overlay as it was.
			drawOverlay.setVisibility(View.GONE);
			// end of show users markers loop
		}

	}

	/**
	 * Handle toolbar items clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done;
		// Home navigates back. Other items return false so other handlers may take them.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();

			done = true;
			break;
		default:
			done = false;
		}
		return done;
	}

	/**
	 * Open user profile when he is clicked prompted on map
	 */
	public void openUserProfile(Marker marker) {

		LatLng markerPos = marker.getPosition();
		double longitude = markerPos.longitude, latitude = markerPos.latitude;
		for (int i = 0; i < users.size(); i++) {
			UserModel user = users.get(i);
			double longtitude = user.getLongitude(), latitude1 = user
					.getLatitude();
			// Matches by exact double equality with the coordinates the markers were built from.
			// The first match wins, and users with a null or 0 id are skipped.
			if (longitude == longtitude && latitude == latitude1
					&& user.getUserId() != null && user.getUserId() != 0) {
				Intent intent = new Intent(this, ProfileActivity.class);
				// Show my profile icone as the default one
				if (myProfile.getIdUser().equals(
						Integer.toString(user.getUserId()))) {
					intent.putExtra(ProfileActivity.EXTRA_TYPE_USER,
							ProfileActivity.TYPE_MY_USER);
				} else {
					intent.putExtra(ProfileActivity.EXTRA_TYPE_USER,
							ProfileActivity.TYPE_OTHER_USER);
					intent.putExtra(ProfileActivity.EXTRA_USER, user);
				}
				startActivity(intent);
				break;
			}
		}

	}

	/**
	 * Re-enable camera change handling after user interaction with the map
	 */
	@Override
	public void onUpdateMapAfterUserInterection() {
		cameraListenerEnabled = true;
	}

	/**
	 * create custom marker icon from view
	 */
	public Bitmap createMarkerIcon(View markerView, String image) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		markerView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The view is measured and laid out at screen size; the bitmap below then uses the
		// measured size.
		markerView.measure(displaymetrics.widthPixels,
				displaymetrics.heightPixels);
		markerView.layout(0, 0, displaymetrics.widthPixels,
				displaymetrics.heightPixels);
		SimpleDraweeView u = (SimpleDraweeView) markerView
				.findViewById(R.id.user_image);
		// "0" or an empty string means no picture, so the bundled pin image is shown instead.
		if (image.equals("0") || image.equals("")) {

			u.setImageResource(R.drawable.user_pin_pic);
		} else {

			u.setImageURI(Uri.parse(image));
		}
		markerView.buildDrawingCache();
		// ARGB_8888 takes 4 bytes per pixel; for example, a 100 x 120 icon needs 48,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(),
				markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		markerView.draw(canvas);
		return bitmap;
	}
}

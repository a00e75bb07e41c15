/*
 * Lets the user pick a nearby place on a map and returns its coordinates, name and address to the
 * calling activity. onCreate checks the network and Google Play services, sets up the map and
 * builds a location API client. onStart connects it, and onConnected centres the map on the last
 * known location, starts FetchPlacesTask and wires list clicks to a confirmation dialog. The
 * refresh menu item reconnects the client, which runs onConnected again, and leaving through Up
 * returns RESULT_CANCELED.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evmevik.messenger.chat.places.DialogHelper;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.chat.places.PlaceRecord;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ShareLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener
{

	/**
	 * Static, so the item from the menu built last by any instance can be reached from other
	 * classes.
	 */
	public static MenuItem refreshMenuItem;
	ArrayList<PlaceRecord> places=new ArrayList<PlaceRecord>();
	protected GoogleApiClient apiClient;
	private TextView titleView;
	Boolean connected = false;
	ProgressDialog progressDialog;
	ListView placesList;

	DialogHelper alertHelper = new DialogHelper();
	NetworkChecker networkChecker;

	Location lastLocation;
	CameraUpdate cameraUpdate;
	public GoogleMap map;
	public PlaceInfoAdapter placesAdapter;
	public Toolbar mToolbar;

	@Override
	protected void onStart() {
		super.onStart();

		// The client is null when onCreate found no network or no Play services, so nothing
		// connects until refresh builds one. Because onStart runs after onCreate, a client built
		// there is connected here.
		if (apiClient != null) {
			if (!apiClient.isConnected()) {
				apiClient.connect();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_location);
		
		
		 mToolbar = (Toolbar) findViewById(R.id.tool_bar);
		 setSupportActionBar(mToolbar);
		 
		 getSupportActionBar().setIcon(null);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setHomeButtonEnabled(true);
		 titleView = (TextView) findViewById(R.id.title);
		 titleView.setText(R.string.location);


		placesList=(ListView) findViewById(R.id.placesList);
		
		networkChecker = new NetworkChecker(getApplicationContext());
		connected = networkChecker.isNetworkAvailable();
		// Without a network neither the map nor the client is set up, and only the error dialog is
		// shown.
		if (!connected) {
			alertHelper.showDialog(ShareLocationActivity.this, getString(R.string.internet_cnx_error), getString(R.string.please_connect_internet), false);
			
		}else{

			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

				Log.d("Location Updates", "Google Play services is available.");
				map = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				map.setMyLocationEnabled(true);
				// Build the API Client (used to access Google API).
				createApiClient();


			} else {
				Log.d("GooglePlayServices",
						"Google Play services was not available for some reason");
				alertHelper.showDialog(ShareLocationActivity.this, getString(R.string.internet_cnx_error), getString(R.string.please_connect_internet), false);
				
			}
		}
		
	}

	/**
	 * Registers this activity for the connection callbacks and the failure callback, with only the
	 * location API added. The client is not connected here.
	 */
	protected synchronized void createApiClient() {
		// initialize the apiClient with this activity as connection callbacks
		// and connection failure listener

		apiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API).build();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added with Menu.NONE as its id, which is why onOptionsItemSelected matches it on case
		// Menu.NONE.
		refreshMenuItem = menu.add(Menu.NONE, Menu.NONE,
				Menu.NONE, getResources().getString(R.string.Refresh));
		refreshMenuItem.setIcon(R.drawable.refresh_notification);

		refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {		
		alertHelper.showDialog(ShareLocationActivity.this, "Connection", "failed to connect", false );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.NONE:
			refresh();
			break;

		// Up returns RESULT_CANCELED with an empty intent, so no place data goes back.
		case android.R.id.home:
			//Create and apply an empty intent.
			Intent mIntent = new Intent();
			setResult(RESULT_CANCELED, mIntent);
			finish();
			
			break;

		default:
			return false;
		}
		return true;

	}
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{	
		try {
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			// With no last known location the map is not moved and no places are fetched, but the
			// click handler below is still set.
			if (lastLocation != null) {
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), (float) 17);
				map.animateCamera(cameraUpdate);
				// Below API level 11 the task runs with execute(). From 11 on it runs on the
				// shared thread pool executor.
				if (Build.VERSION.SDK_INT < 11) {
					FetchPlacesTask mAsyncForseBug = new FetchPlacesTask(this);
					mAsyncForseBug.execute();
				} else {
					FetchPlacesTask mAsyncForseBug = new FetchPlacesTask(this);
					mAsyncForseBug.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				//send the long/lat of the place to calling activity
				@Override
				public void onItemClick(AdapterView<?> adapterView, View row, final int position, long id) 
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareLocationActivity.this);
					// position indexes places, so the list must show places in the same order. An
					// entry whose first text equals the my-location string gets its own question.
					if(places.get(position).text1.equalsIgnoreCase(getString(R.string.myLocation))){
						alertDialogBuilder.setMessage(getString(R.string.sendYourLocationQuestion));
					}else{
						alertDialogBuilder
						.setMessage(getString(R.string.locationQuestion)+" "+places.get(position).text1+" "+getString(R.string.location)+" ?");
					}

					alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent mIntent = new Intent();
							Bundle mBundle = new Bundle();
							//send the selected place
							mBundle.putString("Latitude", places.get(position).number1 + "");
							mBundle.putString("Longitude", places.get(position).number2 + "");
							mBundle.putString("name", places.get(position).text1);
							mBundle.putString("address", places.get(position).text2);
							setResult(RESULT_OK, mIntent.putExtras(mBundle));
							finish();
						}
					})
					.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();

				}
			});
		}catch (Exception e) {
			
		}

	}


	/**
	 * Rebuilds the network check each time, so a connection restored since onCreate is noticed,
	 * and creates the client if onCreate could not.
	 */
	void refresh() {
		try {
			networkChecker = new NetworkChecker(getApplicationContext());
			connected = networkChecker.isNetworkAvailable();
			if (!connected) {
				alertHelper.showDialog(ShareLocationActivity.this, getString(R.string.internet_cnx_error), getString(R.string.please_connect_internet), false);
				
			}else{
				if (GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
					Log.d("Location Updates",
							"Google Play services is available.");
					if (apiClient == null) {
						createApiClient();
					}
					
					if (apiClient != null) {
						// A disconnected client is simply connected. A connected one is
						// disconnected, paused 150 ms and reconnected, so onConnected fires again
						// and fetches places anew.
						if (!apiClient.isConnected()){

							apiClient.connect();}
						else
						{
							apiClient.disconnect();
							Thread.sleep(150);
							apiClient.connect();
						}
					}
				} else {
					Log.d("GooglePlayServices",
							"Google Play services was not available for some reason");
					alertHelper.showDialog(ShareLocationActivity.this, getString(R.string.internet_cnx_error), getString(R.string.please_connect_internet), false);
					
				}

			}
		} catch (Exception e) {
		}
	}


	@Override
	public void onConnectionSuspended(int arg0) {

	}

}

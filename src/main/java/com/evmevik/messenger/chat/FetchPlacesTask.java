/*
 * Looks up places near the user for the share-location screen. Before running, it clears the
 * activity's places and shows a progress dialog. The background step queries PlaceSearchClient
 * within 250.0 of lastLocation and stores the raw response in searchResult. doInBackground always
 * returns null, so AddMarkersRunnable reads the result from that field after onPostExecute
 * dismisses the dialog.
 */
package com.evmevik.messenger.chat;

import android.app.ProgressDialog;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.Html;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.places.PlaceSearchClient;

import java.util.Locale;

class FetchPlacesTask extends AsyncTask<String, Void, String> {
    Geocoder geocoder;
    String searchResult;
    String address = " ";
    String myLocation;
    final ShareLocationActivity activity;

    FetchPlacesTask(ShareLocationActivity activity) {
        this.activity = activity;
        this.myLocation = this.activity.getString(R.string.myLocation);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        geocoder = new Geocoder(ApplicationContext.getContext(), Locale.getDefault());
        this.activity.places.clear();

		this.activity.progressDialog = new ProgressDialog(this.activity
                );
        this.activity.progressDialog.setMessage(Html
				.fromHtml("<b>" +
                        this.activity.getString(R.string.searching)
                        + "</b><br/>"
                        + this.activity
						.getString(R.string.Loading_Places)));
		this.activity.progressDialog.setIndeterminate(false);
		// Because the dialog cannot be cancelled, it stays on screen until onPostExecute dismisses
		// it.
		this.activity.progressDialog.setCancelable(false);

		this.activity.progressDialog.show();

	}

	@Override
	protected String doInBackground(String... params) {

        try {
            PlaceSearchClient placeSearchRequest = new PlaceSearchClient();
            // With no last location, searchResult stays null and the marker step adds nothing;
            // search exceptions are only printed.
            if( this.activity.lastLocation!=null ) {
                this.searchResult = placeSearchRequest.search(this.activity
                        .lastLocation.getLatitude(), this.activity
                        .lastLocation.getLongitude(), 250.0, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		return null;
	}

    @Override
    protected void onPostExecute(String result) {

        this.activity.progressDialog.dismiss();
        try {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the marker step
            // at once rather than queuing it.
            this.activity.runOnUiThread(new AddMarkersRunnable(this));
        } catch (Exception e) {

        }

    }

}

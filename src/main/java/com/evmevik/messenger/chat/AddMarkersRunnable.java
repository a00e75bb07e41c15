/*
 * Parses the place-search JSON kept in a FetchPlacesTask and, for each entry of its "results"
 * array, adds a map marker and appends a PlaceRecord to the share-location activity's place list.
 * FetchPlacesTask posts it from onPostExecute, so it runs on the UI thread, where the map and list
 * view may be touched. Any parse error ends the loop silently, and markers already added stay on
 * the map.
 */
package com.evmevik.messenger.chat;

import com.Hala.Messenger.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evmevik.messenger.chat.places.PlaceRecord;

import org.json.JSONArray;
import org.json.JSONObject;

class AddMarkersRunnable implements Runnable {
    final FetchPlacesTask task;

    AddMarkersRunnable(FetchPlacesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // no result when there was no location or the search failed
        if (this.task.searchResult != null && !this.task.searchResult.equals("0")) {
            try {
				JSONObject jsonObj = new JSONObject(this.task.searchResult);
				JSONArray results = jsonObj.getJSONArray("results");
				double lat = 0.0d;
				double lng = 0.0d;
				for (int i = 0; i < results.length(); i++) {
					JSONObject marker = (JSONObject) results.get(i);
					String name = "";
					String icon = "";
					String vicinity = "";
					// The three fields are read in order, so a missing key keeps that field and
					// all later ones at the empty default. For example, a result without "icon"
					// keeps its name but gets an empty icon and an empty vicinity.
					try {
						name = marker.getString("name");
						icon = marker.getString("icon");
						vicinity = marker.getString("vicinity");
					} catch (Exception e) {

					}
					// Geometry and location are required: a missing key throws to the outer catch,
					// which stops processing of all the remaining results.
					JSONObject geometry = (JSONObject) marker.get("geometry");

					JSONObject location = (JSONObject) geometry.get("location");
					lng = location.getDouble("lng");
					lat = location.getDouble("lat");
                    MarkerOptions markerOptions = new MarkerOptions().position(
                            new LatLng(lat, lng)).title(name);
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.location_icon));
                    this.task.activity.map.addMarker(markerOptions);
                    PlaceRecord record = new PlaceRecord(lat,
                            lng, name, vicinity, icon);
                    this.task.activity.places.add(record);
                    // A new adapter is built and set on every iteration, so the list is rebuilt
                    // after each place is added.
                    this.task.activity.placesAdapter = new PlaceInfoAdapter(
                            this.task.activity,
                            this.task.activity.places);
                    this.task.activity.placesList.setAdapter(this.task.activity.placesAdapter);
				}

			} catch (Exception e) {

			}
		}

	}
}

/*
 * Holds the two text views and the icon of one place row. PlaceInfoAdapter fills these fields in
 * when it inflates the row.
 */
package com.evmevik.messenger.chat;

import android.widget.ImageView;
import android.widget.TextView;

class PlaceInfoViewHolder {
	final PlaceInfoAdapter owner;
	TextView infoText;
	TextView locationText;
	ImageView locationIcon;
	
	PlaceInfoViewHolder(PlaceInfoAdapter adapter) {
		owner = adapter;
	}

}

/*
 * Holds the child views of one location-row layout, looked up once by id, so a recycled view is
 * rebound without further lookups. Every view is held through a WeakReference, and get() yields
 * null after the view is collected.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class LocationViewHolder {

	public WeakReference<TextView> timeText;
	public WeakReference<TextView> nameText;
	public WeakReference<TextView> addressText;
	public WeakReference<ImageView> statusIcon;
	public WeakReference<RelativeLayout> rowLayout;
	/**
	 * This is the LocationRow that inflated the view; after recycling, a different row may be
	 * bound to it.
	 */
	final LocationRow row;
	public LocationViewHolder(LocationRow row,View view) {
		
		this.row=row;
		timeText=new WeakReference<TextView>( (TextView) view.findViewById(R.id.right_chat_location_time_1));
		nameText=new WeakReference<TextView>( (TextView) view.findViewById(R.id.right_chat_location_name_1));
		addressText=new WeakReference<TextView>( (TextView) view.findViewById(R.id.right_chat_location_address_1));
		statusIcon=new WeakReference<ImageView>((ImageView) view.findViewById(R.id.right_location_status_1));
		rowLayout=new WeakReference<RelativeLayout>((RelativeLayout) view.findViewById(R.id.Right_Chat_Location_Row));
		
	}
	
	
	
}

/*
 * Lists place records in a list view, one place_info_row per record, with two text lines and a
 * round icon loaded by Universal Image Loader. The constructor takes the shared loader and builds
 * the display options once. getView reuses a recycled row's PlaceInfoViewHolder and then binds
 * text1, text2 and the icon URI text3 for the given position.
 */
package com.evmevik.messenger.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.places.PlaceRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PlaceInfoAdapter extends ArrayAdapter<PlaceRecord> {
	public Context context;
	public List<PlaceRecord> items;
	ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * One listener instance serves every row. It is the FadeInImageListener from the imageloader
	 * package, not the one in this package.
	 */
	private ImageLoadingListener loadListener = new com.evmevik.messenger.imageloader.FadeInImageListener();

	public PlaceInfoAdapter(Context context, ArrayList<PlaceRecord> objects) {
		super(context, R.layout.place_info_row, objects);
		this.context = context;
		this.items = objects;
		// ApplicationContext.dbHelper must already be non-null when the adapter is built.
		imageLoader = ApplicationContext.dbHelper
				.getImageLoader();
		// avatar_contact is shown while loading, for an empty URI and on failure. Images get
		// rounded corners with radius 300 and are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_contact)
				.showImageForEmptyUri(R.drawable.avatar_contact)
				.showImageOnFail(R.drawable.avatar_contact)
				.displayer(new RoundedBitmapDisplayer(300)).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceInfoViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it, because the list view adds rows itself.
			convertView = inflater.inflate(R.layout.place_info_row, parent,
					false);

			holder = new PlaceInfoViewHolder(this);
			holder.infoText = (TextView) convertView.findViewById(R.id.refInfo);
			holder.locationText = (TextView) convertView.findViewById(R.id.locInfo);
			holder.locationIcon = (ImageView) convertView.findViewById(R.id.locIcon);
			convertView.setTag(holder);
		} else {
			holder = (PlaceInfoViewHolder) convertView.getTag();
		}
		// Every bind overwrites all three views, so nothing from a recycled row's previous record
		// remains.
		holder.infoText.setText(items.get(position).text1);
		holder.locationText.setText(items.get(position).text2);
		imageLoader.displayImage(items.get(position).text3, holder.locationIcon,
				displayOptions, loadListener);
		return convertView;
	}
	
	

}

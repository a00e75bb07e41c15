/*
 * Lists contacts in a RecyclerView and supports filtering by name through UserFilter, which swaps
 * in a filtered list while the full list stays in contacts. Each row shows the name, msisdn and
 * birth date, with a letter avatar that the image loader replaces once the contact's image loads.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.viewholders.ContactRowHolder;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.utils.TextDrawableFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	List<UserModel> contacts;
	Context context;
	/**
	 * Starts as the same list object as contacts; UserFilter later replaces it with a new list,
	 * and every row lookup and the item count read from it.
	 */
	List<UserModel> filteredContacts = null;

	private UserFilter filter = new UserFilter(this);
	private TextDrawableFactory avatarGenerator;
	ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public ContactsAdapter(Activity context, List<UserModel> favs) {
		contacts = favs;
		filteredContacts = favs;
		avatarGenerator = new TextDrawableFactory(context);
		imageLoader = ApplicationContext.dbHelper.getImageLoader();
		// The 150 given to RoundedBitmapDisplayer is a corner radius in pixels; images are cached
		// both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(150)).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		this.context = context;

	}

	@Override
	public int getItemCount() {
		return getContactCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ContactRowHolder row = (ContactRowHolder) holder;
		row.nameView.setText(filteredContacts.get(position).getName());
		row.infoView.setText(filteredContacts.get(position).getMsisdn());

		// The avatar letter is the uppercased first character, e.g. "alice" gives "A"; a null name
		// or a single-character name gets ".".
		if (filteredContacts.get(position).getName() != null && filteredContacts.get(position).getName().length() > 1)
			row.imageView.setImageDrawable(avatarGenerator.createRoundTextDrawable(("" + filteredContacts.get(position).getName().charAt(0))
					.toUpperCase()));
		else row.imageView.setImageDrawable(avatarGenerator.createRoundTextDrawable("."));

		if (filteredContacts.get(position).getDateOfBirth() != null)
			row.stateView.setText(filteredContacts.get(position).getDateOfBirth());
		else
			row.stateView.setText("");
		// The cloned options use the letter avatar just set as the empty-URI image, so a contact
		// without an image URI keeps its letter avatar.
		imageLoader.displayImage(filteredContacts.get(position).getImage(), row.imageView, new DisplayImageOptions.Builder()
				.cloneFrom(displayOptions).showImageForEmptyUri(row.imageView.getDrawable()).build());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ContactRowHolder
				.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_contacts, parent, false));
	}

	public int getContactCount() {
		return (filteredContacts == null) ? 0 : filteredContacts.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	public List<UserModel> getItems() {
		return filteredContacts;
	}

}

/*
 * Renders a received location message as a chat row. The constructor splits the message text on
 * "%%": index 0 is longitude, index 1 latitude, then an optional name and address. getView binds
 * these parts to a recycled or newly inflated row, whose views are cached in a
 * LeftLocationViewHolder. Tapping the name opens a geo: URI with a view intent.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;

import java.util.HashMap;

public class LeftLocationItem implements ChatRow {

	MessageObject message;
	String[] parts;

	public LeftLocationItem(MessageObject message) {
		this.message = message;
		String messageText = message.getMessage();
		// The text is trimmed and then split. For example, "35.5%%33.9%%Cafe%%Main St" gives four
		// parts, and "35.5%%33.9" gives two.
		parts = messageText.trim().split("%%");
	}

	@Override
	public int getViewType() {
		return RowType.LEFT_CHAT_LOCATION.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			int position, ImageLoader imageLoader,
			HashMap<String, Integer> selectedItemsFlag) {
		View row = convertView;
		LeftLocationViewHolder holder = null;
		if (row == null) {
			row = inflater.inflate(R.layout.chat_left_location, null);
			holder = new LeftLocationViewHolder(this, row);
			row.setTag(holder);
		} else {
			holder = (LeftLocationViewHolder) row.getTag();
		}

		// Rows whose thumbUrl is a key in selectedItemsFlag get the translucent highlight. All
		// others are reset to transparent, which matters because a recycled row keeps its last
		// background.
		if (selectedItemsFlag.get(message.thumbUrl) == null)
			row.setBackgroundColor(Color.TRANSPARENT);
		else
			row.setBackgroundColor(0x9972BCE1);
		// The date must hold at least two "%%"-separated fields, and the second is shown as the
		// time. A shorter string throws ArrayIndexOutOfBoundsException.
		holder.time.get().setText(message.getDate().split("%%")[1]);
		// Width is set on every bind to 90% of screen width, e.g. 1080 px gives 972.
		holder.row.get().getLayoutParams().width = (int) (MediaHelper.screenSize.x * 0.90);
		// With four or more parts, a literal "null" name shows the current_location string.
		if (parts.length > 3) {
			if (parts[2] == null || parts[2].trim().equals("null")) {
				holder.name.get().setText(
						ApplicationContext.getContext().getResources()
								.getString(R.string.current_location));
				holder.address.get().setText(" ");
			} else {
				holder.name.get().setText(parts[2]);
				holder.address.get().setText(parts[3]);
			}
		} else {
			// With exactly three parts only a name exists; with two or fewer the current_location
			// text is used.
			if (parts.length > 2)
				holder.name.get().setText(parts[2]);
			else
				holder.name.get().setText(
						ApplicationContext.getContext().getResources()
								.getString(R.string.current_location));
			holder.address.get().setText(" ");
		}
		holder.name.get().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds geo:lat,lng?q=lat,lng?z=15 from parts[1] and parts[0]. NEW_TASK is
				// required because the activity is started from the application context, not from
				// an activity.
				String entityLatitude = "geo:" + parts[1] + "," + parts[0]
						+ "?q=" + parts[1] + "," + parts[0] + "?z=15";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(entityLatitude.trim()));
				ApplicationContext.getContext().startActivity(
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		return row;
	}

	@Override
	public String getDate() {
		return message.getDate();
	}

	@Override
	public MessageObject getMessageObject() {
		return message;
	}

}

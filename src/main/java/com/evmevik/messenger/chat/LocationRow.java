/*
 * Renders an outgoing location message whose text holds "%%"-separated fields. The constructor
 * splits the text once, and getView shows the name and address fields, the time and the status
 * icon. Tapping the name builds a geo: URI from the two coordinate fields and opens it with
 * ACTION_VIEW.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;

import java.util.HashMap;

public class LocationRow implements ChatRow {
    
	MessageObject message;
	String[] parts;
	
	
	public LocationRow(MessageObject message) {
		super();
		this.message = message;
		
		// Field layout as used below: [0] and [1] are coordinates, written into the URI in swapped
		// order; [2] is the place name; [3] is an optional address. A message with fewer than
		// three fields makes getView throw.
		parts = message.getMessage().trim().split("%%");
		
	}

	@Override
	public int getViewType() {
		
		return RowType.RIGHT_CHAT_LOCATION.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			int position, final ImageLoader imageLoader, HashMap<String, Integer> indexList) {
		LocationViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_right_location_row,
					null);
			 viewHolder = new LocationViewHolder(this,convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LocationViewHolder) convertView.getTag();
		}
		
		if (indexList.get(message.thumbUrl) == null)
			convertView.setBackgroundColor(0x00000000);
		else
			convertView.setBackgroundColor(0x9972BCE1);
		
		// The row is sized to 90% of the screen width; for example, 1080 px gives 972.
		viewHolder.rowLayout.get().getLayoutParams().width = (int) (MediaHelper.screenSize.x * 0.9);

		viewHolder.timeText.get().setText((message.getDate().split("%%")[1]));

		
		viewHolder.nameText.get().setText(parts[2]);		
		// The address is cleared to a blank when absent, so a recycled view does not keep the
		// previous row's address.
		if (parts.length>3) {
			
			viewHolder.addressText.get().setText(parts[3]);			
		}else{
			viewHolder.addressText.get().setText(" ");
		}
		
		viewHolder.nameText.get().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For parts X and Y this gives "geo:Y,X?q=Y,X?z=15".
				String locationUrl = "geo:" + parts[1] + "," + parts[0]
						+ "?q=" + parts[1] + "," + parts[0] + "?z=15";
				Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(locationUrl.trim()));

			// Starting an activity from the application context rather than an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			ApplicationContext.getContext()
					.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			
			}
		});

		
		viewHolder.statusIcon.get().setImageResource(message.getStatusIcon());

		return convertView;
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

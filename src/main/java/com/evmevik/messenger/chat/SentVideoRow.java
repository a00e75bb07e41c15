/*
 * Chat list row for an outgoing video message. The constructor loads the thumbnail from storage
 * once, falling back to empty_photo, and wraps it in a drawable that every bind reuses. getView
 * inflates a view or reuses one tagged with a VideoViewHolder, then highlights the row when its
 * thumbUrl is in positions. It also sets the time and status, and chooses between the upload
 * button and the progress spinner by message state. Spinner taps go to RetryClickListener; taps on
 * the button of a pending message go to UploadClickListener.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;

import java.util.HashMap;

public class SentVideoRow implements ChatRow {
	VideoViewHolder viewHolder;
	MessageObject message;
	int position;
	Bitmap placeholderBitmap;
	Drawable photo;
	@SuppressLint("NewApi")
	public SentVideoRow(MessageObject message) {
		super();
		this.message = message;
		
		placeholderBitmap = ImageLoader.readBitmapFromStorage(ApplicationContext.getContext(), this.message.getThumbUrl());
		if (placeholderBitmap == null)
			placeholderBitmap = BitmapFactory.decodeResource(ApplicationContext.getContext().getResources(), R.drawable.empty_photo);
		photo = new BitmapDrawable(ApplicationContext.getContext().getResources(), placeholderBitmap);
	}

	@Override
	public int getViewType() {
		return RowType.RIGHT_CHAT_VIDEO.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, int position, ImageLoader imageLoader, HashMap<String, Integer> positions) {
		View row = convertView;
		// The viewHolder field is replaced on every bind, so listeners that reach through
		// row.viewHolder act on the view bound most recently.
		this.position = position;
		if (row == null) {
			LayoutInflater vi = inflater;
			row = vi.inflate(R.layout.chat_right_video_row, null);
			viewHolder = new VideoViewHolder(this, row);
			row.setTag(viewHolder);
		
		} else {
			viewHolder = (VideoViewHolder) row.getTag();
		}
		 // Selection is marked by the thumbUrl key being present in positions, whatever its value;
		 // the highlight alpha of 153 is 153/255, which is 60% opacity.
		 if (positions.get(message.thumbUrl) == null) {
				row.setBackgroundColor(Color.TRANSPARENT);
			} else {
				row.setBackgroundColor(Color.argb(153, 114, 188, 225));
			}	
		viewHolder.image.get().setBackgroundDrawable(photo);
		viewHolder.status.get().setImageResource(message.getStatusIcon());
		// The stored date holds parts separated by "%%", and the part at index 1 is shown, so
		// "a%%b" displays "b"; a date without "%%" throws an index error.
		viewHolder.time.get().setText(message.getDate().split("%%")[1]);
		viewHolder.progress.get().setAnimationSpeed(3);
		viewHolder.progress.get().startAnimating();
		viewHolder.progress.get().setOnClickListener(new RetryClickListener(this));
		// STARTING and IN_PROGRESS show only the spinner, COMPLETED hides both views and PENDING
		// shows only the button. Any other state leaves the visibility a recycled view already
		// had.
		if (message.getState() == FileStatus.FILE_STARTING.ordinal()) {
			viewHolder.button.get().setVisibility(View.GONE);
			viewHolder.progress.get().setVisibility(View.VISIBLE);
		} else if (message.getState() == FileStatus.FILE_COMPLETED.ordinal()) {
			viewHolder.button.get().setVisibility(View.GONE);
			viewHolder.progress.get().setVisibility(View.GONE);
		} else if (message.getState() == FileStatus.FILE_IN_PROGRESS.ordinal()) {
			viewHolder.button.get().setVisibility(View.GONE);
			viewHolder.progress.get().setVisibility(View.VISIBLE);
		} else if (message.getState() == FileStatus.FILE_PENDING.ordinal()) {
			
				viewHolder.button.get().setVisibility(View.VISIBLE);
				viewHolder.progress.get().setVisibility(View.GONE);
				
				viewHolder.button.get().setOnClickListener(new UploadClickListener(this));
		}
		// A non-focusable button inside a ListView row lets the row itself keep receiving clicks
		// and long-clicks.
		viewHolder.button.get().setFocusable(false);
		
		return row;
	}
	
	@Override
	public String getDate() {
		
		return message.getDate();
	}
	@Override
	public com.evmevik.messenger.chat.MessageObject getMessageObject() {
		
		return message;
	}

}

/*
 * Renders an outgoing image message as a chat list row and drives its upload controls from the
 * message's FileStatus. getView inflates or reuses the row view and its holder, and highlights the
 * row when the message's thumbUrl is a key in indexList. It then loads the full image through
 * ImageLoader, using a placeholder decoded in the constructor. Tapping the progress bar cancels
 * the running DownloadTask found in MediaHelper.mediaTasks; if there is none, it marks the file
 * pending and broadcasts an upload-failed intent. Tapping the action button on a pending message
 * marks it in progress, asks the adapter to redraw and starts the upload on a new thread.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class ChatImageRow implements ChatRow {
   
	MessageObject message;
	ChatImageViewHolder viewHolder;
	int position;
	/**
	 * Decoded once per row in the constructor and passed to every loadImage call, so rebinding
	 * does not decode it again.
	 */
	Bitmap placeholderBitmap;

	@SuppressLint("NewApi")
	public ChatImageRow(MessageObject message) {
		super();
		this.message = message;
		// First tries the thumbnail stored locally under the message's thumb URL; a null result
		// falls back to the bundled empty_photo drawable.
		placeholderBitmap=ImageLoader.readBitmapFromStorage(ApplicationContext.getContext(), this.message.getThumbUrl());
		if (placeholderBitmap == null)
			placeholderBitmap = BitmapFactory.decodeResource(ApplicationContext.getContext()
				.getResources(), R.drawable.empty_photo);
		
	}

	@Override
	public int getViewType() {
		// All image rows report the same type, and the getTag cast below depends on convertView
		// having been built by a row of this type.
		return RowType.RIGHT_CHAT_IMAGE.ordinal();
	}

	@Override
	public View getView(final LayoutInflater inflater, View convertView,
		int position, final ImageLoader imageLoader,
		HashMap<String, Integer> indexList) {
		this.position = position;
		// A new view gets its holder stored as its tag, so later binds of a recycled view take the
		// cached holder instead of looking the children up again.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.chat_right_image_row, null);
		    viewHolder = new ChatImageViewHolder(this,convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ChatImageViewHolder)convertView.getTag();
		}
		// A thumbUrl key in indexList marks the row as selected and gives it a translucent blue
		// background; the explicit transparent branch clears a highlight left on a recycled view.
		if (indexList.get(message.thumbUrl) == null)
			convertView.setBackgroundColor(0x00000000);
		else
			convertView.setBackgroundColor(0x9972BCE1);

		// The image is requested at the full screen width.
		int photoSize = MediaHelper.screenSize.x;
	    
			imageLoader.loadImage(message.getPath(),
					viewHolder.photoView.get(), ApplicationContext.getContext(), placeholderBitmap, photoSize);
		
			
		viewHolder.statusIcon.get().setImageResource(message.getStatusIcon());
		// The date must hold at least two "%%"-separated parts, and the second is shown as the
		// time; a date without "%%" throws ArrayIndexOutOfBoundsException here.
		viewHolder.timeText.get().setText(message.getDate().split("%%")[1]);

		viewHolder.progressBar.get().setAnimationSpeed(3);
		viewHolder.progressBar.get().startAnimating();
		
		viewHolder.progressBar.get().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				// The running task is keyed by thumbUrl; any exception from cancelling or
				// reporting is caught and dropped.
				DownloadTask task=MediaHelper.mediaTasks.get(message.thumbUrl);
				if (task != null) {
					task.cancel(ApplicationContext.getContext(),true);
				} else {
					// With no task to cancel, the pending state is written to both the database
					// and the message, and the failure is broadcast with thumbUrl as the message
					// id.
					MessengerDatabase.getInstance().updateFileStatus(
					message.thumbUrl, FileStatus.FILE_PENDING);
					message.setState(FileStatus.FILE_PENDING.ordinal());
					ApplicationContext
					.getContext()
					.sendBroadcast(
						new Intent("ACTION_FILE_UPLOAD_FAILED_"
						+ StringUtils
						.parseName(message.userId))
						.putExtra(
						"BUNDLE_MESSAGE_ID",
						message.thumbUrl));					
					
				}
				
				
				}catch(Exception ee){}
			}
		});

        
		// States other than these four leave both widgets as a previous bind of the recycled view
		// set them.
		if (message.getState() == FileStatus.FILE_STARTING.ordinal()) {
			viewHolder.actionButton.get().setVisibility(View.GONE);
			viewHolder.progressBar.get().setVisibility(View.VISIBLE);

		} else if (message.getState() == FileStatus.FILE_COMPLETED
			.ordinal()) {
			viewHolder.actionButton.get().setVisibility(View.GONE);
			viewHolder.progressBar.get().setVisibility(View.GONE);
		} else if (message.getState() == FileStatus.FILE_IN_PROGRESS
			.ordinal()) {
			viewHolder.actionButton.get().setVisibility(View.GONE);
			viewHolder.progressBar.get().setVisibility(View.VISIBLE);

		} else if (message.getState() == FileStatus.FILE_PENDING.ordinal()) {
			viewHolder.actionButton.get().setVisibility(View.VISIBLE);
			viewHolder.progressBar.get().setVisibility(View.GONE);
			// The action listener is attached only while the message is pending, which is the only
			// state in which the button is shown.
			viewHolder.actionButton.get().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewHolder.actionButton.get().setVisibility(View.GONE);
					viewHolder.progressBar.get().setVisibility(View.VISIBLE);

					new Thread(new Runnable() {

						@Override
						public void run() {
							viewHolder.actionButton.get().setVisibility(View.GONE);
							viewHolder.progressBar.get().setVisibility(View.VISIBLE);
							// The state is changed before the refresh broadcast so that the redraw
							// shows the in-progress layout.
							message.setState(FileStatus.FILE_IN_PROGRESS
								.ordinal());
							ApplicationContext
								.getContext()
								.sendBroadcast(
									new Intent(
										"ACTION_NOTIFY_CHAT_ADAPTER_"
											+ StringUtils
												.parseName(getMessageObject().userId)));							
							
							MessengerDatabase.getInstance().updateFileStatus(
								message.thumbUrl, FileStatus.FILE_IN_PROGRESS);
							DownloadTask task = new DownloadTask(); 
							// The upload is started with a fresh DownloadTask and the type label
							// "image".
							MediaHelper.uploadFile(message, task, "image", ApplicationContext.getContext());
						}
						
					}).start();
				}
			});
		}
		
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

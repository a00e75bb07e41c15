/*
 * Renders a received video message as a chat row with a thumbnail, time, size button and animated
 * progress ring. The thumbnail is loaded once in the constructor, and getView chooses which of
 * button and ring are visible from the message state. Tapping the size button of a pending video
 * marks it in progress and starts a download through MediaHelper. Tapping the ring cancels the
 * running download; if no download is registered, it resets the message to pending and broadcasts
 * a failure.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class LeftVideoItem implements ChatRow {

	MessageObject message;
	LeftVideoViewHolder holder;
	Bitmap avatar = null;
	Drawable photo;
	
	int position;

	@SuppressLint("NewApi")
	public LeftVideoItem(MessageObject message) {
		this.message = message;
		// The thumbnail is read from storage keyed by thumbUrl, with the empty_photo resource as
		// fallback. The drawable is built once and reused on every bind.
		avatar = ImageLoader.readBitmapFromStorage(
				ApplicationContext.getContext(),
				message.thumbUrl);
		if (avatar == null)
			avatar = BitmapFactory.decodeResource(ApplicationContext
					.getContext().getResources(), R.drawable.empty_photo);
		photo = new BitmapDrawable(ApplicationContext.getContext()
				.getResources(), avatar);
	}

	@Override
	public int getViewType() {
		return RowType.LEFT_CHAT_VIDEO.ordinal();
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(LayoutInflater inflater, View convertView,
			int position, ImageLoader imageLoader,
			HashMap<String, Integer> selectedItemsFlag) {

		View row = convertView;
		this.position = position;
		if (row == null) {
			row = inflater.inflate(R.layout.chat_left_video_row, null);
			holder = new LeftVideoViewHolder(this, row);
			row.setTag(holder);
		} else {
			holder = (LeftVideoViewHolder) row.getTag();
		}

		if (selectedItemsFlag.get(message.thumbUrl) == null)
			row.setBackgroundColor(Color.TRANSPARENT);
		else
			row.setBackgroundColor(0x9972BCE1);

		// The thumbnail is set as the image view's background rather than its content.
		holder.image.get().setBackgroundDrawable(photo);
		holder.time.get().setText(message.getDate().split("%%")[1]);
		// The button text is the file size from getPosition, formatted by MediaHelper.
		holder.button.get().setText(
				MediaHelper.formatFileSize(message.getPosition()));
		// The ring is started on every bind, even when the state below hides it.
		holder.progress.get().setAnimationSpeed(3);
		holder.progress.get().startAnimating();
		
		// Same cancel logic as the recording row. It uses the task registered under thumbUrl, or
		// else resets to pending in the database and broadcasts a download failure carrying the
		// message.
		holder.progress.get().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadTask downloadTask = MediaHelper.mediaTasks
						.get(message.thumbUrl);
				try {
					if (downloadTask != null)
						downloadTask.cancelDownload(ApplicationContext.getContext(), true);
					else {
						MessengerDatabase.getInstance().updateFileStatus(
								message.thumbUrl, FileStatus.FILE_PENDING);
						ApplicationContext
								.getContext()
								.sendBroadcast(
										new Intent(
												"ACTION_FILE_DOWNLOAD_FAILED_"
														+ StringUtils
																.parseName(message
																		.userId))
												.putExtra(
														"BUNDLE_MESSAGE_OBJECT",
														message));
					}
				} catch (Exception e) {
				}
			}
		});

		// Completed hides both views, starting and in progress show only the ring, and pending
		// shows only the size button. Other states keep whatever visibility a recycled row had.
		if (message.getState() == FileStatus.FILE_COMPLETED.ordinal()) {
			holder.button.get().setVisibility(View.GONE);
			holder.progress.get().setVisibility(View.GONE);
		} else if (message.getState() == FileStatus.FILE_IN_PROGRESS.ordinal()) {
			holder.button.get().setVisibility(View.GONE);
			holder.progress.get().setVisibility(View.VISIBLE);
		} else if (message.getState() == FileStatus.FILE_STARTING.ordinal()) {
			holder.button.get().setVisibility(View.GONE);
			holder.progress.get().setVisibility(View.VISIBLE);
		} else if (message.getState() == FileStatus.FILE_PENDING.ordinal()) {
			holder.button.get().setVisibility(View.VISIBLE);
			holder.progress.get().setVisibility(View.GONE);
			// The button is swapped for the ring before the download begins. The in-progress state
			// is stored both on the message and in MessengerDatabase, and the download runs with
			// the "video" type label.
			holder.button.get().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.button.get().setVisibility(View.GONE);
					
					holder.progress.get().setVisibility(View.VISIBLE);
					message.setState(FileStatus.FILE_IN_PROGRESS.ordinal());
					ApplicationContext
							.getContext()
							.sendBroadcast(
									new Intent(
											"ACTION_NOTIFY_CHAT_ADAPTER_"
													+ StringUtils
															.parseName(getMessageObject()
																	.userId)));
					MessengerDatabase.getInstance().updateFileStatus(
							message.thumbUrl, FileStatus.FILE_IN_PROGRESS);
					DownloadTask downloadTask = new DownloadTask();
					MediaHelper.downloadFile(message, downloadTask, "video");
				}
			});
		}
		holder.button.get().setFocusable(false);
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

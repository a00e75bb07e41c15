/*
 * Shows a received image as a list row with a thumbnail, a size button and a cancellable progress
 * indicator. The constructor decodes a placeholder bitmap once, from the stored thumbnail or from
 * a bundled empty-photo drawable, and getView hands it to the ImageLoader while the full file
 * loads. The visibility of the button and the progress indicator follows the message's file state.
 * A click starts a download when the file is pending, and cancels or fails it while it is in
 * progress.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class ChatLeftImageRow implements ChatRow {

	MessageObject message;
	LeftImageViewHolder holder;
	int position;
	Bitmap placeholder = null;

	@SuppressLint("NewApi")
	public ChatLeftImageRow(MessageObject message) {
		this.message = message;
		// The thumbnail is looked up by thumbUrl, and decoding happens on whichever thread builds
		// the row.
		placeholder = ImageLoader.readBitmapFromStorage(
				ApplicationContext.getContext(), message.thumbUrl);
		if (placeholder == null) {
			placeholder = BitmapFactory.decodeResource(ApplicationContext
					.getContext().getResources(), R.drawable.empty_photo);
		}
	}

	@Override
	public int getViewType() {
		return ChatBaseAdapter.RowType.LEFT_CHAT_IMAGE.ordinal();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(LayoutInflater inflator, View convertView,
			int position, ImageLoader loader, HashMap<String, Integer> selected) {
		this.position = position;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.chat_left_image_row, null);
			holder = new LeftImageViewHolder(this, convertView);
			convertView.setTag(holder);

		} else {
			holder = (LeftImageViewHolder) convertView.getTag();
		}

		// A non-null entry in selected, keyed by thumbUrl, highlights the row. The transparent
		// branch clears any highlight left on a recycled view.
		if (selected.get(message.thumbUrl) == null) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			convertView.setBackgroundColor(0x9972BCE1);
		}

		loader.loadImage(message.getPath(), holder.image.get(),
				ApplicationContext.getContext(), placeholder,
				MediaHelper.screenSize.x);
		// Shows the part after "%%" in the stored date.
		holder.time.get().setText(message.getDate().split("%%")[1]);
		holder.button.get().setText(
				MediaHelper.formatFileSize(message.getPosition()));
		holder.progress.get().setAnimationSpeed(3);
		holder.progress.get().startAnimating();
		holder.progress.get().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a running task the download is cancelled. Without one, the stored status is
				// reset to pending and a per-contact failure broadcast is sent. Any exception is
				// swallowed.
				DownloadTask task = MediaHelper.mediaTasks
						.get(message.thumbUrl);

				try {
					if (task != null) {
						task.cancel(ApplicationContext.getContext(), true);
					} else {
						MessengerDatabase.getInstance().updateFileStatus(
								message.thumbUrl,
								ChatBaseAdapter.FileStatus.FILE_PENDING);
						ApplicationContext.getContext().sendBroadcast(
								new Intent("ACTION_FILE_DOWNLOAD_FAILED_"
										+ StringUtils
												.parseName(message.userId))
										.putExtra("BUNDLE_MESSAGE_OBJECT",
												message));
					}

				} catch (Exception e) {
				}
			}
		});

		// The button shows only for pending files; the starting and in-progress states both show
		// the progress indicator instead.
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
			// Only pending rows get a button listener; in the other handled states the button is
			// hidden.
			holder.button.get().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					holder.button.get().setVisibility(View.GONE);
					holder.progress.get().setVisibility(View.VISIBLE);
					// The state is set in memory before the broadcast so the adapter refresh shows
					// progress. It is then persisted, and then the download starts.
					message.setState(FileStatus.FILE_IN_PROGRESS.ordinal());
					ApplicationContext
							.getContext()
							.sendBroadcast(
									new Intent(
											"ACTION_NOTIFY_CHAT_ADAPTER_"
													+ StringUtils
															.parseName(getMessageObject().userId)));
					MessengerDatabase.getInstance().updateFileStatus(
							message.thumbUrl,
							ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS);
					DownloadTask task = new DownloadTask();
					MediaHelper.downloadFile(message, task, "image");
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

/*
 * Renders a received voice recording as a chat row and drives its download and playback. getView
 * binds a recycled or new row, then sets the button icon, seek bar and progress bar from the
 * message's FileStatus state. The button calls toggleTransfer, which moves the message between
 * states: pending starts a download, in progress cancels it, and paused and playing switch through
 * the shared AudioController. Seek bar drags also go to AudioController. Several actions broadcast
 * ACTION_NOTIFY_CHAT_ADAPTER_ followed by the name part of the sender's user ID.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class LeftRecordingItem implements ChatRow {

	MessageObject message;
	/**
	 * Set by the latest getView call; toggleTransfer updates the views of this holder.
	 */
	LeftRecordingViewHolder holder;
	Bitmap avatar = null;

	int position;

	public LeftRecordingItem(MessageObject message) {
		this.message = message;
		// The avatar is read once, at construction, from storage keyed by the name part of the
		// user ID. A null result makes getView fall back to avatar_contact.
		avatar = ImageLoader.readBitmapFromStorage(
				ApplicationContext.getContext(),
				StringUtils.parseName(message.getUserId()));
	}

	@Override
	public int getViewType() {
		return RowType.LEFT_CHAT_RECORD.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			int position, ImageLoader imageLoader,
			HashMap<String, Integer> selectedItemsFlag) {

		View row = convertView;
		this.position = position;
		if (row == null) {
			row = inflater.inflate(R.layout.chat_left_recording_row, null);
			holder = new LeftRecordingViewHolder(this, row);
			row.setTag(holder);
		} else {
			holder = (LeftRecordingViewHolder) row.getTag();
		}

		if (selectedItemsFlag.get(message.thumbUrl) == null)
			row.setBackgroundColor(Color.TRANSPARENT);
		else
			row.setBackgroundColor(0x9972BCE1);
		// 80% of screen width, e.g. 1080 px gives 864.
		holder.row.get().getLayoutParams().width = (int) (MediaHelper.screenSize.x * 0.80);

		// Listeners are set again on every bind so that a recycled row acts on this item and not
		// on the one it showed before.
		holder.button.get().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleTransfer();
			}
		});
		// A focusable button inside a list row would take focus from the row, so the row's own
		// item clicks could stop working.
		holder.button.get().setFocusable(false);

		holder.seekBar
				.get()
				.setOnSeekBarChangeListener(
						new OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Releasing the thumb broadcasts a refresh request keyed by the
								// sender's name.
								ApplicationContext
										.getContext()
										.sendBroadcast(
												new Intent(
														"ACTION_NOTIFY_CHAT_ADAPTER_"
																+ StringUtils
																		.parseName(getMessageObject()
																				.userId)));
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Only drags by the user seek. Progress set from code returns
								// here, otherwise it would seek playback again.
								if (!fromUser)
									return;
								// The dragged progress is stored on the message as its rate, then
								// playback is moved to it.
								getMessageObject().setRate(progress);
								AudioController.sInstance.seekPlayback(
										getMessageObject(), progress);
								Log.d("left seekBar", progress + "");
							}
						});
		if (avatar != null)
			holder.avatar.get().setImageBitmap(avatar);
		else
			holder.avatar.get().setImageResource(R.drawable.avatar_contact);

		// Takes the second "%%" field of the date as the time, as the location row does.
		holder.time.get().setText(message.getDate().split("%%")[1]);

		// Duration in seconds becomes mm:ss, e.g. 125 gives 2 and 5, shown as "02:05". At 6000
		// seconds or more the minutes take three digits, e.g. "100:00".
		int minutes = message.getDuration() / 60;
		int seconds = message.getDuration() % 60;
		String text = String.format("%02d:%02d", minutes, seconds);
		holder.duration.get().setText(text);
		// Starting and in progress look the same: cancel icon, determinate progress bar, and the
		// transferred size from getPosition in place of the duration.
		if (message.state == FileStatus.FILE_STARTING.ordinal()) {
			holder.button.get().setImageResource(R.drawable.filecancel);
			holder.seekBar.get().setVisibility(View.GONE);
			holder.progressBar.get().setVisibility(View.VISIBLE);
			holder.progressBar.get().setIndeterminate(false);		
			holder.duration.get().setText(
					MediaHelper.formatFileSize(message.getPosition()));
		} else if (message.state == FileStatus.FILE_IN_PROGRESS.ordinal()) {
			holder.button.get().setImageResource(R.drawable.filecancel);
			holder.seekBar.get().setVisibility(View.GONE);
			holder.progressBar.get().setVisibility(View.VISIBLE);
			holder.progressBar.get().setIndeterminate(false);	
			holder.duration.get().setText(
					MediaHelper.formatFileSize(message.getPosition()));
		} else if (message.state == FileStatus.FILE_PENDING.ordinal()) {
			holder.button.get().setImageResource(R.drawable.fileupload);
			holder.seekBar.get().setVisibility(View.GONE);
			holder.progressBar.get().setVisibility(View.GONE);
			holder.duration.get().setText(
					MediaHelper.formatFileSize(message.getPosition()));
		} else if (message.state == FileStatus.FILE_PAUSED.ordinal()) {
			holder.button.get().setImageResource(R.drawable.ic_media_play);
			holder.seekBar.get().setVisibility(View.VISIBLE);
			holder.progressBar.get().setVisibility(View.GONE);
		} else if (message.state == FileStatus.FILE_PLAYING.ordinal()) {
			holder.button.get().setImageResource(R.drawable.ic_media_pause);
			holder.seekBar.get().setVisibility(View.VISIBLE);
			holder.progressBar.get().setVisibility(View.GONE);
		}
		holder.seekBar.get().setFocusable(false);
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

	/**
	 * Acts on the current message state. Paused and playing change state only when AudioController
	 * reports success, so a failed play or pause keeps the old icon.
	 */
	final void toggleTransfer() {
		if (message.state == FileStatus.FILE_PAUSED.ordinal()) {
			if (AudioController.sInstance.play(message)) {
				message.state = FileStatus.FILE_PLAYING.ordinal();
				holder.button.get().setImageResource(R.drawable.ic_media_pause);
			}
		} else if (message.state == FileStatus.FILE_PLAYING.ordinal()) {
			if (AudioController.sInstance.pausePlayback(message)) {
				message.state = FileStatus.FILE_PAUSED.ordinal();
				holder.button.get().setImageResource(R.drawable.ic_media_play);
			}
		} else if (message.state == FileStatus.FILE_PENDING.ordinal()) {
			// The state and views switch to in progress before the download starts, so the row
			// shows progress at once. The same state is written to MessengerDatabase under
			// thumbUrl.
			message.state = FileStatus.FILE_IN_PROGRESS.ordinal();
			holder.button.get().setImageResource(R.drawable.filecancel);
			holder.seekBar.get().setVisibility(View.GONE);
			holder.progressBar.get().setVisibility(View.VISIBLE);
			holder.progressBar.get().setIndeterminate(false);
			ApplicationContext
					.getContext()
					.sendBroadcast(
							new Intent("ACTION_NOTIFY_CHAT_ADAPTER_"
									+ StringUtils.parseName(getMessageObject()
											.userId)));
			MessengerDatabase.getInstance().updateFileStatus(
					message.thumbUrl, FileStatus.FILE_IN_PROGRESS);
			DownloadTask downloadTask = new DownloadTask();

			// A fresh DownloadTask is handed to MediaHelper with the "recorder" type label.
			MediaHelper.downloadFile(message, downloadTask, "recorder");
		} else if (message.state == FileStatus.FILE_IN_PROGRESS.ordinal()) {
			// Cancelling looks up the running task in MediaHelper.mediaTasks by thumbUrl. If no
			// task is registered, the message is set back to pending in the database, and a
			// download-failed broadcast carries the message object.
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
	}
}

/*
 * Sends a batch of picked media files in the background. For each file it prepares a thumbnail or
 * compressed copy, builds an outgoing MessageObject, writes the chat record and the conversation
 * summary, and queues the message. onPostExecute then runs on the UI thread. It adds a row to the
 * activity's list for each queued image, audio or video message that is not already indexed, and
 * starts each upload. The activity's items, messageIndex and itemCounter are shared state that
 * must stay in step with each other.
 */
package com.evmevik.messenger.chat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.widget.ListView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.utils.ImageCompressTask;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ChatMediaSendTask extends AsyncTask<Void, Integer, Void> {
	ArrayList <ChatActivity.FileProperties> files;
	final ChatActivity activity ;
	/**
	 * Filled by doInBackground and read only by onPostExecute, which AsyncTask runs after it.
	 */
	ArrayList<MessageObject> pendingMessages = new ArrayList<>() ;
	public ChatMediaSendTask(ChatActivity activity, ArrayList files) {
		this.activity = activity;
		this.files = files;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.setSupportProgressBarIndeterminateVisibility(true);
        activity.setSupportProgressBarVisibility(true);
        // Always-scroll transcript mode keeps the list at the bottom as the new rows are added.
        activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < files.size(); i++) {
			int mntype = 0;
			Long duration = Long.valueOf(0);
			// The id is the current millisecond time cut to int and passed through Math.abs. It
			// also names the stored thumbnail.
			String messageId = "" + Math.abs((int) System.currentTimeMillis());
			long curTime = System.currentTimeMillis();
			String path = files.get(i).getPath();
			// Each file is handled in its own try block, so an exception only skips the remaining
			// steps for that file.
			try {
				File nFile = new File(path);
				if ("image".equals(files.get(i).getType())) {
					mntype = MessageObject.MessageType.IMAGE.ordinal();
					// For an image, a compressed thumbnail is saved under messageId and the
					// temporary file is deleted. path is then replaced by the compressed full
					// image.
					String imageThumb = ImageCompressTask.compressThumbnail(files.get(i).getPath()
							.toString());
					File outputFile = new File(imageThumb);
					ImageLoader.saveFileToStorage(
							ApplicationContext.getContext(), outputFile, messageId);
					outputFile.delete();
					if (AppLog.verbose) {
						Log.i("imageThumb lenght", "" + outputFile.length());
					}
					path = ImageCompressTask.compressImage(files.get(i).getPath()
							.toString());
				} else if ("audio".equals(files.get(i).getType())) {
					mntype = MessageObject.MessageType.AUDIO.ordinal();
					duration = MediaHelper.getMediaDuration(
							activity.getApplicationContext(), nFile);
				} else if ("video".equals(files.get(i).getType())) {
					mntype = MessageObject.MessageType.VIDEO.ordinal();
					// The video thumbnail is taken from the file, cropped to 96 by 96 dp and
					// stored under messageId.
					Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(
							path, Thumbnails.MINI_KIND);
					Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
							videoThumb, MediaHelper.dpToPx(96),
							MediaHelper.dpToPx(96));
					ImageLoader.saveBitmapToStorage(
							activity.getApplicationContext(), ThumbImage,
							messageId);
					duration = MediaHelper.getMediaDuration(
							activity.getApplicationContext(), nFile);
				} else {
					mntype = MessageObject.MessageType.FILE.ordinal();
				}

				// Duration arrives in milliseconds and is stored in seconds, e.g. 65400 becomes
				// 65. The file length is cast to int.
				MessageObject message = new MessageObject(activity.contactId + "@"
						+ activity.xmppServer, activity.contactName, files.get(i)
						.getType(), path, AppUtils.formatTimestamp(System
						.currentTimeMillis()), "", messageId,
						ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal(), MessageObject.MessageState.NOT_SENT
								.ordinal(), 0, (int) nFile.length(),
						(int) (duration / 1000), 0, 0, mntype, "");

				// The message is queued before the database writes, so a later exception for this
				// file still leaves it queued for upload.
				pendingMessages.add(message);
				
				
				// Plain files keep an empty name and an empty summary text.
				String name = "";
				String type = "";
				if ("image".equals(files.get(i).getType())) {
					name = ChatBaseAdapter.RowType.RIGHT_CHAT_IMAGE.toString();
					type = activity.getString(R.string.image_sent);
				} else if ("audio".equals(files.get(i).getType())) {
					name = ChatBaseAdapter.RowType.RIGHT_CHAT_AUDIO.toString();
					type = activity.getString(R.string.audio_sent);
				} else if ("video".equals(files.get(i).getType())) {
					name = ChatBaseAdapter.RowType.RIGHT_CHAT_VIDEO.toString();
					type = activity.getString(R.string.video_sent);
				}

				String filename = nFile.getName();
				String size = String.valueOf(nFile.length());
				activity.messengerDatabase.insertChat(
						activity.contactId, 
						activity.contactName, 
						activity.messageChannel,
						messageId, 
						ChatActivity.Type.sent.ordinal(), 
						name, 
						files.get(i).getType(), 
						MessageObject.MessageState.NOT_SENT.ordinal(),
						filename, 
						size, 
						"",
						path, 
						""+(int) (duration / 1000), 
						ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal(),
						"0.0", 
						"0.0", 
						"",
						""+curTime, 
						""+curTime);
				Cursor cursor = activity.messengerDatabase.queryConversationRow(activity.contactId);
				try {
					// An existing conversation row is updated with the new summary and time,
					// keeping column 13 from the old row. Without one, a new conversation is
					// inserted.
					if (cursor.moveToNext()) {
						activity.messengerDatabase.updateConversation(
								cursor.getLong(0),
								activity.contactId, 
								activity.contactName,
								activity.messageChannel, 
								activity.contactThumbUrl,
								activity.xmppServer, 
								type, 
								""+curTime,
								"0", 
								"chat_contact", 
								activity.contactMobile, 
								activity.contactInfo,
								"", 
								cursor.getString(13));
					} else {
						activity.messengerDatabase.insertConversation(activity.contactId,
								activity.contactName, activity.messageChannel, 
								activity.contactThumbUrl, 
								activity.xmppServer,
								type, ""+curTime, "0", "chat_contact", 
								activity.contactMobile,
								activity.contactInfo, "", "0");
					}
				} finally {
					// The cursor is closed even if the update or insert throws.
					if (cursor != null) {
						cursor.close();
					}
				}
				MessengerDatabase.getInstance().updateFileStatus(
						messageId, ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        for (MessageObject message : pendingMessages) {
        	// the history load may already have built this stored message's row from the cursor
        	if (!activity.messageIndex.containsKey(message.getThumbUrl())) {
        		// Only image, audio and video messages get a row and an index entry; other types
        		// are still uploaded below.
        		boolean rowAdded = true;
        		if ("image".equals(message.getMessage())) {
					activity.items.add(new ChatImageRow(message));
				} else if ("audio".equals(message.getMessage())) {
					activity.items.add(new RightAudioRow(message));
				} else if ("video".equals(message.getMessage())) {
					activity.items.add(new SentVideoRow(message));
				} else {
					rowAdded = false;
				}
				if (rowAdded) {
					// The index maps the message key to itemCounter. itemCounter moves only when a
					// row is added, which keeps it in step with items.
					activity.messageIndex.put(message.getThumbUrl(), activity.itemCounter);
					activity.itemCounter++;
				}
        	}
			// Every queued message is marked in progress and uploaded, whether or not a new row
			// was created for it.
			activity.adapter.notifyDataSetChanged();
			MessengerDatabase.getInstance().updateFileStatus(message.getThumbUrl(), ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS);
            MediaHelper.uploadFile(message, new DownloadTask(), message.getMessage(), ApplicationContext.getContext());
        }
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}

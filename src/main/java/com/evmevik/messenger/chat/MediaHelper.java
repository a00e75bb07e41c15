/*
 * Static helpers for a chat client's media: screen metrics and dp conversion, file path lookup,
 * size text, upload and download of message attachments over HTTP, the voice-note hand-off, and
 * probing media duration. Uploads and downloads put their DownloadTask into the shared mediaTasks
 * map, keyed by the message's thumbUrl, while they run. They write file status to
 * MessengerDatabase and tell the chat screen through broadcasts whose action ends in the contact's
 * name part. A finished upload goes through handleUploadResponse, which decrypts the reply, stores
 * the link and sends the file message over XMPP. Class loading reads display metrics, so the
 * application context must exist before first use.
 */
package com.evmevik.messenger.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.http.RequestParams;
import com.evmevik.messenger.http.ResponseHandler;
import com.evmevik.messenger.http.UploadListener;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MediaHelper {

	/**
	 * Transfers in progress, keyed by the message's thumbUrl. Entries are added in the start
	 * callbacks and removed on finish or cancel, so a present key means a transfer for that
	 * message has started and not yet ended.
	 */
	public static HashMap<String, DownloadTask> mediaTasks = new HashMap<String, DownloadTask>();
	/**
	 * Must be assigned before postToMainThread runs, or the post call throws NullPointerException.
	 */
	public static Handler mainHandler;
	public static int uploadCounter = 0;
	/**
	 * Pixels per dp. It stays 1 only until the static initializer below reads the real display
	 * density.
	 */
	public static float density = 1;
	/**
	 * Filled by logDisplaySize. It stays at (0,0) if the window service or default display is
	 * unavailable.
	 */
	public static Point screenSize = new Point();
	public static boolean displayReady = false;
	public static Pattern digitPattern = Pattern.compile("[0-9]+");
	/**
	 * Used only as the monitor that serializes posts to mainHandler.
	 */
	private final static Integer handlerLock = 1;
	private static boolean initialized = false;
	private static final Integer defaultCode = 2;
	public static ArrayList<String> pendingItems = new ArrayList<String>();
	public static String currentMediaName;
	// constructor signature of views inflated from layouts
	static final Class<?>[] viewConstructorSignature = new Class[] { Context.class, AttributeSet.class };
	public static int currentIndex = 0;
	protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	private static int lastOffset = -10;
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

	static {
		// Runs once when the class loads, so dpToPx sees the real density from the first call on.
		density = ApplicationContext.getContext().getResources().getDisplayMetrics().density;
		logDisplaySize();
	}

	public static int[] colorPalette = new int[] { -1160920, -12474109, -2058750, -15756051, -7390217, -244864, -16735804, -1347582 };

	/**
	 * The cast truncates toward zero: with density 1.5, dpToPx(3) gives 4 (from 4.5) and dpToPx(1)
	 * gives 1.
	 */
	public static int dpToPx(int value) {
		return ((int) (density * value));
	}

	@SuppressLint("NewApi")
	public static void logDisplaySize() {
		try {
			WindowManager display = (WindowManager) ApplicationContext.getContext().getSystemService(Context.WINDOW_SERVICE);
			if (display != null) {
				Display d = display.getDefaultDisplay();
				if (d != null) {
					if (Build.VERSION.SDK_INT < 13) {
						screenSize.set(d.getWidth(), d.getHeight());
					} else {
						d.getSize(screenSize);
					}
					Log.e("AntroidMessage", "display size = " + screenSize.x + " " + screenSize.y);
				}
			}
		} catch (Exception e) {
			Log.e("AntroidMessage", e.getMessage());
		}
	}

	/**
	 * The runnable runs later on the looper mainHandler was built with, not on the caller's
	 * thread.
	 */
	public static void postToMainThread(final Runnable runnable) {
		synchronized (handlerLock) {
			mainHandler.post(runnable);
		}
	}

	/**
	 * Asks the system media scanner to index the file so gallery and player apps list it. A null
	 * path does nothing. downloadFile calls this after each saved file.
	 */
	public static void scanMediaFile(String path) {
		if (path != null) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(new File(path));
			mediaScanIntent.setData(contentUri);
			ApplicationContext.getContext().sendBroadcast(mediaScanIntent);
		}
	}

	/**
	 * Content URIs are resolved through the MediaStore DATA column, and file URIs give their path
	 * directly. Any other scheme returns null. uri itself must not be null because getScheme is
	 * called on it.
	 */
	public static String getFilePathFromUri(Uri uri) {
		String filePath = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			filePath = queryFilePath(ApplicationContext.getContext(), uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		return filePath;
	}

	/**
	 * This method queries the path of a file (given by the parameter uri) from the {@link MediaStore}
	 * content provider.
	 * 
	 * @param context
	 *            the context.
	 * @param uri
	 *            the uri of an item of the {@link MediaStore} content provider.
	 * @param selection
	 *            an optional filter to match rows in the {@link MediaStore}.
	 * @param selectionArgs
	 *            optional selection arguments, in case the selection string contains "?".
	 * @return the file path, or null if it could not be found.
	 */
	public static String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
		// the data column which contains the path:
		String columnPath = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			// get the cursor:
			cursor = context.getContentResolver().query(uri, new String[] { columnPath }, selection, selectionArgs, null);
			// Only the first row is read. A null cursor, an empty result or any exception all end
			// in the null return at the bottom.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// get the index of the DATA column:
					final int columnIndex = cursor.getColumnIndexOrThrow(columnPath);
					// and return the result:
					return cursor.getString(columnIndex);
				}
			}
		} catch (Exception e) {
			Log.e("AntroidMessage", e.getMessage());
		} finally {
			// The finally block closes the cursor on every path, including the early return from
			// inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Uses 1024-based steps and one decimal: 1536 gives "1.5 KB " and 3145728 gives "3.0 MB ".
	 * Every result ends in a space. String.format uses the default locale, so the decimal mark may
	 * be a comma.
	 */
	public static String formatFileSize(long size) {
		String formated;
		if (size < 1024) {
			formated = String.format("%d B ", size);

		} else if (size < 1024 * 1024) {
			formated = String.format("%.1f KB ", size / 1024.0f);

		} else if (size < 1024 * 1024 * 1024) {
			formated = String.format("%.1f MB ", size / 1024.0f / 1024.0f);

		} else {
			formated = String.format("%.1f GB ", size / 1024.0f / 1024.0f / 1024.0f);
		}
		return formated;
	}

	/**
	 * Posts the file at object.getPath() as the "raw" part to Init/UploadFile, with account,
	 * device and app headers. The listener turns progress, failure and cancel into broadcasts and
	 * passes the reply body to handleUploadResponse. The caller supplies task, which sits in
	 * mediaTasks from start to finish.
	 */
	public static void uploadFile(final MessageObject object, DownloadTask task, final String fileType, final Context context) {
		try {
			RequestParams params = new RequestParams();
			File imgFile = new File(object.getPath());
			params.put("raw", imgFile);

			// If no profile is saved and getPrefObject returns null, getIdUser throws, and the
			// outer catch marks the upload failed.
			String iduser = ((AccountConfig) AppUtils.getPrefObject("myProfile", ApplicationContext.getContext(), AccountConfig.class)).getIdUser();

			String imei = AppUtils.getImei(context);
			task.addHeader("iduser", iduser);
			task.addHeader("imagesize", String.valueOf(imgFile.length()));
			task.addHeader("idLanguage", MediaHelper.getLanguageCode());
			task.addHeader("imei", AesCrypto.encrypt("YOUR_16_CHAR_KEY", imei));
			AppUtils.getPrefString(context, "imsi_reg");
			task.addHeader("push_id", AesCrypto.encrypt("YOUR_16_CHAR_KEY", AppUtils.getPrefString(context, "gcm_token")));
			task.addHeader("mcc", AppUtils.getSimMcc(context));
			task.addHeader("mnc", AppUtils.getSimMnc(context));
			task.addHeader("IdApplication", "1");
			task.addHeader("idHandset", "1");
			task.addHeader("osVersion", AppUtils.getOsVersion());
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			task.addHeader("appVersion", version);
			// The extension is the text after the last dot, sent with a leading dot: "clip.v1.mp4"
			// gives ".mp4". A name with no dot sends the whole name, so "voice" becomes ".voice".
			String array[] = imgFile.getName().split("\\.");
			task.addHeader("imageextension", "." + array[array.length - 1]);

			task.setTimeout(30000);
			task.post(context, ApiHelper.apiBaseUrl + "Init/UploadFile", params, new UploadListener() {
				private int lastProgress = 0;

				@Override
				public void sendProgressMessage(int current, int total) {
					try {
						// current * 100L forces long math so large byte counts cannot overflow
						// int. For example, 512000 of 2048000 gives 25. A total of 0 throws
						// ArithmeticException, which the catch below swallows.
						int percent = (int) ((current * 100L) / total);
						// A broadcast goes out only when the whole percent changes, so an upload
						// sends at most about 101 progress broadcasts.
						if (lastProgress != percent) {
							lastProgress = percent;
							Log.i("upload setProgress", "" + percent);
							object.setProgress(percent);
							// send broadcast to update progressbar in chat activity
							ApplicationContext.getContext()
									.sendBroadcast(
											new Intent("ACTION_FILE_UPDATE_PROGRESSBAR_" + StringUtils.parseName(object.userId)).putExtra(
													"BUNDLE_MESSAGE_OBJECT", object));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Returns the file to FILE_PENDING in the database. The chat screen then hears
					// ACTION_FILE_UPLOAD_FAILED_ plus the contact name part, with thumbUrl as the
					// message id.
					MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
					// send broadcast to update status icon in chat activity
					ApplicationContext.getContext()
							.sendBroadcast(
									new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra(
											"BUNDLE_MESSAGE_ID", object.thumbUrl));
				}

				@Override
				public void sendResponseMessage(HttpResponse response) throws IOException {
					// Only the raw body is read here. Decryption, parsing and all status updates
					// for a reply happen in handleUploadResponse.
					String responseString = EntityUtils.toString(response.getEntity());
					handleUploadResponse(object, responseString, fileType, context);
				}

				@Override
				public void sendStartMessage() {
					Log.e("uploadFile", "sendStartMessage");
					// The task enters mediaTasks when the transfer starts, not when post is
					// called.
					MediaHelper.mediaTasks.put(object.thumbUrl, task);
					Log.e("mediaTasks", "" + MediaHelper.mediaTasks.size());
				}

				@Override
				public void sendFinishMessage() {
					Log.e("uploadFile", "sendFinishMessage");
					// Finish removes the entry whatever the outcome, so failures do not leave
					// stale tasks in the map.
					MediaHelper.mediaTasks.remove(object.thumbUrl);
					Log.e("mediaTasks", "" + MediaHelper.mediaTasks.size());

				}

				@Override
				public void sendCancelMessage() {
					Log.e("uploadFile", "sendCancelMessage");
					MediaHelper.mediaTasks.remove(object.thumbUrl);
					Log.e("mediaTasks", "" + MediaHelper.mediaTasks.size());

					// Cancel does the same status reset and failure broadcast as
					// sendFailureMessage, after removing the map entry.
					MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
					// send broadcast to update status icon in chat activity
					ApplicationContext.getContext()
							.sendBroadcast(
									new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra(
											"BUNDLE_MESSAGE_ID", object.thumbUrl));

				}

				@Override
				public void sendRetryMessage(int retryNo) {

				}

				@Override
				public void setRequestHeaders(Header[] headers) {

				}

				@Override
				public void setRequestURI(URI uri) {

				}
			});
		} catch (Exception e) {
			// If building or posting the request throws, the file is marked pending.
			markUploadFailed(object);
		}
	}

	/**
	 * Maps the default locale language to server codes: en gives 1, fr gives 2, ar gives 3. Any
	 * other language falls back to "1".
	 */
	public static String getLanguageCode() {
		String languageCode = "1";
		String languageName = Locale.getDefault().getLanguage();
		if (languageName.equalsIgnoreCase("EN")) {
			languageCode = "1";
		} else if (languageName.equalsIgnoreCase("FR")) {
			languageCode = "2";
		} else if (languageName.equalsIgnoreCase("AR")) {
			languageCode = "3";
		}
		return languageCode;
	}

	/***
	 * Handles the server response of a file upload and sends the file message on success.
	 */
	private static void handleUploadResponse(final MessageObject object, String response, final String fileType, Context context) {
		// The reply is expected as a quoted, encrypted string. Quotes are stripped, then it is
		// decrypted with the stored key_enc_dec preference before JSON parsing.
		try {

			String responseData = AesCrypto.decrypt(AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec"),
					AppUtils.stripQuotes(response));

			// A reply that does not decrypt to valid JSON resets the file to pending and
			// broadcasts the failure, but shows no dialog.
			if (!AppUtils.isValidJson(responseData)) {
				MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
				// send broadcast to update status icon in chat activity
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_MESSAGE_ID",
										object.thumbUrl));
				return;
			}
			JSONObject jsonObject = new JSONObject(responseData);
			JSONObject responseError = jsonObject.optJSONObject("StatusCode");
			// A missing or non-object StatusCode counts as failure. The status is reset, the
			// adapter is refreshed, and a dialog shows the top-level Message text.
			if (responseError == null) {
				String message = jsonObject.optString("Message");
				MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
				// send broadcast to update status icon in chat activity
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_MESSAGE_ID",
										object.thumbUrl));
				// notify data set in chat activity
				ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_NOTIFY_CHAT_ADAPTER_" + StringUtils.parseName(object.userId)));
				// show dialog to notify user with error
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_SHOW_ACTION_DIALOG_" + StringUtils.parseName(object.userId))
										.putExtra("BUNDLE_DIALOG_TITLE", ApplicationContext.getContext().getResources().getString(R.string.app_name))
										.putExtra("BUNDLE_DIALOG_MESSAGE", message));
				return;
			}
			responseError = jsonObject.getJSONObject("StatusCode");
			// A StatusCode object without "code" yields -1 and falls to default. Only code 0 is
			// treated as success.
			int errorCode = responseError.optInt("code", -1);
			switch (errorCode) {
			case 0:
				String fileLink = jsonObject.getString("file_link");
				// The value is unused, but getString throws when file_thumb is absent. Such a
				// reply therefore ends in markUploadFailed before any status is written.
				jsonObject.getString("file_thumb");
				String threadId = StringUtils.parseName(object.userId).equals("") ? object.userId : StringUtils.parseName(object.userId);

				// Voice notes are stored as FILE_PAUSED and other types as FILE_COMPLETED.
				// downloadFile uses the same split for received files.
				if (fileType.equals("recorder")) {
					MessengerDatabase.getInstance().updateChatStatus(object.thumbUrl, FileStatus.FILE_PAUSED, fileLink);
				} else {
					MessengerDatabase.getInstance().updateChatStatus(object.thumbUrl, FileStatus.FILE_COMPLETED, fileLink);
				}
				// make message object to send to receiver
				Message message = new Message(object.userId, Message.Type.chat);
				message.setBody("file");
				message.setPacketID(object.thumbUrl);
				MessageExtension packetExtension = new MessageExtension(MessageExtension.namespaceFIle);
				AccountConfig profile = (AccountConfig) AppUtils.getPrefObject("myProfile", ApplicationContext.getContext(), AccountConfig.class);
				packetExtension.setProfileName((profile != null) ? profile.getFullName() : "Name");
				packetExtension.setFile_type(fileType);
				File file = new File(object.getPath());
				if (fileType.equals("recorder")) {
					// Recordings reach the receiver named thumbUrl + ".mp3". Other types keep
					// their local file name.
					packetExtension.setFile_name(object.thumbUrl + ".mp3");
				} else {
					packetExtension.setFile_name(file.getName());
				}
				// The size is the byte length of the local file at send time, sent as a string.
				packetExtension.setFile_size(file.length() + "");
				packetExtension.setFile_link(fileLink);
				packetExtension.setFile_duration(object.duration + "");
				// "0" stays as the thumbnail for types other than image and video, and when the
				// stored thumbnail bitmap cannot be read.
				String encodedImage = "0";
				// add thumbnail when file type==file_image or file_video
				if (fileType.equals("image") || fileType.equals("video")) {
					Bitmap bmp = ImageLoader.readBitmapFromStorage(ApplicationContext.getContext(), object.thumbUrl);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (bmp != null) {
						// The thumbnail is sent as JPEG at quality 90. Base64.DEFAULT inserts line
						// breaks in the encoded text.
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
						byte[] b = baos.toByteArray();
						encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
					}
				}
				packetExtension.setFile_thumb(encodedImage);
				// add message extension to message
				message.addExtension(packetExtension);
				// update message in database
				MessengerDatabase.getInstance().updateChatMessage(object.thumbUrl, message.toXML().toString(), fileLink);
				// send message through xmpp service
				try {
					// The database copy is written before sending, so it keeps the XML even if
					// sending fails. On a timeout or XMPPException, the service is woken with
					// ACTION_LAUNCH_WAKE unless a reconnect is already locked. The method still
					// goes on to report the upload as finished.
					Messages_service.sendMessage(message);
				} catch (SocketTimeoutException e) {
					if (!Messages_service.reconnectLocked) {
						context.sendBroadcast(new Intent(Messages_service.ACTION_LAUNCH_WAKE));
					}
				} catch (XMPPException e) {
					if (!Messages_service.reconnectLocked) {
						context.sendBroadcast(new Intent(Messages_service.ACTION_LAUNCH_WAKE));
					}
				}
				// The link is set before the broadcast so receivers of BUNDLE_MESSAGE_OBJECT get
				// it.
				object.setLink(fileLink);
				// send broadcast to update status icon & upload progressbar in
				// chat activity

				context.sendBroadcast(new Intent("ACTION_FILE_UPLOAD_FINISHED_" + StringUtils.parseName(object.userId)).putExtra(
						"BUNDLE_MESSAGE_OBJECT", object));
				return;
			default:
				MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
				// send broadcast to update status icon in chat activity
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_MESSAGE_ID",
										object.thumbUrl));

				// notify data set in chat activity
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_NOTIFY_CHAT_ADAPTER_" + StringUtils.parseName(object.userId)));

				// The dialog text joins the code and messagetodisplay: code 5 with "File too
				// large" shows "5 File too large".
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_SHOW_ACTION_DIALOG_" + StringUtils.parseName(object.userId))
										.putExtra("BUNDLE_DIALOG_TITLE", ApplicationContext.getContext().getResources().getString(R.string.app_name))
										.putExtra("BUNDLE_DIALOG_MESSAGE",
												errorCode + " " + responseError.optString("messagetodisplay")));
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse or runtime error while handling the reply resets the file to pending and
			// broadcasts the failure.
			markUploadFailed(object);
		} catch (Exception e) {
			e.printStackTrace();
			markUploadFailed(object);
		}
	}

	/**
	 * Sets the file back to pending and tells the chat screen to update its status icon. Errors
	 * during this cleanup are swallowed.
	 */
	private static void markUploadFailed(MessageObject object) {
		try {
			MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
			// send broadcast to update status icon in chat activity
			ApplicationContext.getContext()
					.sendBroadcast(
							new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_MESSAGE_ID",
									object.thumbUrl));
		} catch (Exception e2) {
		}
	}

	/**
	 * Only the last directory level is created, so parent folders must already exist; otherwise
	 * opening the stream throws and false is returned. An existing file with the same name is
	 * overwritten.
	 */
	public static boolean saveBytesToFile(byte[] bytes, String nameFile, String path) {
		File direct = new File(path);
		direct.mkdir();
		File file = new File(direct, nameFile);
		boolean result = false;
		try {
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(bytes);
			stream.flush();
			stream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches object.link and, on success, saves the body under external storage in a folder
	 * chosen by fileType. Results are reported by broadcasts keyed by the contact's name part, or
	 * by the full userId when that part is empty. setActive(true) is called after get returns.
	 */
	public static void downloadFile(final MessageObject object, final DownloadTask task, final String fileType) {
		String url = object.link;
		task.get(ApplicationContext.getContext(), url, new ResponseHandler() {
			private int lastProgress = 0;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// parseName gives the local part of the id. When it is empty, the full userId is
				// used as the broadcast suffix.
				String threadId = StringUtils.parseName(object.userId).equals("") ? object.userId : StringUtils.parseName(object.userId);
				String fileName = "";
				String path = android.os.Environment.getExternalStorageDirectory().toString();
				path += "/";
				String folder = "";
				FileStatus fileStatus = null;
				// An unrecognised fileType leaves fileStatus null. The downloaded bytes are then
				// dropped with no status change and no broadcast.
				if (fileType.equals("image")) {
					// Names carry the current time in milliseconds, for example IMG_ followed by
					// the millis and .jpg, so two saves in the same millisecond would share a
					// name.
					fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
					folder = path + MediaFolderNames.appName + "/" + MediaFolderNames.imagesFolder;
					fileStatus = FileStatus.FILE_COMPLETED;
				} else if (fileType.equals("recorder")) {
					fileName = "REC_" + System.currentTimeMillis() + ".mp3";
					folder = path + MediaFolderNames.appName + "/" + MediaFolderNames.recorderFolder;
					fileStatus = FileStatus.FILE_PAUSED;
				} else if (fileType.equals("audio")) {
					fileName = "AUD_" + System.currentTimeMillis() + ".mp3";
					folder = path + MediaFolderNames.appName + "/" + MediaFolderNames.audioFolder;
					fileStatus = FileStatus.FILE_COMPLETED;
				} else if (fileType.equals("video")) {
					fileName = "VID_" + System.currentTimeMillis() + ".mp4";
					folder = path + MediaFolderNames.appName + "/" + MediaFolderNames.videoFolder;
					fileStatus = FileStatus.FILE_COMPLETED;
				}
				if (fileStatus != null) {

					// On success the file is scanned, its path and status are stored under
					// thumbUrl, and the object's path is updated before the broadcast.
					if (MediaHelper.saveBytesToFile(responseBody, fileName, folder)) {
						// send broadcast to scan file
						MediaHelper.scanMediaFile(folder + "/" + fileName);

						// update path of file received in database then send
						// broadcast to update status icon & download progressbar
						// in chat activity
						MessengerDatabase.getInstance().updateChatFileLink(object.thumbUrl, fileStatus, folder + "/" + fileName);
						object.setPath(folder + "/" + fileName);
						// A sticky broadcast stays available to a chat screen that registers its
						// receiver after the download ends.
						ApplicationContext.getContext().sendStickyBroadcast(
								new Intent("ACTION_FILE_DOWNLOAD_FINISHED_" + threadId).putExtra("BUNDLE_MESSAGE_OBJECT", object));

					} else {
						// file not saved
						MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);
						// send broadcast to update status icon in chat activity
						ApplicationContext.getContext().sendBroadcast(
								new Intent("ACTION_FILE_DOWNLOAD_FAILED_" + threadId).putExtra("BUNDLE_MESSAGE_OBJECT", object));
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.e("download", "onStart");
				MediaHelper.mediaTasks.put(object.thumbUrl, task);
				Log.e("mediaTasks", "" + MediaHelper.mediaTasks.size());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.e("download", "onFinish");
				MediaHelper.mediaTasks.remove(object.thumbUrl);
				Log.e("mediaTasks", "" + MediaHelper.mediaTasks.size());
			}

			@Override
			public void onCancel() {
				super.onCancel();
				Log.e("download", "onCancel");
				// remove task if started
				MediaHelper.mediaTasks.remove(object.thumbUrl);
				Log.e("mediaTasks", "" + MediaHelper.mediaTasks.size());
				// send broadcast to update status icon in chat activity
				MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);

				if (!StringUtils.parseName(object.userId).equals("")) {
					ApplicationContext.getContext().sendBroadcast(
							new Intent("ACTION_FILE_DOWNLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_MESSAGE_OBJECT",
									object));
				} else {
					ApplicationContext.getContext().sendBroadcast(
							new Intent("ACTION_FILE_DOWNLOAD_FAILED_" + object.userId).putExtra("BUNDLE_MESSAGE_OBJECT", object));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// Unlike onCancel, the failure broadcast and dialog below use the name part
				// directly, even when it is empty.
				String threadId = StringUtils.parseName(object.userId).equals("") ? object.userId : StringUtils.parseName(object.userId);
				// send broadcast to update status icon in chat activity
				MessengerDatabase.getInstance().updateFileStatus(object.thumbUrl, FileStatus.FILE_PENDING);

				ApplicationContext.getContext().sendBroadcast(
						new Intent("ACTION_FILE_DOWNLOAD_FAILED_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_MESSAGE_OBJECT", object));
				// Besides the failure broadcast, a dialog shows the download_error string to the
				// user.
				String errorMessage = ApplicationContext.getContext().getResources().getString(R.string.download_error);
				ApplicationContext.getContext()
						.sendBroadcast(
								new Intent("ACTION_SHOW_ACTION_DIALOG_" + StringUtils.parseName(object.userId)).putExtra("BUNDLE_DIALOG_TITLE",
										ApplicationContext.getContext().getResources().getString(R.string.app_name))
										.putExtra("BUNDLE_DIALOG_MESSAGE", errorMessage));
			}

			@Override
			public void onProgress(int current, int total) {
				try {
					// Same long math as the upload: 300 of 1200 bytes gives 25. A zero total
					// throws and is swallowed below.
					int percentage = (int) ((current * 100L) / total);
					if (lastProgress != percentage) {
						lastProgress = percentage;

						Log.w("percentage", "" + percentage);
						object.setProgress(percentage);

						if (!StringUtils.parseName(object.userId).equals("")) {
							// send broadcast show update progressbar in chat
							// activity

							ApplicationContext
									.getContext()
									.sendBroadcast(
											new Intent("ACTION_FILE_UPDATE_PROGRESSBAR_" + StringUtils.parseName(object.userId))
													.putExtra("BUNDLE_MESSAGE_OBJECT", object));
						} else {
							ApplicationContext
									.getContext()
									.sendBroadcast(
											new Intent("ACTION_FILE_UPDATE_PROGRESSBAR_" + object.userId).putExtra("BUNDLE_MESSAGE_OBJECT",
													object));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		task.setActive(true);
	}

	/**
	 * The slot that hands a note from stopRecording to createRecording. Both startRecording and
	 * createRecording clear it, so each stopped note is returned at most once.
	 */
	private static MessageObject lastRecording;

	/** Starts a voice note for the open chat (KEY_LAST_ID_) through AudioController. */
	public static boolean startRecording() {
		// The contact comes from the KEY_LAST_ID_ preference. Its own XMPP domain and full name
		// are used when the database knows the user. Otherwise the profile's domain is used with
		// the raw id as name. With neither, server stays empty and the address ends in "@".
		Context context = ApplicationContext.getContext();
		String contactId = AppUtils.getPrefString(context, "KEY_LAST_ID_");
		String server = "";
		String name = contactId;
		UserModel user = MessengerDatabase.getUserById(contactId);
		AccountConfig profile = (AccountConfig) AppUtils.getPrefObject("myProfile", context, AccountConfig.class);
		if (user != null && user.getXmppDomain() != null) {
			server = user.getXmppDomain();
			name = user.getFullName();
		} else if (profile != null) {
			server = profile.getXmppDomain();
		}
		lastRecording = null;
		// The recording id is the low 32 bits of the current time, passed through Math.abs.
		return AudioController.sInstance.startRecording(Math.abs((int) System.currentTimeMillis()), contactId + "@" + server, name);
	}

	/** Stops the voice note and keeps it, on disk, for createRecording. */
	public static void stopRecording() {
		// recordingMessage is read before stopRecording(false), so the note is captured while the
		// controller still holds it.
		lastRecording = AudioController.sInstance.recordingMessage;
		AudioController.sInstance.stopRecording(false);
	}

	/** The voice note stopped last, with its size and date; null if none was recorded. */
	public static MessageObject createRecording() {
		MessageObject message = lastRecording;
		lastRecording = null;
		// A note whose file is missing on disk also yields null, and the slot is still cleared.
		if (message == null || !new File(message.getPath()).exists()) {
			return null;
		}
		// The position field is set to the file length in bytes, for example 48000 for a
		// 48000-byte note.
		message.setPosition((int) new File(message.getPath()).length());
		message.setDate(AppUtils.formatTimestamp(System.currentTimeMillis()));
		return message;
	}

	/**
	 * Accepts a raw resource id as Integer, a path or URL as String, or a File. Any other type
	 * reaches prepare with no source, which throws, so the method returns 0. Every error returns
	 * 0, and the player is released on all paths.
	 */
	public static long getMediaDuration(Context context, Object source) {
		long duration = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			Class<?> clazz = source.getClass();
			if (clazz == Integer.class) {
				// source is in raw folder, use resId
				AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd((Integer) source);
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
			} else if (clazz == String.class) {
				// media is local or remote use the absolute path
				mediaPlayer.setDataSource((String) source);
			} else if (clazz == File.class) {
				mediaPlayer.setDataSource(((File) source).getAbsolutePath());
			}
			mediaPlayer.prepare();

			// MediaPlayer reports duration in milliseconds.
			duration = mediaPlayer.getDuration();
		} catch (Exception ignored) {
		} finally {
			mediaPlayer.release();
		}

		return duration;
	}

}

/*
 * Renders an outgoing voice-recording row with an avatar, a duration, a seek bar and one action
 * button whose icon and effect follow the message's FileStatus. getView binds the widgets and
 * listeners; toggleFileAction moves the message between states when the button is pressed. Playing
 * and pausing go through AudioController, a pending file starts an upload, and an in-progress
 * upload is cancelled. Each transition mutates the shared MessageObject and broadcasts
 * ACTION_NOTIFY_CHAT_ADAPTER_ plus the parsed user name, so the next bind redraws from the new
 * state.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class RecordingRow implements ChatRow {

	MessageObject message;
	int position;	
	RecordingViewHolder viewHolder;
	String avatarUrl;
	Bitmap placeholderBitmap=null;
	/**
	 * Shows the avatar_contact drawable while loading, for an empty URL and on failure. Images are
	 * rounded with radius 300 and cached in memory and on disk.
	 */
	private DisplayImageOptions imageOptions;

	public RecordingRow(MessageObject message, String avatarUrl) {
		super();
		this.message = message;
		this.avatarUrl = avatarUrl;
		
        imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_contact)
		.showImageForEmptyUri(R.drawable.avatar_contact)
		.showImageOnFail(R.drawable.avatar_contact)
		.displayer(new RoundedBitmapDisplayer(300))
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	}

	@Override
	public int getViewType() {		
		return RowType.RIGHT_CHAT_RECORD.ordinal();
	}

	@Override
	public View getView(final LayoutInflater inflater, View convertView,
			int position, final ImageLoader imageLoader,
			HashMap<String, Integer> indexList) {
		this.position = position;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_right_recording_row,
					null);
			viewHolder = new RecordingViewHolder(this,convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecordingViewHolder) convertView.getTag();
		}

		if (indexList.get(message.thumbUrl) == null)
			convertView.setBackgroundColor(0x00000000);
		else
			convertView.setBackgroundColor(0x9972BCE1);

		// The row is sized to 80% of the screen width; for example, 1080 px gives 864.
		viewHolder.rowLayout.get().getLayoutParams().width = (int) (MediaHelper.screenSize.x * 0.8);

        viewHolder.actionButton.get().setOnClickListener(new View.OnClickListener() {
        	
        	@Override
			public void onClick(View v) {
        		
        		toggleFileAction();
        		
			}
		});
        
		viewHolder.seekBar.get().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb triggers an adapter redraw for this conversation.
				ApplicationContext.getContext().sendBroadcast(
						new Intent("ACTION_NOTIFY_CHAT_ADAPTER_"
								+ StringUtils.parseName(getMessageObject().userId)));
				Log.d("seekBar","onStopTrackingTouch");
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
		
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Only user drags seek playback; progress set from code reaches this callback with
				// fromUser false and is ignored. The new position is also stored on the message as
				// its rate.
				if (fromUser) {
					getMessageObject().setRate(progress);
					AudioController.sInstance.seekPlayback(getMessageObject(), progress);
					Log.d("seekBar",""+progress);	
									
				}
				
				
				
			}
		});
        
		
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatarView.get(),imageOptions);

		viewHolder.statusIcon.get().setImageResource(message.getStatusIcon());

		viewHolder.timeText.get().setText(message.getDate().split("%%")[1]);
		

		// The duration is split into minutes and seconds with zero padding; for example, 125 gives
		// "02:05".
		String time = String.format("%02d:%02d", message.getDuration() / 60,
				message.getDuration() % 60);
		viewHolder.durationText.get().setText(time);

		// States not listed here, such as FILE_COMPLETED, leave the button, seek bar and progress
		// bar as a previous bind set them.
		if (message.state == FileStatus.FILE_STARTING.ordinal()) {
			viewHolder.actionButton.get().setImageResource(R.drawable.filecancel);
			viewHolder.seekBar.get().setVisibility(View.GONE);
			viewHolder.progressBar.get().setVisibility(View.VISIBLE);
			viewHolder.progressBar.get().setIndeterminate(false);

		} else if (message.state == FileStatus.FILE_IN_PROGRESS
				.ordinal()) {
			viewHolder.actionButton.get().setImageResource(R.drawable.filecancel);
			viewHolder.seekBar.get().setVisibility(View.GONE);
			viewHolder.progressBar.get().setVisibility(View.VISIBLE);
			viewHolder.progressBar.get().setIndeterminate(false);

		} else if (message.state == FileStatus.FILE_PENDING.ordinal()) {
			viewHolder.actionButton.get().setImageResource(R.drawable.fileupload);
			viewHolder.seekBar.get().setVisibility(View.GONE);
			viewHolder.progressBar.get().setVisibility(View.GONE);

			
		}else if (message.state == FileStatus.FILE_PAUSED.ordinal()) {
			viewHolder.actionButton.get().setImageResource(R.drawable.ic_media_play);
			viewHolder.seekBar.get().setVisibility(View.VISIBLE);
			viewHolder.progressBar.get().setVisibility(View.GONE);
		
		}else if (message.state == FileStatus.FILE_PLAYING.ordinal()) {
			viewHolder.actionButton.get().setImageResource(R.drawable.ic_media_pause);
			viewHolder.seekBar.get().setVisibility(View.VISIBLE);
			viewHolder.progressBar.get().setVisibility(View.GONE);
		
		}
		
		// Focusable children inside a ListView row stop the row itself from receiving item clicks,
		// so both widgets are made non-focusable.
		viewHolder.seekBar.get().setFocusable(false);
		viewHolder.actionButton.get().setFocusable(false);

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
	
/**
 * Runs on each action-button click and picks its transition from the current message state.
 */
final void toggleFileAction(){
		
		if(message.state==FileStatus.FILE_PAUSED.ordinal()){
			// The state changes to playing only when AudioController reports that playback
			// started; otherwise nothing is changed.
			if (AudioController.sInstance.play(message)) {
				message.state = FileStatus.FILE_PLAYING.ordinal();						
				ApplicationContext.getContext().sendBroadcast(
					new Intent("ACTION_NOTIFY_CHAT_ADAPTER_"
						+ StringUtils
							.parseName(getMessageObject().userId)));
				
				viewHolder.actionButton.get().setImageResource(R.drawable.ic_media_pause);	
			  }
			
			
		}else if(message.state==FileStatus.FILE_PLAYING.ordinal()){
			if (AudioController.sInstance.pausePlayback(message)) {					
				message.state = FileStatus.FILE_PAUSED.ordinal();		
				
				ApplicationContext.getContext().sendBroadcast(
						new Intent("ACTION_NOTIFY_CHAT_ADAPTER_"
								+ StringUtils.parseName(getMessageObject().userId)));

						viewHolder.actionButton.get().setImageResource(R.drawable.ic_media_play);
					
			}
			
		}else if (message.state == FileStatus.FILE_PENDING.ordinal()){
			   
			    
				// The widgets are updated directly as well as through the broadcast, so the cancel
				// icon and progress bar appear before the adapter redraws.
				message.state = FileStatus.FILE_IN_PROGRESS.ordinal();
				ApplicationContext.getContext().sendBroadcast(
						new Intent("ACTION_NOTIFY_CHAT_ADAPTER_"
								+ StringUtils.parseName(getMessageObject().userId)));

						viewHolder.actionButton.get().setImageResource(R.drawable.filecancel);
						viewHolder.seekBar.get().setVisibility(View.GONE);
						viewHolder.progressBar.get().setVisibility(View.VISIBLE);
						viewHolder.progressBar.get().setIndeterminate(false);
				MessengerDatabase.getInstance().updateFileStatus(
				    	message.thumbUrl, FileStatus.FILE_IN_PROGRESS);			
			  
		        DownloadTask task=new DownloadTask(); 
				// The upload is started with a fresh DownloadTask and the type label "recorder".
				MediaHelper.uploadFile(message,task,"recorder",ApplicationContext.getContext());
						
		} else if (message.state == FileStatus.FILE_IN_PROGRESS
			.ordinal() || message.state == FileStatus.FILE_STARTING.ordinal()) {
					// The message goes back to pending before the cancel is attempted, so the
					// redraw shows the upload button again.
					message.state = FileStatus.FILE_PENDING.ordinal();
					ApplicationContext.getContext().sendBroadcast(
							new Intent(
									"ACTION_NOTIFY_CHAT_ADAPTER_"
											+ StringUtils.parseName(getMessageObject().userId)));
					try{
					DownloadTask task=MediaHelper.mediaTasks.get(message.thumbUrl);
					if (task != null) {
						task.cancel(ApplicationContext.getContext(),true);
					} else {
						MessengerDatabase.getInstance().updateFileStatus(
								message.thumbUrl, FileStatus.FILE_PENDING);
						message.setState(FileStatus.FILE_PENDING.ordinal());
						// The failure broadcast's action is suffixed with message.userId as
						// stored, and carries thumbUrl as the message id.
						ApplicationContext
								.getContext()
								.sendBroadcast(
										new Intent("ACTION_FILE_UPLOAD_FAILED_"
												+ message.userId)
												.putExtra(
														"BUNDLE_MESSAGE_ID",
														message.thumbUrl));
					}
					}catch(Exception ee){}
				
		}
	}

}

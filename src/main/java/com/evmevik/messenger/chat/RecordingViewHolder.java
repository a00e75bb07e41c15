/*
 * Holds the child views of one recording-row layout, looked up once by id and kept as the view's
 * tag, so RecordingRow rebinds a recycled view without searching the hierarchy again. Each
 * reference is a WeakReference, so get() returns null once the view is collected. RecordingRow
 * reaches these views both when binding and later from its click handler, through whichever holder
 * it bound last.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class RecordingViewHolder {

	public WeakReference<ImageView> statusIcon;
	public WeakReference<TextView> durationText;
	public WeakReference<ImageButton> actionButton;
	public WeakReference<ImageView> avatarView;
	public WeakReference<SeekBar> seekBar;
	public WeakReference<ProgressBar> progressBar;
	public WeakReference<RelativeLayout> rowLayout;
	public WeakReference<TextView> timeText;
	/**
	 * This is the RecordingRow that inflated the view; a recycled view may later be bound by
	 * another row.
	 */
	final RecordingRow row;
	public RecordingViewHolder(RecordingRow row,View view) {
		
		this.row=row;
		actionButton=new WeakReference<ImageButton>((ImageButton) view.findViewById(R.id.right_chat_recorder_button));
		seekBar=new WeakReference<SeekBar>((SeekBar) view.findViewById(R.id.right_chat_recorder_seekBar));
		rowLayout=new WeakReference<RelativeLayout>((RelativeLayout) view.findViewById(R.id.Right_Chat_Recording_Row));
		avatarView=new WeakReference<ImageView>((ImageView) view.findViewById(R.id.right_recording_contact_image));
		timeText=new WeakReference<TextView>( (TextView) view.findViewById(R.id.right_chat_recorder_time));
		statusIcon=new WeakReference<ImageView>((ImageView) view.findViewById(R.id.right_chat_recorder_status));
		durationText=new WeakReference<TextView>((TextView) view.findViewById(R.id.right_recorder_duration));
		// This is the bar that toggleFileAction and getView show and set to determinate while an
		// upload is starting or in progress.
		progressBar=new WeakReference<ProgressBar>((ProgressBar) view.findViewById(R.id.right_chat_recorder_progressBar));
		
	}
	
	
	
}

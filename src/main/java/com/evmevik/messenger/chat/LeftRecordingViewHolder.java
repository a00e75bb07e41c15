/*
 * Holds weak references to the views of one left-side recording row: avatar, time, button,
 * download progress bar, duration text, seek bar and row container. LeftRecordingItem creates one
 * per inflated row, stores it as the row's tag and reads it back when the row is reused.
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

final class LeftRecordingViewHolder {
	final LeftRecordingItem owner;
	public WeakReference<ImageView> avatar;
	public WeakReference<TextView> time;
	public WeakReference<ImageButton> button;
	public WeakReference<ProgressBar> progressBar;
	public WeakReference<TextView> duration;
	public WeakReference<SeekBar> seekBar;
	public WeakReference<RelativeLayout> row;
	
	/**
	 * Each findViewById runs once per inflated row. owner is the item that created the holder,
	 * which need not be the item the row shows after recycling.
	 */
	public LeftRecordingViewHolder(LeftRecordingItem owner, View base) {
		this.owner = owner;
		this.button = new WeakReference<ImageButton>((ImageButton) base.findViewById(R.id.left_chat_recorder_button));
		this.seekBar = new WeakReference<SeekBar>((SeekBar) base.findViewById(R.id.left_chat_recorder_seekBar));
		this.row = new WeakReference<RelativeLayout>((RelativeLayout) base.findViewById(R.id.left_Chat_Recording_Row));
		this.avatar = new WeakReference<ImageView>((ImageView) base.findViewById(R.id.left_recording_contact_image));
		this.time = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_recorder_time));
		this.duration = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_recorder_duration));
		this.progressBar = new WeakReference<ProgressBar>((ProgressBar) base.findViewById(R.id.left_chat_recorder_progressBar));
	}

}

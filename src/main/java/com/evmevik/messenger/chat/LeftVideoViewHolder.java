/*
 * Caches the thumbnail, time, progress ring and size button of a left-side video row behind
 * WeakReferences. LeftVideoItem builds one per inflated row and keeps it as the row's tag.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class LeftVideoViewHolder {
	final LeftVideoItem owner;
	public WeakReference<ImageView> image;
	public WeakReference<TextView> time;
	public WeakReference<AntroidProgressBar> progress;
	public WeakReference<Button> button;
	
	/**
	 * The IDs must exist in chat_left_video_row. A view of another type fails its cast here.
	 */
	public LeftVideoViewHolder(LeftVideoItem owner, View base) {
		this.owner = owner;
		this.image = new WeakReference<ImageView>((ImageView) base.findViewById(R.id.left_chat_Video_image));
		this.time = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_Video_time));
		this.progress = new WeakReference<AntroidProgressBar>((AntroidProgressBar) base.findViewById(R.id.left_chat_Video_progress));
		this.button = new WeakReference<Button>((Button) base.findViewById(R.id.left_chat_Video_button));
	}

}

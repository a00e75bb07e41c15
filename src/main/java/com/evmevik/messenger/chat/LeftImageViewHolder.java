/*
 * Caches the views of a left-side chat image row, looked up once by ID from the inflated layout. A
 * recycled row therefore needs no new search of its view tree. Each view is held through a
 * WeakReference, so get() returns null once the view is gone.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class LeftImageViewHolder {
	final ChatLeftImageRow owner;
	public WeakReference<ImageView> image;	
	public WeakReference<TextView> time;
	public WeakReference<AntroidProgressBar> progress;
	public WeakReference<TextView> button;	
	
	/**
	 * base must be the inflated row that holds these IDs. A missing ID yields a reference to null,
	 * and a view of another type fails the cast.
	 */
	public LeftImageViewHolder(ChatLeftImageRow owner, View base) {
		this.owner = owner;		
		this.image = new WeakReference<ImageView>((ImageView) base.findViewById(R.id.left_chat_image_image));
		this.time = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_image_time));
		this.progress = new WeakReference<AntroidProgressBar>((AntroidProgressBar) base.findViewById(R.id.left_chat_image_progress));
		this.button = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_image_button));
	}

}

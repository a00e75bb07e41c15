/*
 * Caches the time, name, address and container views of a left-side location row behind
 * WeakReferences. LeftLocationItem builds one per inflated row and keeps it as the row's tag. The
 * container is kept because the item resets its width on each bind.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class LeftLocationViewHolder {
	final LeftLocationItem owner;
	public WeakReference<TextView> time;
	public WeakReference<TextView> name;
	public WeakReference<TextView> address;
	public WeakReference<RelativeLayout> row;
	
	public LeftLocationViewHolder(LeftLocationItem owner, View base) {
		this.owner = owner;
		this.time = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_location_time));
		this.name = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_location_name));
		this.address = new WeakReference<TextView>((TextView) base.findViewById(R.id.left_chat_location_address));
		this.row = new WeakReference<RelativeLayout>((RelativeLayout) base.findViewById(R.id.Left_Chat_Location_Row));
	}

}

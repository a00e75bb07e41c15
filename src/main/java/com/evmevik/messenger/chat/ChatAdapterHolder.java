/*
 * Holds a fixed adapter reference plus one text view slot, set after construction.
 */
package com.evmevik.messenger.chat;

import android.widget.TextView;

@SuppressWarnings("ucd")
class ChatAdapterHolder
{
	final ChatBaseAdapter adapter;
	TextView textView;
	ChatAdapterHolder(ChatBaseAdapter adapter)
	{
		this.adapter=adapter;
	}
}

/*
 * Contract for one chat list row. The adapter uses getViewType to recycle matching views and
 * getView to bind them, and selected is keyed by thumbUrl.
 */
package com.evmevik.messenger.chat;

import android.view.LayoutInflater;
import android.view.View;

import com.evmevik.messenger.chat.utils.ImageLoader;

import java.util.HashMap;

public interface ChatRow
{
	int getViewType();
	View getView(LayoutInflater inflator , View convertView , int position, ImageLoader loader, HashMap<String , Integer> selected);
	String getDate();
	MessageObject getMessageObject();
}

package com.evmevik.messenger;

public class GlobalChatConstants {
	/**
	 * A shared log tag. It is non-final, so any code can reassign it at run time.
	 */
	public static String TAG = "GlobalChat";
}

/*
 * Builds media folder names by adding a suffix to the localized app name, e.g. "X" gives
 * "X_Images". The values are set when the class loads, so ApplicationContext must already hold a
 * context by then.
 */
package com.evmevik.messenger.chat;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;

public class MediaFolderNames
{
	public static String appName = ApplicationContext.getContext().getString(R.string.app_name);
	public static String imagesFolder = appName+"_Images";
	public static String videoFolder = appName+"_Video";
	public static String audioFolder = appName+"_Audio";
	public static String recorderFolder = appName+"_Recorder";
	public static String profileFolder = appName+"_Profile";
	public static String cacheFolder = appName+"_Cache";
	public static String winksFolder = appName+"_Winks";
}

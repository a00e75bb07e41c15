/*
 * Plays a sound resource once. Each MediaPlayer stays in a static set until it finishes, then it
 * is removed, stopped and released.
 */
package com.evmevik.messenger.chat.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashSet;

public class SoundPlayer
{

	static HashSet<MediaPlayer> activePlayers = new HashSet<MediaPlayer>();

	public static void playSound(Context context, int resId)
	{
		final MediaPlayer mp = MediaPlayer.create(context, resId); 
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				activePlayers.remove(mp);
				mp.stop();
				mp.release();
			}
		});
		// The set keeps a strong reference to the player until its completion listener runs.
		activePlayers.add(mp);
		mp.start();
	}
}

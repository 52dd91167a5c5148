/*
 * Plays one raw resource on a caller-supplied MediaPlayer. The player is reset, fed the resource's
 * descriptor, prepared synchronously and started; any failure is only printed.
 */
package com.brivato.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays a raw sound resource once through the given player.
 */
public class SoundPlayer {
	public void play(MediaPlayer player, int rawId, Context context) {
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawId);
			// Resetting first lets the same player be reused whatever state it was left in.
			player.reset();
			// The descriptor points into the app package, so the offset and length select just
			// this resource.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

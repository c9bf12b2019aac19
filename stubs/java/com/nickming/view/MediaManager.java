// Stand-in for com.nickming's MediaManager: plays one sound file at a time through a shared MediaPlayer.
package com.nickming.view;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaManager {
	private static MediaPlayer player;
	private static boolean paused;

	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		if (player == null) {
			player = new MediaPlayer();
		}
		try {
			player.reset();
			player.setOnCompletionListener(listener);
			player.setDataSource(path);
			player.prepare();
			player.start();
			paused = false;
		} catch (Exception e) {
			Log.e("MediaManager", "play " + path + ": " + e);
			player.reset();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public static void resume() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		paused = false;
	}
}

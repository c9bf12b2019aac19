/*
 * Loads video thumbnails asynchronously. loadImage answers from a cache keyed by path when it can.
 * Otherwise it starts a thread that decodes a mini thumbnail, scales it, caches it and posts it
 * back to the main thread. Each call's kind divides the width and height given to the constructor.
 */
package com.pellavo.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Thumbnails of local videos, made off the main thread; the last few are kept in memory.
 */
public class SDCardvideoLoader {

	/**
	 * Holds at most 20 entries, counted per bitmap because sizeOf is not overridden.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int width;
	private final int height;

	public SDCardvideoLoader(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Shows the thumbnail of the video at path, width/kind by height/kind, in view once it is made,
	 * provided the view's tag still names that path (rows are recycled).
	 */
	public void loadImage(final int kind, final String path, final ImageView view) {
		Bitmap cached = cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Every cache miss starts its own thread, so two requests for the same path before the
		// first one finishes both decode the video.
		new Thread(new Runnable() {
			public void run() {
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				// A null thumbnail ends the thread: nothing is cached and the view is left as it
				// was.
				if (thumb == null) {
					return;
				}
				// OPTIONS_RECYCLE_INPUT frees the larger bitmap. For example, a 300 by 300 size
				// with kind 3 gives a 100 by 100 thumbnail.
				final Bitmap small = ThumbnailUtils.extractThumbnail(thumb, width / kind, height / kind,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				cache.put(path, small);
				mainHandler.post(new Runnable() {
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(small);
						}
					}
				});
			}
		}).start();
	}
}

/*
 * Reuses the photo picker for videos. Only .mp4 and .3gp files are listed, cells show a
 * loader-made thumbnail with the play mark, and the answer carries type "video" with the paths
 * under "videopaths" instead of "paths".
 */
package com.pellavo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pellavo.util.SDCardvideoLoader;
import com.pellavo.util.ScreenUtils;

import java.util.ArrayList;

/**
 * PhotoWallActivity for the videos on the SD card: thumbnails with a play mark, and the checked
 * paths go back as "videopaths" with type "video".
 */
public class VideoWallActivity extends PhotoWallActivity {
	/**
	 * Made when the activity object is built, from the screen size that ScreenUtils reports at
	 * that moment.
	 */
	private SDCardvideoLoader loader = new SDCardvideoLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());

	@Override
	protected String title() {
		return "选择视频";
	}

	@Override
	protected boolean accept(String name) {
		return name.endsWith(".mp4") || name.endsWith(".3gp");
	}

	@Override
	protected void show(ImageView image, ImageView play, String path) {
		play.setVisibility(View.VISIBLE);
		// Clears the picture a recycled cell still shows before the loader is asked for this
		// path's thumbnail.
		image.setImageDrawable(null);
		loader.loadImage(4, path, image);
	}

	@Override
	protected void putPaths(Intent intent, ArrayList<String> paths) {
		intent.putExtra("type", "video");
		intent.putStringArrayListExtra("videopaths", paths);
	}
}

/*
 * Lists every picture under external storage in a grid, lets the user check some, and sends the
 * checked paths back. The folder tree is walked on a background thread and the result is posted to
 * the main thread, the only place that changes pathList and refreshes the adapter. Checks are kept
 * by grid position, which holds because the list is filled once and not reordered. title, accept,
 * show and putPaths are the points a subclass overrides to offer another kind of file.
 */
package com.pellavo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.adapter.Photoimageadapter;
import com.pellavo.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks photos found on the SD card in a checkable grid and hands the checked paths back to the
 * screen named by typeactivity. VideoWallActivity reuses it for videos.
 */
public class PhotoWallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ArrayList<String> pathList = new ArrayList<String>();
	private SparseBooleanArray checked = new SparseBooleanArray();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		DemoApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.topbar_title_tv)).setText(title());
		findViewById(R.id.topbar_left_btn).setOnClickListener(this);
		findViewById(R.id.topbar_right_btn).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.photo_wall_grid);
		adapter = new WallAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// Walking the whole storage tree can take long, so it runs off the main thread.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> found = new ArrayList<String>();
				walk(Environment.getExternalStorageDirectory(), found);
				// Adapter data may only change on the main thread, so the found paths are added
				// there in one step.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						pathList.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/** Collects the wanted files under dir, skipping hidden folders. */
	private void walk(File dir, ArrayList<String> found) {
		File[] files = dir.listFiles();
		// listFiles gives null for folders it cannot read; those are skipped.
		if (files == null) {
			return;
		}
		// Sorting by path keeps the grid order the same on each opening.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				// Folders whose names start with a dot are not entered.
				if (!f.getName().startsWith(".")) {
					walk(f, found);
				}
			} else if (accept(f.getName().toLowerCase())) {
				found.add(f.getAbsolutePath());
			}
		}
	}

	protected String title() {
		return "选择图片";
	}

	protected boolean accept(String name) {
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
	}

	/** Shows the file at path in a cell; play is the video mark. */
	protected void show(ImageView image, ImageView play, String path) {
		play.setVisibility(View.GONE);
		// Each cell is decoded at about a third of the screen width.
		image.setImageBitmap(Photoimageadapter.decode(path, ScreenUtils.getScreenW() / 3));
	}

	/** Puts the checked paths into the answer to the asking screen. */
	protected void putPaths(Intent intent, ArrayList<String> paths) {
		intent.putStringArrayListExtra("paths", paths);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An unset position reads false, so the first tap checks it and a second tap unchecks it.
		checked.put(position, !checked.get(position));
		((CheckBox) view.findViewById(R.id.photo_wall_item_cb)).setChecked(checked.get(position));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_left_btn) {
			finish();
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < pathList.size(); i++) {
			// Walks the positions in grid order, so the answer keeps the on-screen order.
			if (checked.get(i)) {
				paths.add(pathList.get(i));
			}
		}
		if (paths.isEmpty()) {
			toast("请" + title(), this);
			return;
		}
		// Only these two callers get an answer; any other value just closes the picker.
		Class<?> back = "Call_The_Police_Activity".equals(typeactivity) ? NewAlertActivity.class
				: "Reaction_Was_Recorded_Activity".equals(typeactivity) ? NewEventActivity.class : null;
		if (back != null) {
			Intent intent = new Intent(this, back);
			// CLEAR_TOP with SINGLE_TOP returns to the running caller instead of making a new one
			// and closes the screens above it; the caller receives this intent through
			// onNewIntent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("code", 100);
			putPaths(intent, paths);
			startActivity(intent);
		}
		finish();
	}

	class WallAdapter extends BaseAdapter {
		public int getCount() {
			return pathList.size();
		}

		public Object getItem(int position) {
			return pathList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PhotoWallActivity.this, R.layout.photo_wall_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			image.setTag(pathList.get(position));
			// A recycled cell keeps its old picture and check, so both are set again from this
			// position's path and state.
			show(image, (ImageView) convertView.findViewById(R.id.video_play_btn_small_nor), pathList.get(position));
			((CheckBox) convertView.findViewById(R.id.photo_wall_item_cb)).setChecked(checked.get(position));
			return convertView;
		}
	}
}

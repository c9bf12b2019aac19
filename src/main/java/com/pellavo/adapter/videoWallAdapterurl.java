/*
 * Lists a report's videos by server path beside thumbnails made elsewhere, matched by index, so
 * the thumbnail list must be at least as long as the path list. Every row shows the play mark. A
 * tap asks the system to open the media server's fixed base plus that path in any app that plays
 * video.
 */
package com.pellavo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellavo.activity.R;

import java.util.ArrayList;

/**
 * A report's videos as thumbnails with the play mark (thumbs[i] belongs to paths[i], null when it
 * could not be made). Tapping one plays it from the media server in the phone's video player.
 */
public class videoWallAdapterurl extends BaseAdapter {
	private Context context;
	private ArrayList<String> videoPathList;
	private ArrayList<Bitmap> videoimageList;

	public videoWallAdapterurl(Context context, ArrayList<String> videoPathList, ArrayList<Bitmap> videoimageList) {
		this.context = context;
		this.videoPathList = videoPathList;
		this.videoimageList = videoimageList;
	}

	@Override
	public int getCount() {
		return videoPathList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.photoimageitem, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_photo_item);
		Bitmap thumb = videoimageList.get(position);
		// A missing thumbnail shows the app icon instead.
		if (thumb != null) {
			image.setImageBitmap(thumb);
		} else {
			image.setImageResource(R.drawable.ic_launcher);
		}
		convertView.findViewById(R.id.item_photo_item_play).setVisibility(View.VISIBLE);
		// A new listener replaces the old one on each call, so a recycled row opens the video of
		// the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("http://203.0.113.42:4765/whcop" + videoPathList.get(position)), "video/*");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

/*
 * Shows a report's photos from their server paths. Each cell's address is the media server's fixed
 * base followed by the stored path, handed to the FinalBitmap passed in, which loads it into the
 * view. Cells are recycled, and no click handling is set up here.
 */
package com.pellavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellavo.activity.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * A report's photos, loaded from the media server by path. Taps are handled by the screen's grid.
 */
public class PhotoWallAdapterurl extends BaseAdapter {
	private Context context;
	private ArrayList<String> imagePathList;
	private FinalBitmap fb;

	public PhotoWallAdapterurl(Context context, ArrayList<String> imagePathList, FinalBitmap fb) {
		this.context = context;
		this.imagePathList = imagePathList;
		this.fb = fb;
	}

	@Override
	public int getCount() {
		return imagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.image_wall_item, null);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
		// A recycled cell gets this position's address on every call, so it is not left on the
		// previous photo's address.
		fb.display(photo, "http://203.0.113.42:4765/whcop" + imagePathList.get(position));
		return convertView;
	}
}

/*
 * Shows the locally chosen photos from a shared list of paths. Each is decoded at a third of the
 * screen width through the static decode, which the photo picker also uses. A null list counts as
 * empty.
 */
package com.pellavo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellavo.activity.R;
import com.pellavo.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Shows the chosen local photos, each with a remove mark. The screen's grid click listener removes
 * the tapped one; this adapter only shows them.
 */
public class Photoimageadapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> imagePathList;

	public Photoimageadapter(Context context, ArrayList<String> imagePathList) {
		this.context = context;
		this.imagePathList = imagePathList;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than failing.
		return imagePathList == null ? 0 : imagePathList.size();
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
			convertView = View.inflate(context, R.layout.main_gridview_item, null);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.main_gridView_item_photo);
		photo.setImageBitmap(decode(imagePathList.get(position), ScreenUtils.getScreenW() / 3));
		return convertView;
	}

	/** The picture at path, shrunk by a power of two until its shorter side is near size; null if unreadable. */
	public static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while one more halving would still leave the shorter side at least
		// size. With 4000x3000 and size 360 the checks give 1500, 750, 375 and then 187, which
		// stops, so sample 8 yields 500x375. The shorter side thus stays at or above size unless
		// the picture is smaller already.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// An unreadable file reports -1 bounds, so the loop stops at 1 and this decode returns
		// null.
		return BitmapFactory.decodeFile(path, options);
	}
}

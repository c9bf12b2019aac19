/*
 * Shows a list of video file paths, each with a play icon over a thumbnail that SDCardvideoLoader
 * loads into the row's image view. A SparseBooleanArray selection map is created empty and handed
 * out to callers, who can read or clear it. getView itself neither reads nor writes it.
 */
package com.pellavo.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellavo.activity.R;
import com.pellavo.util.SDCardvideoLoader;
import com.pellavo.util.ScreenUtils;

import java.util.ArrayList;

public class videoimageadapter extends BaseAdapter {		
	private Context context;

	private ArrayList<String> videoPathList = null; // 视频路径集合
	private SDCardvideoLoader loader; // 加载视频的图片
	private SparseBooleanArray selectionMap; // 用于选择集合
	

	public videoimageadapter(Context context, ArrayList<String> videoPathList) {
		this.context = context;
		this.videoPathList = videoPathList;
		// The loader is sized to the screen's width and height.
		loader = new SDCardvideoLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		selectionMap = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		// A null path list yields zero rows instead of a NullPointerException.
		return videoPathList == null ? 0 : videoPathList.size();
	}

	@Override
	public Object getItem(int location) {
		return videoPathList.get(location);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The path is read before the row is bound so it can be used both as the tag and as the
		// load target.
		String filePath = (String) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photoimageitem, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_photo_item);
			holder.item_photo_item_play = (ImageView) convertView.findViewById(R.id.item_photo_item_play);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_cb_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		
		// The play icon is set visible on each bind, including on recycled rows.
		holder.item_photo_item_play.setVisibility(View.VISIBLE);
		// The tag records which path this view is meant to show. It is set before loadImage, so it
		// already holds the new path when loading starts.
		holder.imageView.setTag(filePath);
		loader.loadImage(4, filePath, holder.imageView);
		
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ImageView item_photo_item_play;
		ImageView checkBox;
	}

	/**
	 * The live map is returned, so changes callers make are shared with this adapter.
	 */
	public SparseBooleanArray getSelectionMap() {
		return selectionMap;
	}

	/**
	 * Empties the shared map in place. The rows are not redrawn here.
	 */
	public void clearSelectionMap() {
		selectionMap.clear();
	}	

}

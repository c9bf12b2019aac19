/*
 * Turns two parallel arrays into menu rows. The count comes from titles, and icons must hold at
 * least as many entries, because row i shows icons[i] beside titles[i]. Each row's views are
 * looked up once and kept in a ViewHolder tag, so recycled rows skip the lookups.
 */
package com.pellavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavo.activity.R;

/**
 * Rows of the side menu: icons[i] beside titles[i]. The screens' list click listener acts on them.
 */
public class Activity_Menu_Adapter extends BaseAdapter {
	private Context myContext;
	private int[] icons;
	private String[] titles;

	public Activity_Menu_Adapter(Context context, int[] icons, String[] titles) {
		myContext = context;
		this.icons = icons;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.item_text, null);
			holder = new ViewHolder();
			holder.imageview1 = (ImageView) convertView.findViewById(R.id.imageview1);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder made at its first inflate.
			holder = (ViewHolder) convertView.getTag();
		}
		// Both views are set on every call, because a recycled row still shows another position's
		// icon and title.
		holder.imageview1.setImageResource(icons[position]);
		holder.text1.setText(titles[position]);
		return convertView;
	}

	class ViewHolder {
		private ImageView imageview1;
		private TextView text1;
	}
}

/*
 * Lists Leave records with send time, title, content and author. A tapped row opens
 * HomepageNextActivity with those four values as extras and a slide transition. Rows are recycled
 * through a holder kept in each view's tag, so layout lookups happen once per created row.
 */
package com.pellavo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellavo.activity.HomepageNextActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Leave;

import java.util.ArrayList;
import java.util.List;

public class Activity_homepage_Adapter extends BaseAdapter {
	
	/**
	 * Callers fill this list directly. Its order is the display order, and getItem and getView
	 * index into it by position.
	 */
	public List<Leave> items = new ArrayList<Leave>();
	public Activity mContext;
	public Activity_homepage_Adapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated and its views are looked up only for a new row. Recycled rows
		// reuse the cached holder.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_main_adapter, null);
			holder = new ViewHolder();	
			holder.main_time=(TextView) convertView.findViewById(R.id.main_time);
			holder.main_title=(TextView) convertView.findViewById(R.id.main_title);
			holder.mian_content=(TextView) convertView.findViewById(R.id.mian_content);
			holder.main_author=(TextView) convertView.findViewById(R.id.main_author);
			holder.main_adapter=(LinearLayout) convertView.findViewById(R.id.main_adapter);
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder) convertView.getTag();  
		}
		holder.main_time.setText(items.get(position).getSendDT());
		holder.main_title.setText(items.get(position).getTitle());
		holder.mian_content.setText(items.get(position).getContent());
		holder.main_author.setText(items.get(position).getAuthor());
		// The listener is replaced on every bind, so the final position it captures always matches
		// the record now shown.
		holder.main_adapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(mContext, HomepageNextActivity.class);
				// The receiver can read these values only under these exact keys, including the
				// spelling mian_content.
				intent.putExtra("main_time", items.get(position).getSendDT());
				intent.putExtra("main_title", items.get(position).getTitle());
				intent.putExtra("mian_content", items.get(position).getContent());
				intent.putExtra("main_author", items.get(position).getAuthor());
				mContext.startActivity(intent);
		        // Placed after startActivity so this launch uses the slide animation instead of
		        // the default one.
		        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
			}
		});
		return convertView;
	}
	
	
	class ViewHolder {
		private TextView main_time;
		private TextView main_title;
		private TextView mian_content;
		private TextView main_author;
		private LinearLayout main_adapter;

	}
}

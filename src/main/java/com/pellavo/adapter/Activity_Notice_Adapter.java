/*
 * Backs a list view with Leave records, putting each record's content and update time into a row.
 * Callers fill the public items list. getView inflates a row layout only when no recycled view is
 * offered, keeps its child views in a holder stored as the view's tag, and rebinds that holder for
 * each position.
 */
package com.pellavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellavo.activity.R;
import com.pellavo.model.Leave;

import java.util.ArrayList;
import java.util.List;

public class Activity_Notice_Adapter extends BaseAdapter {
	/**
	 * Count, lookup and row binding all read this list directly, so its order is the on-screen
	 * order.
	 */
	public List<Leave> items = new ArrayList<Leave>();
	private Context myContext;
	public Activity_Notice_Adapter(Context context) {
		myContext = context;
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists, so the layout is inflated and its views
		// are looked up once here.
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.activity_ntice_adapter, null);
			holder = new ViewHolder();	
			holder.ntice_title=(TextView) convertView.findViewById(R.id.ntice_title);
			holder.ntice_content=(TextView) convertView.findViewById(R.id.ntice_content);
			holder.ntice_author=(TextView) convertView.findViewById(R.id.ntice_author);
			holder.ntice_time=(TextView) convertView.findViewById(R.id.ntice_time);
			holder.nticeadapter=(LinearLayout) convertView.findViewById(R.id.nticeadapter);
			convertView.setTag(holder);
		}else {
			
			// Recycled rows carry the holder set at creation, which avoids repeating findViewById
			// on every scroll.
			holder = (ViewHolder) convertView.getTag();  
		}
		holder.ntice_content.setText(items.get(position).getContent());
		holder.ntice_time.setText(items.get(position).getUpdateDT());
		holder.nticeadapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
				
			}
		});
		
		return convertView;
	}
	
	
	class ViewHolder {
		private TextView ntice_title;
		private TextView ntice_content;
		private TextView ntice_author;
		private TextView ntice_time;
		private LinearLayout nticeadapter;
	}
}

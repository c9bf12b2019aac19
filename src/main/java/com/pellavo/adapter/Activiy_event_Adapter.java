/*
 * Lists Event_Model entries with content, update time and a thumbnail taken from the first path of
 * the entry's image list. Thumbnails load through FinalBitmap, and the launcher icon is shown when
 * an entry has no images. A tap opens Event_list_nextActivity with the time, content and any image
 * or video strings as extras. Rows are recycled through a holder stored in the view tag.
 */
package com.pellavo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellavo.activity.Event_list_nextActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Event_Model;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Activiy_event_Adapter extends BaseAdapter {
	
	public List<Event_Model> items = new ArrayList<Event_Model>();
	private Activity myContext;
	/**
	 * Image loader handed in by the activity. The same instance serves every row.
	 */
	FinalBitmap fb;
	public Activiy_event_Adapter(Activity context,FinalBitmap fb) {
		myContext = context;
		this.fb=fb;
		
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
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered. Its child views are
			// then cached in the holder.
			convertView = View.inflate(myContext, R.layout.activity_social_sondition_adapter, null);
			holder = new ViewHolder();	
			holder.community_imageview=(ImageView) convertView.findViewById(R.id.community_imageview);
			holder.community_content=(TextView) convertView.findViewById(R.id.community_content);
			holder.community_time=(TextView) convertView.findViewById(R.id.community_time);
			holder.communitadapter=(LinearLayout) convertView.findViewById(R.id.communitadapter);
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder) convertView.getTag();  
		}
		holder.community_content.setText(items.get(position).getContent());
		holder.community_time.setText(items.get(position).getUpdateDT());
		// The fallback icon is set explicitly so a recycled row does not show the previous entry's
		// image.
		if(items.get(position).getImageUrlStr()!=null){
			// For "[/x.png,/y.png]" the brackets are stripped and the split yields
			// {"/x.png","/y.png"}. Only "/x.png" is appended to the server base and displayed.
			String[] temp=items.get(position).getImageUrlStr().replace("[", "").replace("]", "").split(",");
			fb.display(holder.community_imageview, "http://203.0.113.42:4765/whcop"+temp[0]);
		}else{
			holder.community_imageview.setImageResource(R.drawable.ic_launcher);
		}
		// Rebound on each getView call so the captured position matches the entry now in this row.
		holder.communitadapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(myContext, Event_list_nextActivity.class);
				intent.putExtra("community_time", items.get(position).getUpdateDT());
				// The media extras are added only when the entry carries them. The receiver gets
				// the raw bracketed string, not the split paths.
				if(items.get(position).getImageUrlStr()!=null){
					intent.putExtra("community_image", items.get(position).getImageUrlStr());
				}
				if(items.get(position).getVideoUrlStr()!=null){
					intent.putExtra("community_video", items.get(position).getVideoUrlStr());
				}
				// The content goes under the key mian_content, the same key spelling used by the
				// homepage adapter.
				intent.putExtra("mian_content", items.get(position).getContent());
				myContext.startActivity(intent);
				myContext.overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
			}
		});
		
		return convertView;
	}
	
	
	class ViewHolder {
		private TextView community_content;
		private TextView community_time;
		private TextView community_author;
		private ImageView community_imageview;
		private LinearLayout communitadapter;

	}
}

/*
 * Shows Police reports in a list with phone number, content, the update time as a relative age,
 * and the first of the report's images. A tap opens Alert_list_nextActivity with the report's
 * fields as extras and a slide animation. Images load through the FinalBitmap passed in by the
 * activity. The static getTimejuli turns a "yyyy-MM-dd HH:mm:ss" string into an age label counted
 * in minutes, hours, days, months or years.
 */
package com.pellavo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellavo.activity.Alert_list_nextActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Police;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Activity_alert_Adapter extends BaseAdapter {
	
	public List<Police> items = new ArrayList<Police>();
	public Boolean state=true;
	public Activity mContext;
	/**
	 * Loader shared with the creating activity, used to fetch each row's remote image into its
	 * ImageView.
	 */
	public FinalBitmap fb;
	public int thiPosition=0;
	public Activity_alert_Adapter(Activity context,FinalBitmap fb) {
		mContext = context;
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
	
	

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_police_adapter, null);
			holder = new ViewHolder();	
			holder.police_name=(TextView) convertView.findViewById(R.id.police_name);
			holder.police_content=(TextView) convertView.findViewById(R.id.police_content);
			holder.police_time1=(TextView) convertView.findViewById(R.id.police_time1);
			holder.police_iamge=(ImageView) convertView.findViewById(R.id.police_iamge);
			holder.police_adapter=(RelativeLayout) convertView.findViewById(R.id.police_adapter);
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder) convertView.getTag();  
		}
		// The phone number fills the row's name field.
		holder.police_name.setText(items.get(position).getPhoneNumber());
		holder.police_content.setText(items.get(position).getContent());
		holder.police_time1.setText(Activity_alert_Adapter.getTimejuli(items.get(position).getUpdateDT()));
		System.out.println("图片数据"+items.get(position).getImageUrlStr());
		// The else branch resets the image, so a recycled row never keeps the previous report's
		// picture.
		if(items.get(position).getImageUrlStr()!=null){
			
			// The stored string is a bracketed comma list: "[/a.jpg,/b.jpg]" becomes
			// {"/a.jpg","/b.jpg"}, and only the first path is appended to the server base.
			String[] temp=items.get(position).getImageUrlStr().replace("[", "").replace("]", "").split(",");
			fb.display(holder.police_iamge, "http://203.0.113.42:4765/whcop"+temp[0]);
		}else{
			holder.police_iamge.setImageResource(R.drawable.ic_launcher);
		}
		
		// The listener is attached again on every bind, so a recycled row opens the report at its
		// current position.
		holder.police_adapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(mContext, Alert_list_nextActivity.class);
				intent.putExtra("police_name", items.get(position).getPhoneNumber());
				intent.putExtra("police_content", items.get(position).getContent());
				intent.putExtra("bjresult", items.get(position).getBjresult());
				intent.putExtra("police_time", items.get(position).getUpdateDT());
				intent.putExtra("police_Voice", items.get(position).getVoiceURL());
				// Image and video extras are added only when the report has them.
				if(items.get(position).getImageUrlStr()!=null){
					intent.putExtra("police_iamge", items.get(position).getImageUrlStr());
				}
				if(items.get(position).getVideoUrlStr()!=null){
					intent.putExtra("police_video", items.get(position).getVideoUrlStr());
				}
				
				intent.putExtra("police_Address", items.get(position).getAddress());
				mContext.startActivity(intent);
		        // Called right after startActivity so the slide animation applies to this launch.
		        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
			}
		});
	
		return convertView;
	}
	
	public  static String getTimejuli(String dateTime){
		
		// The default label is returned for the text "null", for parse failures and for ages under
		// a minute.
		String message="刚刚";
		if(!"null".equals(dateTime)){
			try {
				// Both times are in whole seconds, so rel is the age in seconds.
				long newtime=System.currentTimeMillis()/1000;
				SimpleDateFormat date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d;
							
				d = date.parse(dateTime);
				long oldtime=d.getTime()/1000;  
				long rel=newtime-oldtime;
				// A future timestamp gives a negative rel and also lands here.
				if(rel<60){
					message="刚刚";
				}else if(rel<3600){
					message=(rel/60)+"分钟前 ";
				}else if(rel<86400){
					message=(rel/60/60)+"小时前 ";
				}else if(rel <2592000){
					message=(rel/24/60/60)+"天前 ";
				}else if(rel<31104000){
					message=(rel/30/24/60/60)+"月前";
				}else{
					message=(rel/12/30/24/60/60)+"年前 ";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}			
		return message;
	}
	
	class ViewHolder {
		private TextView police_name;
		private TextView police_content;
		private TextView police_time1;
		private ImageView police_iamge;
		private RelativeLayout police_adapter;

	}
	
	
}

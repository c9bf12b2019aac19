/*
 * Shows one event report passed in through Intent extras: its time and text, a grid of images and,
 * when present, a grid of video thumbnails. init fills the text and the image grid on the UI
 * thread, sets hasImages, then starts a worker thread running getvideo. getvideo builds thumbnails
 * with createVideoThumbnail and posts what=1 so that the handler attaches the video grid on the UI
 * thread. The handler must exist before init starts that thread, and hasImages must be set before
 * getvideo reads it.
 */
package com.pellavo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.cop.images.MyViewPager1;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.adapter.PhotoWallAdapterurl;
import com.pellavo.adapter.videoWallAdapterurl;
import com.pellavo.util.Interface;

import java.util.ArrayList;
import java.util.HashMap;


//治安热点问题反映详情
public class Event_list_nextActivity extends BaseActivity{
	TextView  communitynext_time,communitynext_context,communitynext_title;
	GridView communitnext_image,communitnext_video;
	ImageView top_image;
	TextView top_text;
	/**
	 * Filled by getvideo on the worker thread and read by the handler after message 1; a failed
	 * thumbnail is stored as null at the same index as its path.
	 */
	ArrayList<Bitmap> videoimageList;
	ArrayList<String> videoPathList;
	protected Handler handle = null;
	boolean hasImages=true;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_social_condition_next);
	DemoApplication.getInstance().addActivity(this);
	top_image=(ImageView) findViewById(R.id.top_image);
	top_text=(TextView) findViewById(R.id.top_text);
	top_text.setText("情况详情");
	top_image.setBackgroundResource(R.drawable.ruturn);
	top_image.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
			
		}
	});
	// Created in onCreate before init, so that the worker thread's what=1 message is handled on
	// the main thread where the grid can be changed.
	handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				videoWallAdapterurl adaptervideo = new videoWallAdapterurl(
						Event_list_nextActivity.this, videoPathList,
						videoimageList);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) communitnext_video
						.getLayoutParams(); // 取控件当前的布局参数
				// The grid gets one row of a third of getScreenHeight per three items, rounded up with
				// at least one row, so 4 videos give 2 rows and 6 give 2 rows.
				if (videoPathList.size() <= 3) {
					linearParams.height = getScreenHeight(Event_list_nextActivity.this) / 3;// 控件的高强制设置
				} else if (videoPathList.size() % 3 == 0) {
					linearParams.height = getScreenHeight(Event_list_nextActivity.this) / 3
							* (videoPathList.size() / 3);// 控件的高强制设置
				} else {
					linearParams.height = getScreenHeight(Event_list_nextActivity.this) / 3
							+ getScreenHeight(Event_list_nextActivity.this) / 3
							* (videoPathList.size() / 3);// 控件的高强制设置
				}
				communitnext_video.setLayoutParams(linearParams);
				communitnext_video.setAdapter(adaptervideo);
				adaptervideo.notifyDataSetChanged();
				break;
			}
		}
	};
	
	init();
}
public void init(){
	// The image and video extras are read as bracketed comma-separated lists of paths.
	final Bundle extras=getIntent().getExtras();
	communitynext_time =(TextView) findViewById(R.id.communitynext_time);
	communitynext_time.setText(extras.getString("community_time"));
	communitnext_image=(GridView) findViewById(R.id.communitnext_image);
	communitnext_image.setSelector(new ColorDrawable(Color.TRANSPARENT));
	communitnext_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the raw image string and the clicked index to MyViewPager1 as the extras
			// police_iamge and size.
			if(extras.getString("community_image")!=null){
			String images=extras.getString("community_image");
				Intent intent = new Intent(Event_list_nextActivity.this,MyViewPager1.class);   
				intent.putExtra("police_iamge", images);
				intent.putExtra("size", position);
			   startActivity(intent);
		   }
		}
	});
	communitnext_video=(GridView) findViewById(R.id.communitnext_video);
	communitnext_video.setSelector(new ColorDrawable(Color.TRANSPARENT));
	Thread th = new Thread(new Runnable() {

		public void run() {
			getvideo();// 在这里实现生成缩略图
		}
	});
	//多张图片
	if (extras.getString("community_image") != null) {
		hasImages=true;
	// Stripping the brackets and splitting on commas turns "[a,b,c]" into three paths.
	String[] temp = extras
			.getString("community_image").replace("[", "")
			.replace("]", "").split(",");
	ArrayList<String> imagePathList = new ArrayList<String>();
	for (int i = 0; i < temp.length; i++) {
		imagePathList.add(temp[i]);
	}
	PhotoWallAdapterurl adapter = new PhotoWallAdapterurl(Event_list_nextActivity.this, imagePathList, getFinalBitmap());
	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) communitnext_image
			.getLayoutParams(); // 取控件当前的布局参数
	// Same row rule as the video grid: with 7 images and a 1920-pixel screen height, the grid is
	// 640 + 640 * 2 = 1920 pixels tall.
	if (imagePathList.size() <= 3) {
		linearParams.height = getScreenHeight(Event_list_nextActivity.this) / 3;// 控件的高强制设置
	} else if (imagePathList.size() % 3 == 0) {
		linearParams.height = getScreenHeight(Event_list_nextActivity.this) / 3
				* (imagePathList.size() / 3);// 控件的高强制设置
	} else {
		linearParams.height = getScreenHeight(Event_list_nextActivity.this) / 3
				+ getScreenHeight(Event_list_nextActivity.this) / 3
				* (imagePathList.size() / 3);// 控件的高强制设置
	}
	communitnext_image.setLayoutParams(linearParams);
	communitnext_image.setAdapter(adapter);
	adapter.notifyDataSetChanged();
	}else{
		hasImages=false;
	}
	// Started only after hasImages is settled, since getvideo uses it to decide whether to hide
	// shitufeige1.
	th.start();
	communitynext_context=(TextView) findViewById(R.id.communitynext_context);
	communitynext_context.setText(extras.getString("mian_content"));
}
public void getvideo() {
	Bundle extras=getIntent().getExtras();
	// Runs on the worker thread, so view changes go through runOnUiThread and the grid is attached
	// through the what=1 message.
	if (extras.getString("community_video") != null) {
		runOnUiThread(new Runnable() {

			public void run() {
				findViewById(R.id.shitufeige1).setVisibility(View.VISIBLE);
			}
		});
		// 视频文件,要换算一下
		String[] temp = extras.getString("community_video")
				.replace("[", "").replace("]", "").split(",");
		videoPathList = new ArrayList<String>();
		for (int i = 0; i < temp.length; i++) {
			videoPathList.add(temp[i]);
		}
		videoimageList = new ArrayList<Bitmap>();
		System.out.println("走起");
		for (int s = 0; s < videoPathList.size(); s++) {
			// Paths are relative to the server base, and thumbnails are requested at a third of
			// getScreenHeight on each side.
			Bitmap bm = createVideoThumbnail(Interface.WHCOP_IMAGE_URL
					+ videoPathList.get(s),
					getScreenHeight(Event_list_nextActivity.this) / 3,
					getScreenHeight(Event_list_nextActivity.this) / 3);
			videoimageList.add(bm);
		}
		System.out.println("走过" + videoimageList);
		Message message = new Message();
		message.what = 1;
		handle.sendMessage(message);
	} else {
		// shitufeige1 is hidden only when there are neither videos nor images.
		if(!hasImages){
		runOnUiThread(new Runnable() {

			public void run() {
				findViewById(R.id.shitufeige1).setVisibility(View.GONE);
			}
		});
		}
	}
}
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
@SuppressLint("NewApi")
private Bitmap createVideoThumbnail(String url, int width, int height) {
	Bitmap bitmap = null;
	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
	try {
		// From API 14 the header-map overload is used for the remote URL; older devices use the
		// plain string overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			retriever.setDataSource(url, new HashMap<String, String>());
		} else {
			retriever.setDataSource(url);
		}
		// getFrameAtTime with no time argument picks a representative frame; any exception leaves
		// bitmap null, which the caller stores unchanged.
		bitmap = retriever.getFrameAtTime();
	} catch (IllegalArgumentException ex) {
		// Assume this is a corrupt video file
	} catch (RuntimeException ex) {
		// Assume this is a corrupt video file.
	} finally {
		// Release runs whether or not a frame was read, and its own exceptions are swallowed so
		// that the method still returns.
		try {
			retriever.release();
		} catch (RuntimeException | java.io.IOException ex) {
			// Ignore failures while cleaning up.
		}
	}
	// kind is fixed at MICRO_KIND, so any retrieved frame is center-cropped to width by height,
	// and OPTIONS_RECYCLE_INPUT frees the full-size frame.
	if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	return bitmap;
}

}

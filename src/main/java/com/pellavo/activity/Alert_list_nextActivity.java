/*
 * Shows one alert record passed in the launching Intent's extras: text fields, a grid of image
 * thumbnails, a grid of video thumbnails and a voice clip played from a URL. init reads the extras
 * on the UI thread, fills and sizes the image grid, sets hasImages, and only then starts a worker
 * thread running getvideo. getvideo builds a frame for each video with createVideoThumbnail and
 * posts message 1 to handle, whose UI-thread code sizes and fills the video grid. A tap on the
 * play button runs playUrl, which replaces mediaPlayer and prepares it asynchronously; onPrepared
 * starts it, and onCompletion and onError release it.
 */
package com.pellavo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.cop.images.MyViewPager1;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.adapter.PhotoWallAdapterurl;
import com.pellavo.adapter.videoWallAdapterurl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is itself the listener for clicks and for every MediaPlayer event, so each callback
 * below acts on the player that raised it.
 */
public class Alert_list_nextActivity extends BaseActivity implements
		OnClickListener, OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnErrorListener {
	TextView police_list_next_time, police_list_next_bjresult,
			police_list_next_name, police_list_next_telephone,
			police_list_next_map, police_list_next_context;
	ImageView police_list_next_image;
	GridView police_list_next_gridview;
	GridView police_list_next_gridview_video;
	/**
	 * Stays null when the Intent has no "police_Voice" extra; onClick then shows a toast instead
	 * of playing.
	 */
	String voiceUrl = null;
	ImageView police_lise_next_play;
	/** The voice player of the last tap; released on the next tap, at the end, on a failure and at destroy. */
	MediaPlayer mediaPlayer;

	TextView top_text;
	ImageView top_image;  

	/**
	 * Both lists are filled by getvideo on the worker thread, in the same order, so index i of
	 * each belongs to the same video; the handler reads them only after message 1.
	 */
	ArrayList<String> videoPathList;
	ArrayList<Bitmap> videoimageList;
	protected Handler handle = null;
	boolean hasImages = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_list_next);
		DemoApplication.getInstance().addActivity(this);
		top_image = (ImageView) findViewById(R.id.top_image);
		top_text = (TextView) findViewById(R.id.top_text);
		top_text.setText("报警详情");
		top_image.setBackgroundResource(R.drawable.ruturn);
		top_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Built on the UI thread, so handleMessage runs there and may touch views; only what == 1
		// is handled.
		handle = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					videoWallAdapterurl adaptervideo = new videoWallAdapterurl(
							Alert_list_nextActivity.this, videoPathList,
							videoimageList);
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) police_list_next_gridview_video
							.getLayoutParams(); // 取控件当前的布局参数
					// The grid gets one row, a third of getScreenHeight tall, per three items, rounded
					// up. With 7 items, 7 % 3 = 1, so the height is h/3 + h/3 * 2, three rows. h/3
					// is truncated before multiplying, so h = 1000 with 6 items gives 333 * 2 =
					// 666.
					if (videoPathList.size() <= 3) {
						linearParams.height = getScreenHeight(Alert_list_nextActivity.this) / 3;// 控件高度
					} else if (videoPathList.size() % 3 == 0) {
						linearParams.height = getScreenHeight(Alert_list_nextActivity.this)
								/ 3
								* (videoPathList.size() / 3);// 控件高度
					} else {
						linearParams.height = getScreenHeight(Alert_list_nextActivity.this)
								/ 3
								+ getScreenHeight(Alert_list_nextActivity.this)
								/ 3
								* (videoPathList.size() / 3);// 控件高度
					}
					police_list_next_gridview_video
							.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
					police_list_next_gridview_video.setAdapter(adaptervideo);
					adaptervideo.notifyDataSetChanged();
					break;
				}
			};
		};

		// init must come after the handler exists, because the thread it starts ends by sending a
		// message to handle.
		init();
	}

	public void init() {
		// getString returns null for an absent key, which is how each optional section below is
		// detected.
		final Bundle extras = getIntent().getExtras();
		police_list_next_time = (TextView) findViewById(R.id.police_list_next_time);
		police_list_next_bjresult = (TextView) findViewById(R.id.police_list_next_bjresult);
		police_list_next_name = (TextView) findViewById(R.id.police_list_next_name);
		police_list_next_telephone = (TextView) findViewById(R.id.police_list_next_telephone);
		police_list_next_map = (TextView) findViewById(R.id.police_list_next_map);
		police_list_next_context = (TextView) findViewById(R.id.police_list_next_context);
		police_list_next_gridview = (GridView) findViewById(R.id.police_list_next_gridview);
		police_list_next_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		police_list_next_gridview
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The viewer gets the whole bracketed image string and the tapped
						// position, not a single path.
						if (extras.getString("police_iamge") != null) {
							String images = extras
									.getString("police_iamge");
							Intent intent = new Intent(
									Alert_list_nextActivity.this,
									MyViewPager1.class);
							intent.putExtra("police_iamge", images);
							intent.putExtra("size", position);
							startActivity(intent);
						}
					}
				});
		police_list_next_gridview_video = (GridView) findViewById(R.id.police_list_next_gridview_video);
		police_list_next_gridview_video.setSelector(new ColorDrawable(Color.TRANSPARENT));
		police_list_next_image = (ImageView) findViewById(R.id.police_list_next_image);
		police_list_next_image.setOnClickListener(this);
		police_lise_next_play = (ImageView) findViewById(R.id.police_lise_next_play);
		police_lise_next_play.setOnClickListener(this);
		if (extras.getString("police_Voice") != null) {
			// The extra holds a path that is appended to a fixed server base to form the stream
			// URL.
			voiceUrl = "http://203.0.113.42:4765/whcop"
					+ extras.getString("police_Voice");
		}

		police_list_next_time.setText(extras.getString("police_time"));
		police_list_next_name.setText(extras.getString("police_name"));
		police_list_next_context.setText(extras.getString("police_content"));
		police_list_next_map.setText(extras.getString("police_Address"));
		police_list_next_bjresult.setText(extras.getString("bjresult"));

		// Created here but started at the end of init, so hasImages is already set when getvideo
		// reads it.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				getvideo();
			}
		});
		if (extras.getString("police_iamge") != null) {
			hasImages = true;
			getFinalBitmap();
			// Strips the brackets and splits on commas: "[a,b]" gives "a" and "b"; "[]" gives one
			// empty string, so the list has size 1.
			String temp[] = extras.getString("police_iamge").replace("[", "")
					.replace("]", "").split(",");
			ArrayList<String> imagePathList = new ArrayList<String>();
			for (int i = 0; i < temp.length; i++) {
				imagePathList.add(temp[i]);
			}
			System.out.println("数据" + imagePathList);
			PhotoWallAdapterurl adapter = new PhotoWallAdapterurl(this,
					imagePathList, getFinalBitmap());

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) police_list_next_gridview
					.getLayoutParams(); // 取控件当前的布局参数
			// Same rows-of-three height rule as the video grid: with 4 images, 4 % 3 = 1, giving
			// two rows of getScreenHeight / 3.
			if (imagePathList.size() <= 3) {
				linearParams.height = getScreenHeight(this) / 3;// 控件高度
			} else if (imagePathList.size() % 3 == 0) {
				linearParams.height = getScreenHeight(this) / 3
						* (imagePathList.size() / 3);// 控件高度
			} else {
				linearParams.height = getScreenHeight(Alert_list_nextActivity.this)
						/ 3
						+ getScreenHeight(Alert_list_nextActivity.this)
						/ 3
						* (imagePathList.size() / 3);// 控件高度
			}
			police_list_next_gridview.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
			police_list_next_gridview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			hasImages = false;
		}
		th.start();
	}

	@Override
	public void onClick(View v) {
		// Only the play button has a case; other views that share this listener fall through with
		// no action.
		switch (v.getId()) {
		case R.id.police_lise_next_play:
			if (voiceUrl != null) {
				playUrl(voiceUrl);
			} else {
				toast("没有音频文件", this);
			}
			break;
		}
	}

	public void playUrl(String url) {
		// Releasing the previous player first means a second tap starts the clip again from the
		// beginning instead of overlapping it.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// 设置播放的音频类型，这是STREAM_MUSIC 音乐回放即多媒体音量
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);// 设置监听播放的状态
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.reset();
			// 装载流媒体文件
			mediaPlayer.setDataSource(url);
			// prepareAsync returns at once; onPrepared starts playback when the stream is ready,
			// and a failure, here or later, reaches onError.
			mediaPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Every synchronous failure goes through onError, so it gets the same release and
			// failure toast as an asynchronous error.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called only after prepareAsync has finished, so the player is in the prepared state that
		// start requires.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Frees the player once the clip ends.
		mp.release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		mp.release();
		toast("语音播放失败", this);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Runs on the worker thread, so every view change goes through runOnUiThread or the handler.
	 */
	public void getvideo() {
		Bundle extras = getIntent().getExtras();
		if (extras.getString("police_video") != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Makes the media section visible as soon as videos are known to exist, before
					// the slow thumbnail fetches.
					findViewById(R.id.shitufeige).setVisibility(View.VISIBLE);
				}
			});
			String temp[] = extras.getString("police_video").replace("[", "")
					.replace("]", "").split(",");
			videoPathList = new ArrayList<String>();
			for (int i = 0; i < temp.length; i++) {
				videoPathList.add(temp[i]);
			}
			videoimageList = new ArrayList<Bitmap>();
			System.out.println("走起");
			for (int s = 0; s < videoPathList.size(); s++) {
				System.out
						.println("图片数据" + videoPathList.get(s));
				// Each call opens the remote video, so thumbnails are fetched one after another,
				// each a square a third of the screen height tall; a failed fetch yields null,
				// which is still added so indices stay aligned.
				Bitmap bm = createVideoThumbnail(
						"http://203.0.113.42:4765/whcop"
								+ videoPathList.get(s), getScreenHeight(this) / 3,
						getScreenHeight(this) / 3);
				videoimageList.add(bm);
			}
			System.out.println("走过" + videoimageList);

			// Hands the filled lists to the UI thread; what = 1 is the only case the handler acts
			// on.
			Message message = new Message();
			message.what = 1;
			handle.sendMessage(message);
		} else {
			// Hides the section only when there are neither videos nor images; with images but no
			// videos its visibility is left unchanged.
			if (!hasImages) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.shitufeige).setVisibility(View.GONE);
					}
				});
			}
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On ICE_CREAM_SANDWICH and later the overload taking a header map is used, here
				// with no headers.
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// With no time given, the retriever picks a representative frame; it can return null.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				// The retriever is released whether or not a frame was read, and a failure on
				// release is ignored.
				retriever.release();
			} catch (RuntimeException | IOException ex) {
			}
		}
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			// Scales and centre-crops the frame; OPTIONS_RECYCLE_INPUT recycles the full-size
			// frame so only the small thumbnail stays in memory.
			bitmap = ThumbnailUtils
					.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

}

/*
 * Shows the details of one pushed alert. It downloads an alert list, picks the entry whose uid
 * equals uuidput, and fills text fields, a photo grid, a video grid and a voice player from that
 * entry. onCreate shows a progress dialog, builds a main-thread Handler, binds views in init and
 * starts the request in getData. findPushedAlert then posts message 2 for the text and photos, and
 * starts a thread that builds video thumbnails before posting message 1. The fields list and index
 * pick the alert for both messages and for the photo click handler, so they are set before any
 * message is sent. Leaving through the top-bar button or the back key opens Alert_list_Activity
 * and finishes this screen.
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
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wh.cop.app.vlc.Dialog_s;
import com.wh.cop.images.MyViewPager1;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.adapter.PhotoWallAdapterurl;
import com.pellavo.adapter.videoWallAdapterurl;
import com.pellavo.model.JsonResult;
import com.pellavo.model.Police;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The activity is itself the MediaPlayer listener for buffering, completion, preparation and
 * errors, so playUrl registers this for each of them.
 */
public class Alert_puttActivity extends BaseActivity implements OnClickListener,
		OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnErrorListener {
	ImageView top_image;
	TextView top_text;
	TextView police_list_next_time;
	TextView police_list_next_name;
	TextView police_list_next_telephone;
	TextView police_list_next_map;
	TextView police_list_next_context;
	GridView police_list_next_gridview;
	GridView police_list_next_gridview_video;
	ImageView police_list_next_image;
	TextView police_list_next_bjresult;
	/**
	 * Rebuilt each time message 1 finds videos, over the current videoPathList and videoimageList.
	 */
	videoWallAdapterurl adaptervideo;
	/**
	 * Alerts parsed from the last response; index points into it once findPushedAlert finds a
	 * match.
	 */
	List<Police> list;
	/**
	 * 播放语音
	 */
	ImageView police_lise_next_play;
	// 语音文件路径
	String voiceUrl = null;
	/**
	 * Player for the current voice clip; playUrl swaps in a new one on each tap and onDestroy
	 * releases it.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Built in onCreate before getData runs, so the network callback and the thumbnail thread
	 * always have a handler to post to.
	 */
	protected Handler handle = null;
	/**
	 * 判断图片是否为空
	 */
	boolean hasImages = true;
	/**
	 * 在list中的位置
	 */
	int index = 0;
	/**
	 * Rewritten on every loop pass in findPushedAlert, so after the loop only the final pass
	 * decides whether the user is sent back.
	 */
	boolean notFound = true;
	/**
	 * 图片显示
	 */
	ArrayList<String> videoPathList;
	/**
	 * One thumbnail per entry of videoPathList, in the same order. Entries may be null when a
	 * frame can't be read. The background thread fills it before it posts message 1.
	 */
	ArrayList<Bitmap> videoimageList;
	/**
	 * Section holding the media grids; message 1 shows it when there are videos and hides it when
	 * there are neither videos nor images.
	 */
	View shitufeige;

	@Override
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
				intent(Alert_puttActivity.this, Alert_list_Activity.class);
				finish();
			}
		});
		// The dialog stays up until getData fails or findPushedAlert finishes parsing.
		Dialog_s.Process(Alert_puttActivity.this);
		// Runs on the main thread. Message 2 fills the text and photo grid, message 1 the video
		// grid once the background thread has built thumbnails, or hides the empty media section.
		// Both read list.get(index), so index must be set before either is sent.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A null video string means the alert has no videos.
					if (list.get(index).getVideoUrlStr() != null) {
						shitufeige.setVisibility(View.VISIBLE);
						adaptervideo = new videoWallAdapterurl(
								Alert_puttActivity.this, videoPathList,
								videoimageList);
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) police_list_next_gridview_video
								.getLayoutParams();
						// One row per three items, each row a third of getScreenHeight(). With h = 900:
						// 3 items give 300, 6 give 300 * 2 = 600, and 7 give 300 + 300 * 2 = 900,
						// because the partial row counts as a row.
						if (videoPathList.size() <= 3) {
							linearParams.height = getScreenHeight(Alert_puttActivity.this) / 3;
						} else {
							if (videoPathList.size() % 3 == 0) {
								linearParams.height = getScreenHeight(Alert_puttActivity.this) / 3
										* (videoPathList.size() / 3);
							} else {
								linearParams.height = getScreenHeight(Alert_puttActivity.this)
										/ 3
										+ getScreenHeight(Alert_puttActivity.this)
										/ 3 * (videoPathList.size() / 3);
							}
						}
						police_list_next_gridview_video
								.setLayoutParams(linearParams);
						police_list_next_gridview_video
								.setAdapter(adaptervideo);
						adaptervideo.notifyDataSetChanged();
					} else {
						// hasImages is false only when message 2 found no image URLs. Message 2 is
						// queued before the thumbnail thread starts, so it has already set hasImages by
						// the time this runs.
						if (!hasImages) {
							shitufeige.setVisibility(View.GONE);
						}
					}
					System.out.println("加载完成");
					break;
				case 2:
					// The stored voice path is relative and is prefixed with the media base URL.
					// It stays null when the alert has no voice, and onClick then shows a toast.
					if (list.get(index).getVoiceURL() != null) {
						// 语音路径
						voiceUrl = Interface.WHCOP_IMAGE_URL
								+ list.get(index).getVoiceURL();
					}
					police_list_next_time.setText(list.get(index).getUpdateDT());
					police_list_next_name.setText(list.get(index)
							.getPhoneNumber());
					police_list_next_context
							.setText(list.get(index).getContent());
					police_list_next_map.setText(list.get(index).getAddress());
					police_list_next_bjresult.setText(list.get(index)
							.getBjresult());
					// 获取图片
					if (list.get(index).getImageUrlStr() != null) {
						hasImages = true;
						getFinalBitmap();
						// 生成动态数组，并且转载数据
						String temp[] = list.get(index).getImageUrlStr()
								.replace("[", "").replace("]", "").split(",");
						ArrayList<String> imagePathList = new ArrayList<String>();
						for (int i = 0; i < temp.length; i++) {
							imagePathList.add(temp[i]);
						}
						PhotoWallAdapterurl adapter = new PhotoWallAdapterurl(
								Alert_puttActivity.this, imagePathList, getFinalBitmap());
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) police_list_next_gridview
								.getLayoutParams();
						// Same row-height rule as the video grid: one third of the screen height
						// per started row of three.
						if (imagePathList.size() <= 3) {
							linearParams.height = getScreenHeight(Alert_puttActivity.this) / 3;
						} else {
							if (imagePathList.size() % 3 == 0) {
								linearParams.height = getScreenHeight(Alert_puttActivity.this) / 3
										* (imagePathList.size() / 3);
							} else {
								linearParams.height = getScreenHeight(Alert_puttActivity.this)
										/ 3
										+ getScreenHeight(Alert_puttActivity.this)
										/ 3 * (imagePathList.size() / 3);
							}
						}
						police_list_next_gridview.setLayoutParams(linearParams);
						police_list_next_gridview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// Lets message 1 hide the media section when the alert also has no videos.
						hasImages = false;
					}
					break;
				default:
					break;
				}
			}
		};
		init();
		getData();
	}

	public void getData() {
		// Only the alerts in this single response are searched for the pushed uid. A match outside
		// them sends the user back to the list.
		String url = Interface.WHCOP_ALERT_LIST + "0?size=10";
		finalHttp = getFinalHttp(Alert_puttActivity.this);
		finalHttp.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if (t.toString() != null) {
					// The status code is read from the raw JSON before the full body is mapped
					// with Gson.
					String status = HttpJson.parseStatusCode(t.toString());
					// A status code of "0" means success. Any other code reports error 6, and a
					// transport failure reports error 5; both close the loading dialog.
					if ("0".equals(status)) {
						System.out.println("数据" + t.toString());
						findPushedAlert(t.toString());
					} else {
						error(6);
						Dialog_s.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				error(5);
				Dialog_s.dismiss();
			}
		});
	}

	/**
	 * Finds the alert whose uid equals uuidput and records its position in index. If nothing matches,
	 * or the list is empty, notFound stays true and the activity returns to the alert list. Either way
	 * the progress dialog from onCreate is dismissed here.
	 */
	public void findPushedAlert(String json) {
		Gson gson = new Gson();
		JsonResult<List<Police>> result = gson.fromJson(json,
				new TypeToken<JsonResult<List<Police>>>() {
				}.getType());
		// Replaces any earlier list; the handler and the click listener read this field.
		list = result.getData();
		for (int i = 0; i < list.size(); i++) {
			System.out.println("获取到的" + list.get(i).getUid());
			System.out.println("推送的" + uuidput);
			// The first match wins. index is written before message 2 is sent and before the
			// thread starts, and both read it.
			if (list.get(i).getUid().equals(uuidput)) {
				index = i;
				Message message = new Message();
				message.what = 2;
				handle.sendMessage(message);
				// Thumbnails are built off the main thread because MediaMetadataRetriever opens
				// each remote video, which can block for a long time.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (list.get(index).getVideoUrlStr() != null) {
							// 用逗号分割获取到的字符串
							String temp[] = list.get(index).getVideoUrlStr()
									.replace("[", "").replace("]", "").split(",");
							videoPathList = new ArrayList<String>();
							for (int j = 0; j < temp.length; j++) {
								videoPathList.add(temp[j]);
							}
							videoimageList = new ArrayList<Bitmap>();
							for (int s = 0; s < videoPathList.size(); s++) {
								// Each thumbnail is a square whose side is a third of the screen
								// height, the same as one grid row; with a height of 900 each is
								// 300 by 300. Null results are still added so the two lists stay
								// aligned by position.
								Bitmap bmp = createVideoThumbnail(
										Interface.WHCOP_IMAGE_URL
												+ videoPathList.get(s),
										getScreenHeight(Alert_puttActivity.this) / 3,
										getScreenHeight(Alert_puttActivity.this) / 3);
								videoimageList.add(bmp);
							}
							Message message = new Message();
							message.what = 1;
							handle.sendMessage(message);
						} else {
							// Message 1 also hides the empty media section when there are no images.
							handle.sendEmptyMessage(1);
						}
					}
				}).start();
				// The break keeps notFound false for the match. Without it, later non-matching entries
				// would set it back to true.
				notFound = false;
				break;
			} else {
				notFound = true;
			}
		}
		if (notFound) {
			System.out.println("没有这条消息");
			intent(Alert_puttActivity.this, Alert_list_Activity.class);
			finish();
			Dialog_s.dismiss();
		} else {
			System.out.println("有这条消息");
			// The dialog closes as soon as the match is found, while thumbnails may still be
			// loading; the video grid appears later through message 1.
			Dialog_s.dismiss();
		}
	}

	public void init() {
		shitufeige = findViewById(R.id.shitufeige);
		police_list_next_time = (TextView) findViewById(R.id.police_list_next_time);
		police_list_next_bjresult = (TextView) findViewById(R.id.police_list_next_bjresult);
		police_list_next_name = (TextView) findViewById(R.id.police_list_next_name);
		police_list_next_telephone = (TextView) findViewById(R.id.police_list_next_telephone);
		police_list_next_map = (TextView) findViewById(R.id.police_list_next_map);
		police_list_next_context = (TextView) findViewById(R.id.police_list_next_context);
		police_list_next_gridview = (GridView) findViewById(R.id.police_list_next_gridview);
		police_list_next_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 让gridview点击时不变颜色
		police_list_next_gridview
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Passes the whole bracketed URL string, unsplit, plus the tapped
						// position, so the viewer can open at that image.
						String images = null;
						if (list.get(index).getImageUrlStr() != null) {
							images = list.get(index).getImageUrlStr();
							Intent intent = new Intent(
									Alert_puttActivity.this,
									MyViewPager1.class);
							intent.putExtra("police_iamge", images);
							intent.putExtra("size", position);
							startActivity(intent);
						}
					}
				});
		police_list_next_gridview_video = (GridView) findViewById(R.id.police_list_next_gridview_video);
		police_list_next_gridview_video.setSelector(new ColorDrawable(
				Color.TRANSPARENT));// 让gridview点击时不变颜色
		police_list_next_image = (ImageView) findViewById(R.id.police_list_next_image);
		police_list_next_image.setOnClickListener(Alert_puttActivity.this);
		police_lise_next_play = (ImageView) findViewById(R.id.police_lise_next_play);
		police_lise_next_play.setOnClickListener(Alert_puttActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.police_lise_next_play:
			// voiceUrl is set only by message 2, so a tap before the data arrives also gets the
			// no-audio toast.
			if (voiceUrl != null) {
				playUrl(voiceUrl);
			} else {
				toast("没有音频文件", Alert_puttActivity.this);
			}
			break;
		default:
			break;
		}
	}

	public void playUrl(String url) {
		// A new player is created on every tap, after releasing the last one. prepareAsync()
		// returns at once and onPrepared starts playback when the stream is ready; a failure,
		// here or later, reaches onError.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// Every listener is set before setDataSource and prepareAsync, so no callback is missed.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			// Puts the new player in the Idle state that setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();// 缓冲
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Failures that happen before preparing go through the same onError path, so the
			// player is released and the failure toast is shown.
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
		// Called once prepareAsync finishes buffering; playback starts only here.
		mp.start();// 播放方法
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Frees the player when the clip ends; the next tap builds a new one.
		mp.release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.release();
		toast("语音播放失败", Alert_puttActivity.this);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion as well.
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
	 * Grabs one frame from a remote video and scales it to width by height. Returns null when the
	 * source can't be opened or has no frame.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// From API 14 the overload with a header map is used for network URLs; the empty
				// map adds no request headers.
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// With no time given, the retriever picks a representative frame on its own.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// Runs in finally so the retriever is freed even when reading the frame failed.
				retriever.release();
			} catch (RuntimeException | IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
		// kind is always MICRO_KIND here, so only the null check decides. OPTIONS_RECYCLE_INPUT
		// frees the full-size frame once it is cropped and scaled.
		if (kind == Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first event of a press; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			intent(Alert_puttActivity.this, Alert_list_Activity.class);
			finish();
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

}

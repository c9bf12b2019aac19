/*
 * Shows a form for reporting an incident and sends it to the server. The user enters a phone
 * number, an address, a text and optional media: up to eight images, one video and one voice
 * recording. These are posted as a single multipart request. The address comes either from a
 * single tap, which starts locating through a hidden MapView that uses this activity as its AMap
 * location source, or from a double tap that opens a map picker. Both routes meet in the
 * DemoApplication singleton, which submit reads coordinates from. Picked media arrive as path
 * lists in onNewIntent and are kept in pairs of parallel lists, one backing the grid adapters and
 * one used for upload. Click handlers and callbacks route most UI changes as numbered messages to
 * the handler.
 */
package com.pellavo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nickming.view.AudioRecordButton;
import com.nickming.view.MediaManager;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.adapter.Photoimageadapter;
import com.pellavo.adapter.videoimageadapter;
import com.pellavo.map.MultyLocationActivity;
import com.pellavo.model.Alert;
import com.pellavo.util.CircleProgressBar;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;
import com.pellavo.util.MyLog;
import com.pellavo.util.UUID;
import com.pellavo.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, grid-item, radio-group, location-source and AMap location listener. The
 * map therefore calls activate and deactivate on it, and location fixes land in onLocationChanged.
 */
public class NewAlertActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LocationSource, AMapLocationListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Null until initMap runs after the first delayed single tap.
     */
    private AMap aMap;
    private MapView mapView;
    ImageView top_image;
    TextView top_text;
    Button selectImgBtn;
    GridView mainGV;
    /**
     * Backs the image grid. Imagepaths holds the same paths in the same order for upload, and both
     * lists are added to and removed from at the same index so their positions stay aligned.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();
    private ArrayList<String> Imagepaths = new ArrayList<String>();

    /**
     * Video counterparts of the two image lists, kept aligned the same way. onNewIntent accepts at
     * most one entry.
     */
    private ArrayList<String> videoPathList = new ArrayList<String>();
    private ArrayList<String> videopaths = new ArrayList<String>();
    GridView video_alertgridView;
    TextView call_the_police_map;
    EditText gotopolice_telephone, gotopolice_content;
    Button call_the_police_video;
    Button gotopoliceOK;
    AudioRecordButton recordButton;
    TextView gotopoliceplay, uploutimage, uploutview;
    LinearLayout map;
    Photoimageadapter adapter;
    videoimageadapter videoadapter;

    public Activity mContext;

    /**
     * Path of the last finished recording, null until one is made. submit attaches it as the
     * voiceURL part, and the play control passes it to MediaManager.
     */
    String voicePath = null;
    List<String> paths;
    String filepaths = null;
    String Videofilepaths = null;
    LinearLayout llBottomContainer;
    LinearLayout llBottomContainervoiew;
    CircleProgressBar progressBar;

    /**
     * Cleared in submit when a video is judged too large or a file is missing, which skips the
     * request.
     */
    boolean canSend = true;
    /**
     * True while no tap is pending in choseState, and false during the 350 ms window after a first
     * tap.
     */
    boolean counttype = true;

    List<String> videopath;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_the_police);
        mapView = (MapView) findViewById(R.id.mapm);
        // The map stays hidden and only hosts the location source, yet its lifecycle is still
        // forwarded in onCreate, onPause, onResume, onDestroy and onSaveInstanceState.
        mapView.setVisibility(View.GONE);
        mapView.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(NewAlertActivity.this);
        // An address left in the application object from an earlier use is cleared together with
        // its coordinates and video path, so the form starts empty. When the address is already
        // null, the other values are left untouched.
        if (DemoApplication.getInstance().getAddress() != null) {
            DemoApplication.getInstance().setAddress(null);
            DemoApplication.getInstance().setLatitude(null);
            DemoApplication.getInstance().setLongitude(null);
            DemoApplication.getInstance().setpathvideo(null);
        }
        init();
    }

    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the map picker, shows whatever address the
        // application object now holds, which may be null.
        call_the_police_map.setText(DemoApplication.getInstance().getAddress());
    }

    private void init() {
        mainGV = (GridView) findViewById(R.id.main_gridView);
        mainGV.setOnItemClickListener(this);

        video_alertgridView = (GridView) findViewById(R.id.video_alertgridView);
        // Tapping a video tile removes it from both video lists at that position and resizes the
        // grid through message 5.
        video_alertgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                videoPathList.remove(position);
                videopaths.remove(position);
                Message message = new Message();
                message.what = 5;
                handler.sendMessage(message);
            }
        });
        top_image = (ImageView) findViewById(R.id.top_image);
        top_text = (TextView) findViewById(R.id.top_text);
        top_text.setText("报警");
        selectImgBtn = (Button) findViewById(R.id.main_select_image);
        selectImgBtn.setOnClickListener(this);
        top_image.setBackgroundResource(R.drawable.ruturn);
        top_image.setOnClickListener(this);
        map = (LinearLayout) findViewById(R.id.map);
        map.setOnClickListener(this);
        gotopolice_telephone = (EditText) findViewById(R.id.gotopolice_telephone);
        gotopolice_telephone.setText(DemoApplication.getInstance().getAccount());
        call_the_police_map = (TextView) findViewById(R.id.call_the_police_map);
        gotopolice_content = (EditText) findViewById(R.id.gotopolice_content);

        call_the_police_video = (Button) findViewById(R.id.call_the_police_video);
        call_the_police_video.setOnClickListener(this);
        gotopoliceOK = (Button) findViewById(R.id.gotopoliceOK);
        gotopoliceOK.setOnClickListener(this);

        recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
        // The recorder callback keeps the file path and sends message 1, which hides the record
        // button and shows the play control.
        recordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                voicePath = filePath;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });

        gotopoliceplay = (TextView) findViewById(R.id.gotopoliceplay);
        gotopoliceplay.setOnClickListener(this);
        uploutimage = (TextView) findViewById(R.id.uploutimage);
        uploutimage.setOnClickListener(this);
        llBottomContainer = (LinearLayout) findViewById(R.id.llBottomContainer);

        uploutview = (TextView) findViewById(R.id.uploutview);
        uploutview.setOnClickListener(this);
        llBottomContainervoiew = (LinearLayout) findViewById(R.id.llBottomContainervoiew);
    }

    public void submit() {

        // Checks run in order and stop at the first failure: empty phone, phone rejected by
        // isMobileNum, empty address text, then empty content. The request is built only when all
        // of them pass.
        if (gotopolice_telephone.getText().toString().length() == 0) {
            toast("请填写手机号！", NewAlertActivity.this);
        } else if (!isMobileNum(gotopolice_telephone.getText().toString())) {
            error(7);
        } else if (call_the_police_map.getText().toString().length() == 0) {
            toast("请获取地址！", NewAlertActivity.this);
        } else if (gotopolice_content.getText().toString().length() == 0) {
            toast("请填写内容！", NewAlertActivity.this);
        } else {

            String url = Interface.WHCOP_ALERT_CALL;
            Alert alert = new Alert();
            alert.setUid(UUID.create());
            alert.setAccountId(DemoApplication.getInstance().getAccountid());
            alert.setPhoneNumber(gotopolice_telephone.getText().toString());
            alert.setAddress(call_the_police_map.getText().toString());
            // Coordinates are read from the application object, where onLocationChanged or another
            // screen stored them, and not from the address text shown.
            alert.setLongitude(DemoApplication.getInstance().getLongitude());
            alert.setLatitude(DemoApplication.getInstance().getLatitude());
            alert.setContent(gotopolice_content.getText().toString());
            RequestParams params = new RequestParams();
            File filepre = null;

            try {
                // Both joined name strings are reset on every submit so values from an earlier
                // attempt never carry into this one.
                filepaths = null;
                Videofilepaths = null;
                if (Imagepaths.size() != 0) {
                    // Image and video names go into the JSON as comma-joined file names, with each
                    // name listed twice by joinFileNames.
                    filepaths = joinFileNames(Imagepaths);
                }
                if (filepaths != null) {
                    alert.setImages(filepaths);
                }
                if (videopaths.size() != 0) {
                    Videofilepaths = joinFileNames(videopaths);

                }
                if (Videofilepaths != null) {
                    alert.setVideos(Videofilepaths);
                }
                if (voicePath != null) {
                    params.addBodyParameter("voiceURL", new File(voicePath));
                }

                // Each image is passed through getimage and saveBitmap. The returned file is added
                // as a part keyed by the image's file name, which is the last segment after '/'.
                if (Imagepaths != null) {
                    for (int i = 0; i < Imagepaths.size(); i++) {
                        String path = Imagepaths.get(i);

                        String[] pathParts = path.split("/");
                        String name = pathParts[pathParts.length - 1];
                        filepre = saveBitmap(name, getimage(Imagepaths.get(i)));
                        params.addBodyParameter(name, filepre);
                    }
                }
                if (videopaths != null) {
                    int fileLen = 0;
                    // canSend is reset here, before the size checks, so a rejection from a
                    // previous attempt does not block this one.
                    canSend = true;

                    for (int i = 0; i < videopaths.size(); i++) {
                        String path = videopaths.get(i);
                        File videoFile = new File(path);
                        FileInputStream stream = new FileInputStream(videoFile);
                        try {
                            // The byte count is taken from available() on a freshly opened stream,
                            // which is closed right away; only the number is kept.
                            fileLen = stream.available();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Integer division rounds down. A file of 22,000,000 bytes gives 21484 KB
                        // and then 20, which is not above 20 and passes. A file of 22,020,096
                        // bytes gives exactly 21 and is rejected. Every video is still checked, so
                        // each oversized file shows its own toast.
                        if ((fileLen / 1024 / 1024) > 20) {
                            toast("您有文件大于20M!请重新选择!", NewAlertActivity.this);
                            canSend = false;
                        } else {
                            String[] pathParts = path.split("/");
                            String name = pathParts[pathParts.length - 1];
                            params.addBodyParameter(name, new File(path));
                        }
                    }
                }


            } catch (FileNotFoundException e1) {
                // A missing file ends attachment gathering, shows a toast and blocks sending.
                // Parts added before the failure stay in params but are never posted.
                e1.printStackTrace();
                toast("您选择的文件已不存在!请重新选择!", NewAlertActivity.this);
                canSend = false;

            }
            // With no images, no video and no voice, the bundled ic_launcher.png from assets is
            // saved and attached. Its name is written twice into the images field, matching the
            // doubled form joinFileNames produces.
            if (videopaths.size() == 0 && Imagepaths.size() == 0 && voicePath == null) {
                String demo = "ic_launcher.png,ic_launcher.png";
                alert.setImages(demo);
                File demopath = saveMyBitmap("ic_launcher", getImageFromAssetsFile("ic_launcher.png"));
                params.addBodyParameter("ic_launcher.png", demopath);
            }
            Gson gson = new Gson();
            // The alert is serialized only after images and videos have been named into it, and it
            // travels as the json part next to the files.
            params.addBodyParameter("json", gson.toJson(alert, Alert.class));
            // When canSend is false nothing is posted, and the form stays as it is for the user to
            // change.
            if (canSend) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Only a parsed status code of 0 counts as success. In that case
                                // the progress bar is hidden through message 7 and the screen
                                // closes.
                                if ("0".equals(HttpJson.parseStatusCode(responseInfo.result.toString()))) {
                                    MyLog.i("提交报警成功", "报警文字内容：" + gotopolice_content.getText().toString() + ">>>报警使用账号："
                                            + gotopolice_telephone.getText().toString());
                                    Message message = new Message();
                                    message.what = 7;
                                    handler.sendMessage(message);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // On failure the screen stays open and the progress bar is hidden
                                // through message 7.
                                MyLog.i("提交报警失败", "报警文字内容：" + gotopolice_content.getText().toString() + ">>>报警使用账号："
                                        + gotopolice_telephone.getText().toString() + "###" + msg);
                                Message message = new Message();
                                message.what = 7;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                                // While uploading, the progress bar is found, shown and given a
                                // whole percentage; for example, 512 of 2048 bytes gives (512 /
                                // 2048) * 100 = 25. A loading call that is not an upload hides the
                                // bar through message 7.
                                if (isUploading) {
                                    progressBar = (CircleProgressBar) findViewById(R.id.circleProgressbar);
                                    progressBar.setVisibility(View.VISIBLE);

                                    progressBar.setProgressNotInUiThread((long) ((((double) current / total) * 100)));
                                } else {
                                    Message message = new Message();
                                    message.what = 7;
                                    handler.sendMessage(message);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Builds a comma-separated list in which each file name, the last segment after '/', appears
     * twice. The inner loop rebuilds names from empty on both passes, so only the second pass
     * counts. For ["/a/x.jpg", "/b/y.jpg"], the first path gives "x.jpg,x.jpg," and the last path,
     * which gets no trailing comma, gives "y.jpg,y.jpg", so the result is
     * "x.jpg,x.jpg,y.jpg,y.jpg". An empty list returns an empty string.
     */
    public String joinFileNames(ArrayList<String> pathList) {
        String names = "";
        String allNames = "";

        for (int i = 0; i < pathList.size(); i++) {
            for (int s = 0; s < 2; s++) {
                names = "";
                String[] pathParts = pathList.get(i).split("/");
                String name = pathParts[pathParts.length - 1];
                String previewName = pathParts[pathParts.length - 1];
                if (i == pathList.size() - 1) {
                    names = names + name + ",";
                    names = names + previewName;
                } else {
                    names = names + name + ",";
                    names = names + previewName + ",";
                }
            }
            allNames = allNames + names;
        }
        return allNames;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying code 100 are handled. A type extra of "video" selects the video
        // branch, and anything else, including a missing type, selects the image branch.
        if (intent.getIntExtra("code", -1) == 100) {
            if ("video".equals(intent.getStringExtra("type"))) {
                videopath = intent.getStringArrayListExtra("videopaths");
                boolean hasUpdatevideo = false;
                // Paths already present are skipped. Once the list holds one video, any further
                // new path shows a toast and ends the loop. The adapter is rebuilt only if
                // something was added.
                for (String path : videopath) {
                    if (videoPathList.contains(path)) {
                        continue;
                    }
                    if (videoPathList.size() == 1) {
                        Utility.showToast(this, "最多可添加1个视频。");
                        break;
                    }
                    videoPathList.add(path);
                    videopaths.add(path);
                    hasUpdatevideo = true;
                }
                if (hasUpdatevideo) {
                    videoup();
                    videoadapter.notifyDataSetChanged();
                }
            } else {
                paths = intent.getStringArrayListExtra("paths");
                boolean hasUpdate = false;
                for (String path : paths) {
                    if (imagePathList.contains(path)) {
                        continue;
                    }
                    // The size test comes before the add, so eight images are accepted. The first
                    // new path beyond that shows a toast and ends the loop, dropping the rest.
                    if (imagePathList.size() == 8) {
                        Utility.showToast(this, "最多可添加8张图片。");
                        break;
                    }
                    imagePathList.add(path);
                    Imagepaths.add(path);
                    hasUpdate = true;
                }
                if (hasUpdate) {
                    // imageup creates the adapter, so it must run before notifyDataSetChanged; the
                    // adapter field is null until the first images arrive.
                    imageup();
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void imageup() {
        // A new adapter over imagePathList is built on every call, and the grid height is
        // recomputed from the current count before the adapter is attached.
        mainGV.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new Photoimageadapter(NewAlertActivity.this, imagePathList);
        mainGV.setLayoutParams(gridViewheight());
        mainGV.setAdapter(adapter);
    }

    public void videoup() {
        video_alertgridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        videoadapter = new videoimageadapter(NewAlertActivity.this, videoPathList);
        video_alertgridView.setLayoutParams(gridViewheightvideo());
        video_alertgridView.setAdapter(videoadapter);
    }

    @Override
    public void onClick(View v) {
        // One message is created per click, but only the cases that need the handler send it.
        Message message = new Message();
        switch (v.getId()) {
            case R.id.map:
                choseState();
                break;
            // Playing sends message 0, which shows the record button again and hides the play
            // control, then plays voicePath with an empty completion listener.
            case R.id.gotopoliceplay:
                System.out.println("播放");
                message.what = 0;
                handler.sendMessage(message);
                MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                break;
            case R.id.uploutimage:
                message.what = 2;
                handler.sendMessage(message);
                break;
            case R.id.main_select_image:
                typeactivity = "Call_The_Police_Activity";
                intent(this, PhotoWallActivity.class);
                break;
            case R.id.uploutview:
                message.what = 3;
                handler.sendMessage(message);
                break;
            case R.id.call_the_police_video:
                typeactivity = "Call_The_Police_Activity";
                intent(this, VideoWallActivity.class);
                break;
            case R.id.gotopoliceOK:
                // Submitting needs a network connection. Without one, error(1) is shown and no
                // field is validated.
                if (getNetworkConnectionStatus(NewAlertActivity.this)) {
                    submit();
                } else {
                    error(1);
                }
                break;
            case R.id.top_image:
                finish();
                break;

            default:
                break;
        }
    }

    // A single tap starts locating after 350 ms; a second tap within that time opens the map picker instead.
    private void choseState() {
        // The first tap clears counttype and starts a thread that waits 350 ms. Then, on the UI
        // thread, it starts locating only if counttype is still false. A second tap inside that
        // window sets counttype back to true, so the waiting thread does nothing and the map
        // picker opens instead.
        if (counttype) {
            counttype = false;
            Thread th = new Thread() {
                public void run() {
                    try {
                        sleep(350);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!counttype) {
                                    counttype = true;
                                    initMap();
                                }
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            th.start();
        } else {
            counttype = true;
            System.out.println("双击");
            intent(this, MultyLocationActivity.class);

        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    recordButton.setVisibility(View.VISIBLE);
                    gotopoliceplay.setVisibility(View.GONE);
                    break;
                case 1:
                    recordButton.setVisibility(View.GONE);
                    gotopoliceplay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (llBottomContainer.getVisibility() == View.GONE) {
                        llBottomContainer.setVisibility(View.VISIBLE);
                    } else {
                        llBottomContainer.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (llBottomContainervoiew.getVisibility() == View.GONE) {
                        llBottomContainervoiew.setVisibility(View.VISIBLE);
                    } else {
                        llBottomContainervoiew.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    // Messages 4 and 5 are only sent after a tile in that grid was tapped, so that
                    // grid's adapter already exists.
                    mainGV.setLayoutParams(gridViewheight());
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    video_alertgridView.setLayoutParams(gridViewheightvideo());
                    videoadapter.notifyDataSetChanged();
                    break;
                case 6:
                    String address = DemoApplication.getInstance().getAddress();
                    call_the_police_map.setText(address != null ? address : "无法查找到当前地址");
                    break;
                case 7:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
        mapView.onPause();
        // Pausing also calls deactivate, which stops location updates and destroys the manager;
        // activate makes a new one when the map asks again.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        mapView.onDestroy();
    }


    /**
     * Tapping an image tile removes it from both image lists at that position and resizes the grid
     * through message 4.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        imagePathList.remove(position);
        Imagepaths.remove(position);
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * Height is a third of the screen per row of three, with a partial row counted as a full one
     * and one to three items taking one row. On a 1920 px screen, 2 items give 640, 6 give 640 * 2
     * = 1280, 7 give 640 + 640 * 2 = 1920, and 0 gives 0 from the last check. The grid's existing
     * params object is changed in place and returned.
     */
    public LinearLayout.LayoutParams gridViewheight() {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mainGV.getLayoutParams();
        if (imagePathList.size() <= 3) {
            linearParams.height = getScreenHeight(NewAlertActivity.this) / 3;
        } else if (imagePathList.size() % 3 == 0) {
            linearParams.height = (getScreenHeight(NewAlertActivity.this) / 3) * (imagePathList.size() / 3);
        } else {
            linearParams.height = (getScreenHeight(NewAlertActivity.this) / 3) + (getScreenHeight(NewAlertActivity.this) / 3)
                    * (imagePathList.size() / 3);
        }
        if (imagePathList.size() == 0) {
            linearParams.height = 0;
        }
        return linearParams;
    }

    /**
     * Uses the same row-of-three sizing as gridViewheight, applied to the video list and its grid.
     */
    public LinearLayout.LayoutParams gridViewheightvideo() {
        LinearLayout.LayoutParams linearParamsvideo = (LinearLayout.LayoutParams) video_alertgridView.getLayoutParams();
        if (videoPathList.size() <= 3) {
            linearParamsvideo.height = getScreenHeight(NewAlertActivity.this) / 3;
        } else if (videoPathList.size() % 3 == 0) {
            linearParamsvideo.height = (getScreenHeight(NewAlertActivity.this) / 3) * (videoPathList.size() / 3);
        } else {
            linearParamsvideo.height = (getScreenHeight(NewAlertActivity.this) / 3)
                    + (getScreenHeight(NewAlertActivity.this) / 3) * (videoPathList.size() / 3);
        }
        if (videoPathList.size() == 0) {
            linearParamsvideo.height = 0;
        }
        return linearParamsvideo;
    }

    public void initMap() {
        // The map is fetched and set up only on the first call; later calls change nothing.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }


    }


    private void setUpMap() {
        // Registering this activity as the location source and enabling my-location makes the map
        // call activate, which starts the location requests.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

    }


    /**
     * Switches how the map tracks the location. aMap stays null until initMap has run.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.gps_locate_button:
                aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                break;
            case R.id.gps_follow_button:
                aMap.setMyLocationType(AMap.LOCATION_TYPE_FOLLOW);
                break;
            case R.id.gps_rotate_button:
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle as the activity.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(Location arg0) {

    }

    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only while the map holds a listener and the location's error code is 0; a
        // nonzero code is logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
                System.out.println("定位经纬度" + amapLocation.getLatitude());
                System.out.println("定位经纬度" + amapLocation.getLongitude());
                System.out.println("定位地址" + amapLocation.getAddress());
                // With no address the fallback text is set here, and message 6 then sets the same
                // fallback because the stored address is null.
                if (amapLocation.getAddress() == null) {
                    call_the_police_map.setText("无法查找到当前地址");
                }
                // Coordinates are stored as strings in the application object for submit to read.
                // The address stored here replaces one chosen earlier on the map picker.
                DemoApplication.getInstance().setLatitude(String.valueOf(amapLocation.getLatitude()));
                DemoApplication.getInstance().setLongitude(String.valueOf(amapLocation.getLongitude()));
                DemoApplication.getInstance().setAddress(amapLocation.getAddress());
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
            } else {
                Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
            }
        }

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Network location updates are requested every 60 * 1000 ms with a distance threshold
            // of 10. A manager is created only when none exists, so repeated activate calls just
            // swap the listener.
            mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 10, this);
        }

    }

    @Override
    public void deactivate() {
        // Clearing mListener makes later location callbacks do nothing, and nulling the manager
        // lets the next activate create a fresh one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;

    }


}

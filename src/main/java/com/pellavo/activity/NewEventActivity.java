/*
 * Lets a user write a text report, attach up to eight pictures and one video chosen on separate
 * picker screens, and post everything as one multipart request. Picker results arrive through
 * onNewIntent and are merged into paired path lists: one list in each pair backs a grid's adapter,
 * the other is read by submit. Both lists in a pair must stay index-aligned, because tapping a
 * grid item removes the same position from both. Grid refreshes and progress-bar hiding go through
 * the handler using message codes 4, 5 and 7. On a "0" status from the server, submit shows a
 * notification and closes the screen.
 */
package com.pellavo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.adapter.Photoimageadapter;
import com.pellavo.adapter.videoimageadapter;
import com.pellavo.model.Event;
import com.pellavo.util.CircleProgressBar;
import com.pellavo.util.HttpJson;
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
 * Handles clicks for the buttons and the image grid itself; the video grid gets its own anonymous
 * listener in init.
 */
public class NewEventActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


    ImageView top_image;
    TextView top_text;
    Button teactionvideo;
    Button reaction_select_image;
    Button reactionOK;
    GridView reaction_gridView;
    GridView video_gridView;
    /**
     * Paths shown in the image grid, in the same order as Imagepaths, which submit reads.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();
    private ArrayList<String> videoPathList = new ArrayList<String>();
    EditText reactioncontent;
    /**
     * Comma-joined name strings rebuilt on every submit; they stay null when no image or video is
     * picked.
     */
    String filepaths=null;
    String Videofilepaths =null;
    /**
     * Upload list for images; entries are added and removed together with imagePathList.
     */
    private ArrayList<String>Imagepaths =new ArrayList<String>();
    private ArrayList<String>videopaths =new ArrayList<String>();
    Photoimageadapter adapter;
    videoimageadapter videoadapter;
    CircleProgressBar progressBar;
    /**
     * Set false when a picked file is missing or a video is too large; the request is sent only
     * while it is true.
     */
    boolean canSend = true;
    /**
     * Last path lists received from the picker screens; they are only iterated, never shown
     * directly.
     */
    List<String> paths;
    List<String> videopath;
    /**
     * A fixed id, so a new notification replaces an earlier one that is still showing.
     */
    private int NOTIFICATION_ID = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reaction_was_recorded);
        DemoApplication.getInstance().addActivity(this);
        init();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    public void init(){
        reaction_gridView=(GridView)findViewById(R.id.reaction_gridView);//Photo墙
        reaction_gridView.setOnItemClickListener(this);
        video_gridView=(GridView)findViewById(R.id.video_gridView);//video墙
        video_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Removes the same position from both video lists so grid rows and upload entries
                // stay aligned; code 5 then resizes the grid and refreshes its adapter.
                videoPathList.remove(position);
                videopaths.remove(position);
                Message message=new Message();
                message.what=5;
                 handler.sendMessage(message);
            }
        });
        top_image=(ImageView)findViewById(R.id.top_image);
        top_text=(TextView)findViewById(R.id.top_text);
        top_text.setText("治安热点情况反映");
        top_image.setBackgroundResource(R.drawable.ruturn);
        top_image.setOnClickListener(this);
        teactionvideo=(Button)findViewById(R.id.teactionvideo);
        teactionvideo.setOnClickListener(this);
        reaction_select_image=(Button)findViewById(R.id.reaction_select_image);
        reaction_select_image.setOnClickListener(this);
        reactionOK=(Button)findViewById(R.id.reactionOK);
        reactionOK.setOnClickListener(this);
        reactioncontent=(EditText)findViewById(R.id.reactioncontent);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.reaction_select_image:
                // The base-class field typeactivity is set to this value before either picker
                // screen is opened.
                typeactivity="Reaction_Was_Recorded_Activity";
                intent(NewEventActivity.this, PhotoWallActivity.class);
                break;
            case R.id.teactionvideo:
                typeactivity="Reaction_Was_Recorded_Activity";
                intent(NewEventActivity.this, VideoWallActivity.class);
                break;
            case R.id.reactionOK://提交事件内容
                // Submits only when the base class reports a network connection; otherwise it
                // shows error 1 through the base class.
                if(getNetworkConnectionStatus(NewEventActivity.this)){
                    submit();
                }else{
                    error(1);
                }
                break;
            case R.id.top_image:
                finish();
                break;
        }
    }
    /**
     * Posts a notification whose custom layout shows the acceptance message; tapping it opens
     * Event_list_Activity, and FLAG_AUTO_CANCEL removes it once tapped.
     */
    public void tongzhi() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification myNotify = new Notification();
        myNotify.icon = R.drawable.ic_launcher;
        myNotify.tickerText = "您反映的情况，我局已受理，已转到相关部门处理。感谢您对公安工作地支持";
        myNotify.when = System.currentTimeMillis();
        myNotify.flags = Notification.FLAG_AUTO_CANCEL;


        RemoteViews rv = new RemoteViews(getPackageName(),R.layout.my_notification);
        rv.setTextViewText(R.id.text_content, "您反映的情况，我局已受理，已转到相关部门处理。感谢您对公安工作地支持");
        myNotify.contentView = rv;

        Intent intent = new Intent(this, Event_list_Activity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent,
                1);
        myNotify.contentIntent = contentIntent;
        manager.notify(NOTIFICATION_ID,myNotify);//发出通知

    }
    /**
     * Builds an Event from the text and picked files, adds every file as a body part keyed by its
     * file name plus the Event as a "json" part, and posts the request asynchronously.
     */
    public void submit(){
        String url="http://203.0.113.42:4765/whcop/api/event";
        RequestParams params=new RequestParams();
        // Empty text stops here, before any file is read or any request is built.
        if(reactioncontent.getText().toString().length()==0){
            toast("请填写内容！",NewEventActivity.this);
        }else{
            Event event=new Event();
            event.setUid(UUID.create());
            event.setAccountId(DemoApplication.getInstance().getAccountid());
            event.setContent(reactioncontent.getText().toString());
            try {
                // Reset on every call so names from a previous attempt never carry over.
                filepaths=null;
                Videofilepaths=null;
                if(Imagepaths.size()!=0){
                    filepaths=joinFileNames(Imagepaths);
                }
                if(filepaths!=null){
                    event.setImages(filepaths);
                }
                if(videopaths.size()!=0){
                    Videofilepaths=joinFileNames(videopaths);
                }
                if(Videofilepaths!=null){
                    event.setVideos(Videofilepaths);
                }

                // Each picked image is passed through getimage and saveBitmap, and the resulting
                // file is added under the original file name taken from the last path segment.
                if(Imagepaths!=null){
                    for(int i=0;i<Imagepaths.size();i++){
                        String  path=Imagepaths.get(i);
                        String[] pathParts=path.split("/");
                        String name=pathParts[pathParts.length-1];
                        File filepre=saveBitmap(name, getimage(path));
                        params.addBodyParameter(name,filepre);
                    }
                }
                if(videopaths!=null){
                    int fileLen = 0;
                    // Reset before the video checks; a FileNotFoundException anywhere in this try
                    // block jumps to the catch and sets it false again.
                    canSend=true;
                    for(int i=0;i<videopaths.size();i++){
                        String  path=videopaths.get(i);
                        File videoFile = new File(path);
                        FileInputStream stream = new FileInputStream(videoFile);
                        try {
                            // available() is taken as the file length; if it throws, fileLen keeps
                            // the previous video's value, or 0 for the first video.
                            fileLen = stream.available();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Integer division rounds down, so a file of 9,000,000 bytes gives 8 and
                        // passes, while rejection starts at 9 MiB (9,437,184 bytes).
                        if ((fileLen/1024/1024)>8) {
                            toast("您有文件大于8M!请重新选择!",NewEventActivity.this);
                            canSend=false;
                        }else{
                            String[] pathParts=path.split("/");
                            String name=pathParts[pathParts.length-1];
                            params.addBodyParameter(name,new File(path));
                        }

                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                toast("您选择的文件已不存在!请重新选择!",NewEventActivity.this);
                canSend=false;
            }
            // With no media picked, a bundled launcher image is sent instead, and the images field
            // uses the same doubled "name,name" form that joinFileNames produces.
            if(videopaths.size()==0&&Imagepaths.size()==0){//没有选择图片和视频时上传默认图片
                String demo="ic_launcher.png,ic_launcher.png";
                event.setImages(demo);
                File demopath=saveMyBitmap("ic_launcher",getImageFromAssetsFile("ic_launcher.png"));
                params.addBodyParameter("ic_launcher.png",demopath);
            }
            // The Event JSON is added after the file parts, so it reflects the images and videos
            // fields set above.
            params.addBodyParameter("json",new Gson().toJson(event, Event.class));
            if(canSend){
                HttpUtils http = new HttpUtils();//http上传类
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response is acted on only when its parsed status code is "0"; any
                        // other status leaves the screen open with no message.
                        if("0".equals(HttpJson.parseStatusCode(responseInfo.result.toString()))){
                            MyLog.i("提交反应情况成功", "反应情况文字内容："+reactioncontent.getText().toString());
                            Message message=new Message();
                            // Code 7 hides the progress bar before the notification is posted and
                            // the activity finishes.
                            message.what=7;
                            handler.sendMessage(message);
                            tongzhi();
                            System.out.println("成功");
                            finish();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure hides the progress bar and shows error 5 from the
                        // base class, keeping the picked files for another attempt.
                        MyLog.i("提交反应情况失败", "反应情况文字内容："+reactioncontent.getText().toString()+"###"+msg);
                        Message message=new Message();
                        message.what=7;
                        handler.sendMessage(message);
                        error(5);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        System.out.println("运行");
                        // Progress is the percentage of bytes sent, e.g. current 512 of total 2048
                        // gives 25; the bar is looked up and made visible on each callback.
                        if(isUploading){
                            progressBar=(CircleProgressBar)findViewById(R.id.circleProgressbar);
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgressNotInUiThread((long)((((double) current/total))*100));
                        }else{
                            System.out.println("完成");
                            Message message=new Message();
                            message.what=7;
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        }
    }
    /**
     * Turns each path into its file name written twice, e.g. [a/x.jpg, b/y.jpg] gives
     * "x.jpg,x.jpg,y.jpg,y.jpg"; an empty list gives "".
     */
    public String joinFileNames(ArrayList<String> pathList){
        String names="";
        String allNames="";
        for(int i=0;i<pathList.size();i++){
            for(int s=0;s<2;s++){
                // names is cleared on each inner pass, so only the last of the two passes is
                // appended.
                names="";
                String  path=pathList.get(i);
                String[] pathParts=path.split("/");
                String name=pathParts[pathParts.length-1];
                String previewName=pathParts[pathParts.length-1];
                // The last entry gets no trailing comma, so the joined string never ends with one.
                if(i==pathList.size()-1){
                    names+=name+",";
                    names+=previewName;
                }else{

                    names+=name+",";
                    names+=previewName+",";
                }

            }
            allNames+=names;
        }
        return allNames;
    }
    /**
     * Runs on the main thread: code 4 resizes and refreshes the image grid, 5 does the same for
     * the video grid, and 7 hides the upload progress bar.
     */
    Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    reaction_gridView.setLayoutParams(gridViewheight());
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    video_gridView.setLayoutParams(gridViewheightvideo());
                    videoadapter.notifyDataSetChanged();
                    break;
                case 7:
                    // The bar is only assigned during an upload, so it may still be null when code
                    // 7 arrives.
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                    break;

            }
        };
    };
    /**
     * Receives picker results; only intents carrying code 100 are handled, with type "video"
     * selecting the video path and anything else treated as images.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if( intent.getIntExtra("code", -1) == 100){
            if("video".equals(intent.getStringExtra("type"))){
                videopath = intent.getStringArrayListExtra("videopaths");
                boolean hasUpdatevideo = false;
                // Already-listed paths are skipped; once one video is present, the next new path
                // shows a toast and the break drops the rest.
                for (String path : videopath) {
                    if (!videoPathList.contains(path)) {
                        if (videoPathList.size() == 1) {
                            Utility.showToast(this, "最多可添加1个视频。");
                            break;
                        }
                        videoPathList.add(path);
                        videopaths.add(path);
                        hasUpdatevideo = true;
                    }
                }

                // The adapter is rebuilt through videoup, which also sets the grid height before
                // it is used.
                if (hasUpdatevideo) {
                    videoup();
                    videoadapter.notifyDataSetChanged();
                }
            } else {
                paths = intent.getStringArrayListExtra("paths");
                boolean hasUpdate = false;
                for (String path : paths) {
                    if (!imagePathList.contains(path)) {
                        // The limit is checked before each add, so at most eight images are kept,
                        // and later new paths in the same result are dropped.
                        if (imagePathList.size() == 8) {
                            Utility.showToast(this, "最多可添加8张图片。");
                            break;
                        }
                        imagePathList.add(path);
                        Imagepaths.add(path);
                        hasUpdate = true;
                    }
                }
                if (hasUpdate) {
                    imageup();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Creates a new adapter over imagePathList each time, so the image grid reflects the shared
     * list rather than a copy.
     */
    public void imageup(){
        reaction_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //设置GridView的拖动背景为透明
        adapter = new Photoimageadapter(this,imagePathList);
        reaction_gridView.setLayoutParams(gridViewheight());
        reaction_gridView.setAdapter(adapter);
    }
    public void videoup(){
        video_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //设置GridView的拖动背景为透明
        videoadapter = new videoimageadapter(this,videoPathList);
        video_gridView.setLayoutParams(gridViewheightvideo());
        video_gridView.setAdapter(videoadapter);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the tapped position from both image lists; code 4 then recomputes the grid
        // height and refreshes the adapter.
        imagePathList.remove(position);
        Imagepaths.remove(position);
        Message message=new Message();
        message.what=4;
        handler.sendMessage(message);
    }

    /**
     * Gives one third of the screen height per row of three, e.g. 5 images on a 1800-pixel screen:
     * 600 + 600 * 1 = 1200, while 6 images give 600 * 2 = 1200.
     */
    public LinearLayout.LayoutParams gridViewheight(){
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) reaction_gridView.getLayoutParams();
        if(imagePathList.size()<=3){//判断高度 
            linearParams.height =getScreenHeight(NewEventActivity.this)/3;
        }else if(imagePathList.size()%3==0){
            linearParams.height =getScreenHeight(NewEventActivity.this)/3*(imagePathList.size()/3);
        }else{
            linearParams.height =getScreenHeight(NewEventActivity.this)/3+getScreenHeight(NewEventActivity.this)/3*(imagePathList.size()/3);
        }
        // An empty list overrides the one-row minimum so the grid takes no space.
        if(imagePathList.size()==0){
            linearParams.height =0;
        }
        return linearParams;
    }
    /**
     * Same row-of-three height rule as gridViewheight, applied to the video grid, which in
     * practice holds at most one video.
     */
    public LinearLayout.LayoutParams gridViewheightvideo(){
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) video_gridView.getLayoutParams();
        if(videoPathList.size()<=3){//判断高度
            linearParams.height =getScreenHeight(NewEventActivity.this)/3;
        }else if(videoPathList.size()%3==0){
            linearParams.height =getScreenHeight(NewEventActivity.this)/3*(videoPathList.size()/3);
        }else{
            linearParams.height =getScreenHeight(NewEventActivity.this)/3+getScreenHeight(NewEventActivity.this)/3*(videoPathList.size()/3);
        }
        if(videoPathList.size()==0){
            linearParams.height =0;
        }
        return linearParams;
    }
}

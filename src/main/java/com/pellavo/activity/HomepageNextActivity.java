/*
 * Shows one notice's time, title, content and author, read from the launching intent's extras,
 * under a header whose icon closes the screen.
 */
package com.pellavo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;

public class HomepageNextActivity extends BaseActivity{
	TextView mainnext_time,mainnext_title,mainnext_context,main_author;
	ImageView top_image;
	TextView top_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainnext);
        DemoApplication.getInstance().addActivity(this);
		top_image = (ImageView)findViewById(R.id.top_image);
		top_text = (TextView)findViewById(R.id.top_text);
		top_text.setText("公告详情");
		// The header icon is reused as a back button, so tapping it finishes this screen.
		top_image.setBackgroundResource(R.drawable.ruturn);
		top_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		init();
	}
	
	
	
	public void init(){
		// The keys are read exactly as spelled, including "mian_content", so the starting screen
		// must put its extras under the same names.
		Bundle extras = getIntent().getExtras();
		mainnext_time = (TextView)findViewById(R.id.mainnext_time);
		mainnext_time.setText(extras.getString("main_time"));
		mainnext_title = (TextView)findViewById(R.id.mainnext_title);
		mainnext_title.setText(extras.getString("main_title"));
		mainnext_context = (TextView)findViewById(R.id.mainnext_context);
		mainnext_context.setText(extras.getString("mian_content"));
		main_author = (TextView)findViewById(R.id.main_author);
		main_author.setText(extras.getString("main_author"));
	}

}

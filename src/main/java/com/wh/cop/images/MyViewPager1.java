/*
 * Full-screen photo pager. onCreate strips the brackets from the intent's image string and splits
 * it into paths. The adapter then builds one ImageView per page, which loads its path under the
 * server base and finishes the activity when tapped. The intent also supplies the starting page.
 */
package com.wh.cop.images;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.R;

/**
 * A report's photos full screen, one per page, from extra "police_iamge" ("[/a.jpg,/b.jpg]"),
 * opened at extra "size". Tapping a photo closes the viewer.
 */
public class MyViewPager1 extends BaseActivity {
	private String[] paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myviewpager_1);
		DemoApplication.getInstance().addActivity(this);
		String images = getIntent().getStringExtra("police_iamge");
		// A missing extra gives zero pages. "[/a.jpg,/b.jpg]" becomes {"/a.jpg", "/b.jpg"}, and
		// "[]" gives a single empty path, because splitting an empty string yields one empty
		// element.
		paths = images == null ? new String[0] : images.replace("[", "").replace("]", "").split(",");
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager1);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object of each page is the ImageView that instantiateItem returned for
				// it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(MyViewPager1.this);
				// Each path already starts with a slash, so it is appended to the base as it is.
				getFinalBitmap().display(iv, "http://203.0.113.42:4765/whcop" + paths[position]);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				// A new view is built for each page and removed in destroyItem, so no view is
				// reused between pages.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the index can take effect; ViewPager clamps an index past the
		// last page.
		pager.setCurrentItem(getIntent().getIntExtra("size", 0));
	}
}

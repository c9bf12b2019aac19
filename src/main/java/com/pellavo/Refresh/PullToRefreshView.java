/*
 * Lays its children out vertically, finds the list among them after inflation, and places an
 * inflated header above it and footer below it. onInterceptTouchEvent takes over a gesture only
 * once startPull sees a move past the touch slop at the list's top (down) or end (up).
 * onTouchEvent then stretches the header or footer through padding and, on a far enough release,
 * shows progress and calls the listener. The pull and refreshing fields carry state across events:
 * refreshing stays true until the owner calls onHeaderRefreshComplete or onFooterRefreshComplete,
 * and no new pull starts meanwhile.
 */
package com.pellavo.Refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellavo.activity.R;

/**
 * Wraps a list: pulling it down at its top shows the header and refreshes, pulling it up at its
 * end shows the footer and loads more. The header and footer stay hidden (GONE) otherwise.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Direction of the gesture in progress. startPull sets it, and each down and each release
	 * clears it.
	 */
	private static final int NONE = 0, DOWN = 1, UP = 2;

	private View header, footer;
	private ImageView headerImage, footerImage;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerText, footerText;
	private AdapterView<?> list;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private int pull = NONE;
	private boolean refreshing;
	private float downY;
	private int touchSlop;
	/** Pull (half the finger's way) needed to start a refresh, 60dp. */
	private int threshold;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, for example 180 on a density of 3.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				list = (AdapterView<?>) getChildAt(i);
				// The list takes what the header and footer leave.
				LayoutParams lp = (LayoutParams) list.getLayoutParams();
				// Height 0 with weight 1 gives the list all the height the header and footer
				// leave.
				lp.height = 0;
				lp.weight = 1;
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// Index 0 puts the header above the list; the footer is added last, so it sits below.
		addView(header, 0);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		addView(footer);
		// Both bars start hidden and show their idle text.
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here because the intercepting parent sees the down first; onTouchEvent
			// measures dy from this point.
			downY = e.getY();
			pull = NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true takes the rest of the gesture from the list, and from then on the
			// moves arrive in onTouchEvent.
			return startPull(e.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pull = NONE;
			// Claims the gesture when no child did, so the following moves still come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pull == NONE) {
				startPull(dy);
			}
			if (pull == DOWN) {
				// The bar grows by half the finger's travel. A 150dp pull gives 75dp of padding,
				// past the 60dp threshold, so the label switches to the release text.
				int d = (int) Math.max(0, dy / 2);
				header.setPadding(0, d, 0, 0);
				headerText.setText(d < threshold ? "下拉刷新" : "松开刷新");
			} else if (pull == UP) {
				int d = (int) Math.max(0, -dy / 2);
				footer.setPadding(0, 0, 0, d);
				footerText.setText(d < threshold ? "上拉加载更多" : "松开加载");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never refreshes; the same halving used during the move decides whether the
			// release was far enough.
			boolean far = e.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= threshold;
			if (pull == DOWN && far) {
				refresh(header, headerImage, headerProgress, headerText, "正在刷新...");
				// headerListener is set here, because startPull only chooses DOWN when a header
				// listener exists.
				headerListener.onHeaderRefresh(this);
			} else if (pull == UP && far) {
				refresh(footer, footerImage, footerProgress, footerText, "正在加载...");
				footerListener.onFooterRefresh(this);
			} else if (pull == DOWN) {
				onHeaderRefreshComplete();
			} else if (pull == UP) {
				onFooterRefreshComplete();
			}
			pull = NONE;
			return true;
		}
		return true;
	}

	/** Decides whether a move of dy starts a pull: down at the list's top or up at its end. */
	private boolean startPull(float dy) {
		// No pull starts while a refresh runs or before a list was found.
		if (refreshing || list == null) {
			return false;
		}
		if (dy > touchSlop && headerListener != null && atTop()) {
			pull = DOWN;
			header.setVisibility(View.VISIBLE);
		} else if (dy < -touchSlop && footerListener != null && atEnd()) {
			pull = UP;
			footer.setVisibility(View.VISIBLE);
		}
		return pull != NONE;
	}

	private boolean atTop() {
		// An empty list counts as being at its top. Otherwise the first item must be showing and
		// not scrolled under the top padding.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private boolean atEnd() {
		int n = list.getChildCount();
		// An empty list is never at its end, so pulling up on it never loads more.
		return n > 0 && list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private void refresh(View bar, ImageView image, ProgressBar progress, TextView text, String label) {
		refreshing = true;
		bar.setPadding(0, 0, 0, 0);
		image.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		text.setText(label);
	}

	private void reset(View bar, ImageView image, ProgressBar progress, TextView text, String label) {
		// refreshing is shared by the header and the footer, so completing either one lets both be
		// pulled again.
		refreshing = false;
		bar.setVisibility(View.GONE);
		bar.setPadding(0, 0, 0, 0);
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		text.setText(label);
	}

	public void onHeaderRefreshComplete() {
		reset(header, headerImage, headerProgress, headerText, "下拉刷新");
	}

	public void onFooterRefreshComplete() {
		reset(footer, footerImage, footerProgress, footerText, "上拉加载更多");
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

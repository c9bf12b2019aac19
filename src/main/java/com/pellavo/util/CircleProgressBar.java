/*
 * Custom view that draws upload progress as a grey ring, with a blue arc over it and the percent
 * as centred text. Any thread passes a percent to setProgressNotInUiThread, which stores it and
 * schedules a redraw; onDraw then paints everything from that one stored value.
 */
package com.pellavo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传进度: a ring filled clockwise from the top, the percent in its middle.
 */
public class CircleProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Volatile so that a value written by a worker thread is seen by onDraw on the UI thread.
	 */
	private volatile long progress;

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Progress in percent; may be called from any thread. */
	public void setProgressNotInUiThread(long progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Read once, so the arc and the text show the same value even if another thread changes it
		// during the draw.
		long value = progress;
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a tenth of the shorter side, and the radius keeps half a stroke inside the
		// bounds: a 200 px view gives stroke 20 and radius 90.
		float stroke = size / 10;
		float r = (size - stroke) / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// The arc starts at -90 degrees, the top of the ring; 50 percent sweeps 180 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360f * value / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline down by half of minus (descent + ascent) centres the glyphs
		// vertically on cy.
		canvas.drawText(value + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}

// Stand-in for com.nickming's AudioRecordButton: records the microphone into a cache file while held
// and reports the length and file when released.
package com.nickming.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

public class AudioRecordButton extends Button {
	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	private AudioFinishRecorderListener listener;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recording starts on touch-down, and every release or cancel is reported to the listener;
		// the library button starts on a long press, shows a dialog, and drops slide-up cancels
		// and takes that are too short.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finish();
			break;
		}
		return true;
	}

	private void start() {
		if (file != null) {
			return;
		}
		setText("松开 结束");
		startTime = SystemClock.elapsedRealtime();
		file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".3gp");
		try {
			file.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("AudioRecordButton", "record: " + e);
		}
	}

	private void finish() {
		if (file == null) {
			return;
		}
		setText("按住 说话");
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				Log.e("AudioRecordButton", "stop: " + e);
			}
			recorder.release();
			recorder = null;
		}
		String path = file.getAbsolutePath();
		file = null;
		if (listener != null) {
			listener.onFinished((SystemClock.elapsedRealtime() - startTime) / 1000f, path);
		}
	}
}

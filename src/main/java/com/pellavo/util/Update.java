/*
 * Offers the user an app update, downloads the APK in the background and hands it to the system
 * installer. checkUpdateInfo shows a prompt, and its download button posts an ongoing progress
 * notification, then starts a thread running mdownApkRunnable. That thread starts a one-second
 * Timer whose ticks, like the thread's finish and failure signals, go to mHandler as messages, so
 * the notification and the DownloadProgress listener are only updated from the handler's thread.
 * The fields progress, interceptFlag and timer are shared between the download thread, the timer
 * and the handler.
 */
package com.pellavo.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 软件更新类
 */
@SuppressLint("HandlerLeak")
public class Update {

	// 定义全局的变量
	private Context mContext;
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";

	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean interceptFlag = false;
	/* 更新进度条 */
	private ProgressBar mProgress;
	@SuppressWarnings("unused")
	private Dialog noticeDialog;
	private Dialog downloadDialog;

	/* 下载包安装路径 */
	private static final String savePath = "/sdcard/updatedemo/";
	/**
	 * The APK is always written to this one fixed path, which both the download runnable and
	 * installApk use, so each download overwrites the last one.
	 */
	private static final String saveFileName = savePath + "UpdateDemoRelease.apk";

	/* 下载 */
	private static final int DOWN_UPDATE = 1;
	/**
	 * These are the message codes mHandler handles: DOWN_UPDATE (1) refreshes progress, DOWN_OVER
	 * (2) finishes a complete download and DOWN_FAIL (3) reports an error.
	 */
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	String service = Context.NOTIFICATION_SERVICE;
	NotificationManager mNotificationManager;
	DownloadProgress downloadProgress = null;
	Notification mNotification;
	/**
	 * The same id is used for every notify and cancel call, so each refresh replaces a single
	 * notification entry.
	 */
	int noticeId = 9999;

	Timer timer;
	/**
	 * One task instance only posts DOWN_UPDATE, so the timer thread never touches the notification
	 * views itself.
	 */
	TimerTask timerTask = new ProgressTimerTask();

	/**
	 * 每秒发送一次进度更新消息
	 */
	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(DOWN_UPDATE);
		}

	}

	public Update(Context context) {
		this.mContext = context;
		// The notification manager is taken from the application instance, while mContext is used
		// for dialogs, resources and starting the installer.
		mNotificationManager = (NotificationManager) DemoApplication.getInstance().getSystemService(service);

	}

	/**
	 * This is optional: when it is set, the handler forwards each progress refresh and the
	 * completion to it, and null skips both.
	 */
	public void setDownloadProgressListening(DownloadProgress downloadProgress) {
		this.downloadProgress = downloadProgress;

	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdateInfo() {
		// The prompt is shown directly, and a download starts only from its positive button.
		showNoticeDialog();
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog updateDialog = new AlertDialog.Builder(mContext).create();
		// Touches outside the dialog are ignored, so the user must pick one of the two buttons
		// that dialogListener handles.
		updateDialog.setCanceledOnTouchOutside(false);
		// 设置提示框的标题
		updateDialog.setTitle("软件版本更新");
		// 设置提示框的按钮
		updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "下载", dialogListener);
		updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "以后再说", dialogListener);
		updateDialog.show(); // 显示对话框

	}

	@SuppressWarnings("deprecation")
	private void showDownloadDialog() {
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = "武汉公安更新";

		// 通知栏中显示下载进度
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.progress);
		// The bar starts indeterminate, and the first DOWN_UPDATE redraws it as a determinate bar
		// out of 100.
		contentView.setProgressBar(R.id.progress, 100, progress, true);
		contentView.setTextViewText(R.id.tv_progress, progress + "%");
		mNotification.contentView = contentView;

		mNotificationManager.notify(noticeId, mNotification);

		// This returns at once, and the download continues on its own thread.
		downloadApk();
	}

	/**
	 * 网络连接，下载apk
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private Thread downLoadThread;

	/**
	 * The no-argument Handler binds to the thread that builds Update, so messages from the timer
	 * and the download thread are both handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				RemoteViews contentView = mNotification.contentView;
				// For example, 350 of 1000 bytes read gives progress 35, which shows as a 35% bar.
				contentView.setProgressBar(R.id.progress, 100, progress, false);
				contentView.setTextViewText(R.id.tv_progress, progress + "%");
				mNotificationManager.notify(noticeId, mNotification);
				// 通过自定义的接口回调把进度暴露给其他调用者
				if (downloadProgress != null) {
					downloadProgress.progress(progress);
				}
				break;
			case DOWN_OVER:
				if (interceptFlag) {
					return;
				}
				// The order here is to drop the notification, launch the install, then stop the
				// timer and clear queued ticks, so that a late DOWN_UPDATE cannot post the
				// cancelled notification again.
				mNotificationManager.cancel(noticeId);
				installApk();
				if (timer != null) {
					timer.cancel();// 停止进度更新的定时器
				}
				removeMessages(DOWN_UPDATE);
				if (downloadProgress != null) {
					downloadProgress.complete();
				}
				break;
			case DOWN_FAIL:
				// Clearing pending ticks before the cancel stops a queued DOWN_UPDATE from showing
				// the notification again, and the runnable has already cancelled the timer.
				removeMessages(DOWN_UPDATE);
				mNotificationManager.cancel(noticeId);
				Utility.showToast(mContext, "更新下载失败,请稍后再试");
				break;
			default:
				break;
			}
		};
	};

	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: // 监听"下载"按钮
				dialog.dismiss();// 关闭提示框
				showDownloadDialog();
				break;
			case DialogInterface.BUTTON_NEGATIVE:// 监听"以后再说"按钮
				dialog.dismiss();
				// Declining sets interceptFlag, which also ends a running download loop and makes
				// the handler ignore DOWN_OVER.
				interceptFlag = true;
				break;
			default:
				break;
			}
		}
	};

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				// It is a daemon timer, so it does not keep the process alive, and its first tick
				// fires immediately.
				timer = new Timer(true);
				timer.schedule(timerTask, 0, 1000);// 立即开始，每秒执行一次，用于更新通知栏进度条

				URL url = new URL(BaseActivity.updateDownloadUrl);

				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// This is -1 when the server sends no length, and in that case progress is never
				// recomputed.
				int length = conn.getContentLength();
				InputStream ins = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last directory, so the parent of savePath must
					// already exist.
					file.mkdir();
				}
				fos = new FileOutputStream(saveFileName);

				int count = 0;
				byte[] buf = new byte[1024];

				while (true) {
					int numread = ins.read(buf);
					count += numread;
					if (length > 0) {
						// For example, a count of 512000 against a length of 2048000 gives 0.25 ×
						// 100 = 25.
						progress = (int) (((float) count / length) * 100);
					}
					// read returns -1 at end of stream, so that pass posts DOWN_OVER without
					// writing anything.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						
						break;
					}
					fos.write(buf, 0, numread);
					// The flag is checked after every write of up to 1024 bytes, and a cancel
					// exits without DOWN_OVER, leaving a partial file.
					if (interceptFlag) {
						break;
					}
				}
				fos.close();
				ins.close();
			} catch (MalformedURLException e) {
				// Both failure paths stop the timer first so that no more ticks are queued, then
				// post DOWN_FAIL.
				if (timer != null) {
					timer.cancel();// 取消Timer的使用
				}
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				if (timer != null) {
					timer.cancel();// 取消Timer的使用
				}
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}

		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		System.out.println("下载的包" + apkfile);
		// This runs on the handler's thread after DOWN_OVER and returns quietly if the file is
		// missing.
		if (!apkfile.exists()) {
			return;
		}
		// 仅安装与当前应用包名及签名一致的APK
		if (!isSignedLikeThisApp(apkfile)) {
			// A mismatched archive is deleted so it is never offered to the installer.
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI points the installer at the saved path, and NEW_TASK is set because mContext
		// need not be an Activity.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	@SuppressWarnings("deprecation")
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// This rejects an archive that cannot be parsed, has no signatures or names a
			// different package.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, so both their
			// contents and their order must match the installed app's.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the installed package cannot be found, that counts as a mismatch.
			return false;
		}
	}

	/**
	 * Both callbacks are called from mHandler's thread.
	 */
	public interface DownloadProgress {
		public void progress(int pro);

		public void complete();
	}

	public void onDestroy() {
		// Only the notification is removed here, and the download thread and timer keep running.
		if (mNotificationManager != null)
			mNotificationManager.cancel(noticeId);
	}
}

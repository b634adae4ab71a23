/*
 * Checks the server for a newer build and guides the user through installing it. autoCheckUpdate
 * fetches the version JSON on a background thread and, if its version is newer than version_name,
 * posts showNoticeDialog to the main thread. The update button opens the download dialog, which
 * starts a UtilHttpDownload and polls it every 100 ms through mCheckDownload on the same handler.
 * onDownloadEnd closes the dialog and either hands a complete file to the package installer or
 * shows a failure toast. mApkUrl is written by the checking thread and read later on the main
 * thread.
 */
package com.evderia.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainFragment;
import com.evderia.util.UtilHttpDownload;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

/**
 * 软件升级：向服务器要最新的版本（version.json: {"version":..., "url":...}），
 * 比本机的 version_name 新就提示更新，下载安装包（带进度）后交给安装程序。
 * 已是最新或连不上服务器时什么也不显示。
 */
public class UpgradeManager {
	private static final String LOG_TAG = "UpgradeManager";
	private static final String VERSION_URL = ContainerFragment.DOMAIN_URL + "mobile/update/version.json";

	private Context mContext;
	/**
	 * Main-looper handler: dialogs and the progress bar are touched only through it, never from
	 * the checking thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mApkUrl = null;
	private File mApkFile = null;
	private UtilHttpDownload mDownload = null;
	private ProgressBar mProgress = null;
	private AlertDialog mDownloadDialog = null;

	public UpgradeManager(Context context) {
		mContext = context;
	}

	public void autoCheckUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// MyHttpGet returns an empty string on failure, which makes the JSONObject
					// constructor throw. An unreachable server therefore ends in the catch below
					// with no dialog.
					JSONObject json = new JSONObject(MainFragment.MyHttpGet(VERSION_URL));
					if (isNewerVersion(json.getString("version"), mContext.getString(R.string.version_name))) {
						mApkUrl = json.getString("url");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog();
							}
						});
					}
				} catch (Exception e) {
					Log.v(LOG_TAG, "no update: " + e);
				}
			}
		}, LOG_TAG).start();
	}

	/// 逐段比较点分的版本号，如 1.10 比 1.9 新
	static boolean isNewerVersion(String newest, String current) {
		String[] a = newest.trim().split("\\.");
		String[] b = current.trim().split("\\.");
		// Missing parts count as 0, so "1.2" against "1.2.0" is equal and gives false; a part that
		// is not a number throws NumberFormatException, which autoCheckUpdate catches.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			// The first differing part decides: for "2.0.1" against "2.0", parts 0 and 1 match and
			// part 2 compares 1 with 0, so the result is true.
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private void showNoticeDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.upgrade, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setView(view)
				.setNegativeButton(R.string.soft_update_later, null)
				.create();
		view.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.upgrade_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setView(view)
				.setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only flags the download; the polling runnable then sees CANCELLED
						// and closes the dialog without a message.
						mDownload.cancel();
					}
				})
				.show();
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "Evderia/Update");
			dir.mkdirs();
			// The local name is the URL's last path segment, so ".../files/app.apk" gives
			// "app.apk"; a URL with no slash is used whole.
			mApkFile = new File(dir, mApkUrl.substring(mApkUrl.lastIndexOf('/') + 1));
			// The constructor already starts the download thread, so polling can begin at once.
			mDownload = new UtilHttpDownload(new URL(mApkUrl), mApkFile.getPath());
			mHandler.post(mCheckDownload);
		} catch (Exception e) {
			Log.e(LOG_TAG, "download: " + e);
			// Reports the failure through the same path as a failed download, so the dialog is
			// still dismissed and the toast shown.
			onDownloadEnd(UtilHttpDownload.ERROR);
		}
	}

	private Runnable mCheckDownload = new Runnable() {
		@Override
		public void run() {
			// Runs on the main looper: it updates the bar, then posts itself again every 100 ms
			// while the status stays DOWNLOADING.
			mProgress.setProgress(mDownload.getProgress());
			if (mDownload.getStatus() == UtilHttpDownload.DOWNLOADING) {
				mHandler.postDelayed(this, 100);
			} else {
				onDownloadEnd(mDownload.getStatus());
			}
		}
	};

	private void onDownloadEnd(int status) {
		mDownloadDialog.dismiss();
		// CANCELLED matches neither branch, so a cancelled download just closes the dialog.
		if (status == UtilHttpDownload.COMPLETE) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The APK MIME type lets the system installer take the file.
			intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		} else if (status == UtilHttpDownload.ERROR) {
			Toast.makeText(mContext, "下载失败，请您稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Dialog helpers that close themselves after a delay. AutoCloseDialog wraps an AlertDialog and
 * schedules a single dismiss on its own executor thread. MyDialog starts a background loop on
 * every show; while the dialog is marked as showing, the loop sleeps for the configured
 * milliseconds and then posts a dismiss message to a Handler, whose dismiss() clears the flag that
 * ends the loop.
 */
package com.evderia.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 功能：对话框处理
 * 
 */
public class UtilDialogBase {

	/**
	 * 
	 * 一段时间之后自动关闭的AlertDialog
	 * 
	 */
	public static class AutoCloseDialog {
		AlertDialog dialog = null;
		/**
		 * Each instance owns its own single-thread scheduler; show(long) queues the dismiss there,
		 * so it runs on that thread rather than the caller's.
		 */
		private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

		public AutoCloseDialog(AlertDialog dialog) {
			super();
			this.dialog = dialog;
		}

		public void show() {
			dialog.show();
		};

		public void show(long delayMillis) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			};
			executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);

			dialog.show();
		}
	}

	/**
	 * 
	 * 自己的Dialog
	 * 
	 */
	public static class MyDialog extends Dialog {
		int FLAG_DISMISS = 1;
		boolean flag = true;
		/**
		 * A value of zero, as left by the two-argument constructor, makes the loop exit at once,
		 * so the dialog stays open until it is dismissed some other way.
		 */
		int mDismissMSec = 0;

		public MyDialog(Context context, String title) {
			super(context);
			setTitle(title);
		}

		public MyDialog(Context context, String title, int millinTime) {
			super(context);
			setTitle(title);
			mDismissMSec = millinTime;
		}

		@Override
		public void show() {
			super.show();
			flag = true;
			// a Thread starts only once, so each showing runs mThread's loop on a new one
			new Thread(mThread).start();
		}

		@Override
		public void dismiss() {
			super.dismiss();
			flag = false;
		}

		// 每隔mDismissMSec毫秒发送一次关闭消息，直到对话框关闭
		private Thread mThread = new Thread() {
			@Override
			public void run() {
				super.run();
				if (mDismissMSec > 0) {
					while (flag) {
						try {
							Thread.sleep(mDismissMSec);
							Message msg = mHandler.obtainMessage();
							msg.what = FLAG_DISMISS;
							mHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		/**
		 * Created without a Looper argument, so it binds to the thread that constructs the dialog,
		 * and the posted dismiss() runs on that thread.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == FLAG_DISMISS) {
					dismiss();
				}
			}
		};
	};
}

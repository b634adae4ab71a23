/*
 * Shows a splash screen with a growing line of dots while the app restores itself on a background
 * thread, then swaps it for the main screen. onStart starts a 500 ms timer and an init thread, and
 * both report through UIMsgHandler, which runs its messages on the looper of the thread that
 * constructed the fragment, so the start decision and view updates happen there. doStartEvderia
 * goes ahead once the timer has marked the minimum stay over and the init thread has finished. It
 * then finishes restoring the app on the handler's thread, shows the main screen and schedules an
 * upgrade check.
 */
package com.evderia.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.evderia.main.MainFragment;
import com.evderia.upgrade.UpgradeManager;
import com.evderia.user.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ViewWelcome extends Fragment {

	private final static String LOG_TAG = "FollowFragment";

	private java.util.Timer mTimer = null;
	private boolean mStartedEvderia = false;
	private boolean mTimerGone = false;
	private boolean mInited = false;

	/**
	 * Compared with mTimes, which grows once per 500 ms tick, so the minimum stay is about one
	 * second: ticks at 0 and 500 ms raise mTimes to 2, and the tick at 1000 ms sets mTimerGone.
	 */
	private final static int MIN_STAY_SECOND = 2;

	private int mTimes = 0;
	/**
	 * Ensures the timer and init thread are started only on the first onStart; later starts only
	 * call ShowLastClickPanel(false).
	 */
	private boolean mIsRunning = false;

	private TextView textViewDot = null;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * its messages are handled there.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(LOG_TAG, "onCreateView");

		View view = inflater.inflate(R.layout.view_welcome, container, false);

		textViewDot = (TextView) view.findViewById(R.id.textViewDot);

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			Log.v(LOG_TAG, "hidden");
		} else {
			Log.v(LOG_TAG, "show");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mIsRunning) {
			ContainerFragment.self().ShowLastClickPanel(false);
		} else {
			mIsRunning = true;
			mTimer = new java.util.Timer();
			mTimer.schedule(new java.util.TimerTask() {

				@Override
				public void run() {

					// this.cancel() stops only this task, and the rest of run still executes, so
					// the tick that ends the stay still sends its dot message.
					if (mTimerGone == false) {
						if (mTimes >= MIN_STAY_SECOND) {
							mTimerGone = true;
							Message msg = new Message();
							msg.what = UIMsgHandler.MSG_START_EVDERIA;
							mUIMsgHandler.sendMessage(msg);
							this.cancel();
						}
					}
					mTimes++;
					Message msgDot = new Message();
					msgDot.what = UIMsgHandler.MSG_DOT;
					msgDot.arg1 = mTimes;
					mUIMsgHandler.sendMessage(msgDot);
				}

			}, 0, 500);
			// Runs in parallel with the timer, and whichever of the two finishes last sends the
			// message that passes the check in doStartEvderia.
			new Thread(new InitRunnable(), "初始化线程").start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 启动单词苑
	 */
	synchronized private void doStartEvderia() {

		// This is reached from both the timer and the init thread's message, and it proceeds only
		// after both have finished. mStartedEvderia, under synchronized, keeps the body to one run.
		if (!mStartedEvderia && mTimerGone && mInited) {
			// Stops the timer's background thread, which no task uses after this point.
			mTimer.cancel();
			mStartedEvderia = true;

			MainFragment.GetActivity().toNotFullScreen();
			ContainerFragment.self().RestoreAppInMainThread();

			boolean is_test_package = UserInfo.self().isTestPackage();
			if (is_test_package) {
				//
				// 测试包直接过去
				//
				doLoginSuccess();
			} else {
				int user_id = 0;
				if (user_id == -1) // 未设置爆源id
				{
					ContainerFragment.ShowFragment(ContainerFragment.GetViewWelcome(),
							false);
					ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), true);
				} else {
					doStartEvderiaLogin();
				}
			}
		}
	}

	private class InitRunnable implements Runnable {

		private boolean running = true;

		public void Cancel() {
			running = false;
		}

		@Override
		public void run() {
			try {
				ContainerFragment.self().RestoreAppInWorkingThread();
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			} finally {
				// Kept in finally so that a failed restore still sets mInited and sends the start
				// message; without it the splash would never leave.
				mInited = true;
				Message msg = new Message();
				msg.what = UIMsgHandler.MSG_START_EVDERIA;
				mUIMsgHandler.sendMessage(msg);
			}
		}
	}

	private void doStartEvderiaLogin() {

		doLoginSuccess();
	}

	/**
	 * 登录成功，检查升级，并显示主界面
	 */
	public void doLoginSuccess() {

		// The upgrade check goes through a timer thread and the handler queue, not a direct call,
		// so it runs later on the handler's thread.
		doStartCheckUpgrade();
		ContainerFragment
				.ShowFragment(ContainerFragment.GetViewWelcome(), false);
		ContainerFragment.ShowFragment(ContainerFragment.self(), true);
	}

	private void doStartCheckUpgrade() {
		final java.util.Timer timer = new java.util.Timer();
		// The task cancels its timer after its first run, so the upgrade check runs once,
		// immediately, despite the 3000 ms period, and the timer's thread ends.
		timer.schedule(new java.util.TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = UIMsgHandler.MSG_CHECK_UPGRADE;
				mUIMsgHandler.sendMessage(msg);
				timer.cancel();
			}

		}, 0, 3000);
	}

	private class UIMsgHandler extends Handler {

		final static int MSG_START_EVDERIA = 0x1234;
		final static int MSG_DOT = 0x1235;
		final static int MSG_CHECK_UPGRADE = 0x1236;

		@Override
		public void handleMessage (Message msg) {
			// Codes other than the three below are ignored.
			switch (msg.what) {
				case MSG_START_EVDERIA:
					onStartEvderia();
					break;
				case MSG_DOT:
					onDot(msg.arg1);
					break;
				case MSG_CHECK_UPGRADE:
					onCheckUpgrade();
					break;
			}
		}

		private void onCheckUpgrade() {
			MainActivity activity = MainActivity.getActivity();
			UpgradeManager upgradeManager = new UpgradeManager(activity);
			upgradeManager.autoCheckUpdate();
		}

		private void onDot(int times) {
			String dot = "";
			// times % 7 cycles the dot count from 0 to 6: times 8 gives one dot, and times 7 gives
			// none.
			for (int i = 1; i <= times % 7; ++i) {
				dot = dot + ".";
			}
			textViewDot.setText(dot);
		}

		private void onStartEvderia() {
			doStartEvderia();
		}
	}

}

/*
 * Hosts the bottom navigation bar and switches the visible learning panel among word selection,
 * meaning, follow-reading, speaking and spelling. It also acts as a static locator for the
 * activity and many sibling fragments, caching each one the first time it is found in the
 * activity's FragmentManager. A practice-panel click first checks how many words are selected.
 * After a reset of the word choice, it also collects the sound files that are missing and
 * downloads them on a worker thread. That thread posts progress, failure and completion to a
 * Handler, which updates the download screen and finally shows the panel that was clicked. The
 * chosen panel is stored under KEY_LAST_ITEM so that RestoreAppInMainThread can reopen it.
 */
package com.evderia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evderia.R;
import com.evderia.app.help.HelpFollowFragment;
import com.evderia.app.help.HelpFragment;
import com.evderia.app.help.HelpMeaningFragment;
import com.evderia.app.help.HelpSpeakFragment;
import com.evderia.app.help.HelpSpellFragment;
import com.evderia.app.help.HelpWordsFragment;
import com.evderia.items.FollowFragment;
import com.evderia.items.IndexFragment;
import com.evderia.items.MeaningFragment;
import com.evderia.items.SpeakFragment;
import com.evderia.items.SpellFragment;
import com.evderia.task.TaskUserComment;
import com.evderia.user.UserBuyFragment;
import com.evderia.user.UserCenterFragment;
import com.evderia.user.UserInfo;
import com.evderia.user.UserLoginETFragment;
import com.evderia.user.UserLoginFragment;
import com.evderia.user.UserRegisterFragment;
import com.evderia.user.UserThirdBindEmailFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilDialogBase;
import com.evderia.util.UtilHttpDownload;
import com.evderia.util.UtilSowordsBase;
import com.evderia.view.ViewFullTransparent;
import com.evderia.view.ViewWelcome;
import com.evderia.widget.AboutUsFragment;
import com.evderia.widget.Feedback;
import com.evderia.widget.FragmentStatusManager;
import com.evderia.widget.SettingFragment;
import com.evderia.widget.SettingModeFragment;
import com.evderia.widget.ThirdConnectFragment;
import com.evderia.widget.WidgetLoadingFragment;
import com.evderia.widget.WordsDictFragment;
import com.evderia.widget.WordsDownloadSoundFragment;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContainerFragment extends Fragment {
	
	/**
	 * Tag used for every Log call in this class and its inner classes.
	 */
	private static final String LOG_TAG = "ContainerFragment";
	
	static Toast mToast = null;
	static AlertDialog.Builder mDialog = null;
	
	// -- for main activity -- //
	private static FragmentActivity activity = null;
	// ----- //
	
	// -------------------- //
	public static final boolean DEBUG = false;
	/**
	 * When true, DownloadSoundIfNotExist queues every selected word even if its sound file already
	 * exists.
	 */
	public static final boolean DEBUG_DOWNLOAD_EVERYTIME = false;
	public static final boolean DEBUG_HIDE_SOUND_DIR = false;
	
	// -------------------- //
	public static final String DOMAIN_URL = "http://word-trainer.example/";
	/**
	 * Base for sound URLs: DownloadRunnable appends the accent folder and "<word>.mp3" to it.
	 */
	public static final String SOUND_URL_PRE = DOMAIN_URL + "mobile/";
	
	// -------------------- //
	public static final int ITEM_NULL = 0;
	/**
	 * Stored under UtilAppBase.KEY_LAST_ITEM by ShowLastClickPanel, and read back by
	 * getLastFragmentID and checkLastPanelID to pick a fragment id or a button id.
	 */
	public static final int ITEM_WORDS = 1;
	public static final int ITEM_FOLLOW = 2;
	public static final int ITEM_SPEAK = 3;
	public static final int ITEM_MEANING = 4;
	public static final int ITEM_SPELL = 5;
	
	// -------------------- //
	public static final int MIN_SEL_WORD_COUNT = 10;
	/**
	 * Not read anywhere in this class.
	 */
	public static final int HTTP_TIMTOUT = 5000;
	
	// -------------------- //
	// for operations with user~
	private static UserLoginFragment sLoginFragment = null;
	private static UserLoginETFragment sLoginETFragment = null;
	private static UserRegisterFragment sRegisterFragment = null;
	private static UserBuyFragment sUserBuyFragment = null;
	private static UserCenterFragment sUserCenterFragment = null;
	
	// for operations with third~
	private static UserThirdBindEmailFragment sUserThirdBindEmailFragment = null;
	
	// for user comment~
	private static TaskUserComment sTaskUserComment = null;
	// ----------------------------- //
	private static ViewWelcome sViewWelcome = null;
	/**
	 * Cached by self(); like the other static fragment fields, it is filled lazily and then never
	 * refreshed.
	 */
	private static ContainerFragment sContainerFragment = null;
	
	private static IndexFragment sWordsFragment = null;
	private static MeaningFragment sMeaningFragment = null;
	private static FollowFragment sFollowFragment = null;
	private static SpeakFragment sSpeakFragment = null;
	private static SpellFragment sSpellFragment = null;
	private static SettingFragment sSettingFragment = null;
	private static HelpWordsFragment sHelpWordsFragment = null;
	private static HelpFollowFragment sHelpFollowFragment = null;
	private static HelpSpeakFragment sHelpSpeakFragment = null;
	private static HelpMeaningFragment sHelpMeaningFragment = null;
	private static HelpSpellFragment sHelpSpellFragment = null;
	private static AboutUsFragment sHelpAboutUsFragment  = null;
	private static HelpFragment sHelpFragment = null;
	private static Feedback sFeedback = null;
	private static WordsDownloadSoundFragment sWordsDownloadSoundFragment = null;
	private static WordsDictFragment sWordsDictFragment = null;
	private static ThirdConnectFragment sThirdConnectFragment = null;
	
	/**
	 * Created on demand by GetStatusMgr rather than looked up in the FragmentManager.
	 */
	private static FragmentStatusManager sStatusMgr = null;
	
	private static WidgetLoadingFragment sWidgetLoadingFragment = null;
	private static ViewFullTransparent sViewFullTransparent = null;
	
	// ------------------- //
	private Fragment mDisplayFragment = null;
	/**
	 * Status image whose background ShowLastClickPanel swaps to the nav drawable of the current
	 * panel.
	 */
	private ImageView mViewStatus = null;
	


	/**
	 * True when the word choice has been reset, by confirming the words dialog, by restoring onto
	 * the words panel or by cancelling a download. The next accepted practice click then resets
	 * the practice panels and checks the sound files before showing anything.
	 */
	private boolean mNeedReset = false;
	/**
	 * Button id of the panel that is current or about to be shown; ShowLastClickPanel switches on
	 * it, and download failure or cancel puts it back to btnWords.
	 */
	private int mUserClickPanelID = R.id.btnWords;

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment; messages from the download thread are therefore handled there.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	/**
	 * Holds the most recently started download thread; replaced on each new download.
	 */
	private Thread mDownloadThread = null;
	private DownloadRunnable mDownloadRunnable = null;
	
	/**
	 * Makes getStatusItemId return the stored fragment id only on its first call.
	 */
	private boolean mItemRestore = true;
	
	/**
	 * One instance is attached to each of the five bottom buttons; they share state through the
	 * outer fragment's fields.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hide others
			ShowSettingFragment(false);
			
			// The clicked button's view id is compared with the panel ids, so it must match one of
			// R.id.btnWords, btnMeaning, btnFollow, btnSpeak or btnSpell.
			int clickID = v.getId();
			
			
			// The analytics event is sent before the same-panel check, so repeated clicks on the
			// current panel are still counted.
			onClickPanelBtn(clickID);
			
			// Clicking the panel that is already current does nothing more.
			if (clickID == mUserClickPanelID) {
				return;
			}


			// The words button never switches directly. Without a pending reset it asks for
			// confirmation first; with a pending reset already in place, the click does nothing
			// further.
			if (clickID == R.id.btnWords) {
				
				if (!mNeedReset) {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
					dialog.setTitle("警告");
					dialog.setIcon(R.drawable.logo_48);
					dialog.setMessage("进入首页将会清除当前学习状态的记忆，您确定进入首页吗？");
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The reset flag is set before the panel switch, so the next practice
							// click takes the reset-and-download path.
							mNeedReset = true;

							sWordsFragment.Reset();
							mUserClickPanelID = R.id.btnWords;
							ShowLastClickPanel(true);
						}
					});
					
					dialog.create().show();
				}
				
			} else {
				// A practice panel is allowed only if the whole current page is selected or at
				// least MIN_SEL_WORD_COUNT words are. For example, 8 of 8 on a page passes, 5 of
				// 20 fails with the "no fewer than 10" hint, and 0 selected fails with the "please
				// choose words" hint.
				IndexFragment wordsFragment = GetIndexFragment();
				
				int curPageWordCount = wordsFragment.GetCurPageWordCount();
				int selWordCount = wordsFragment.GetSelWordCount();
				
				if (selWordCount < curPageWordCount && selWordCount < MIN_SEL_WORD_COUNT) {
					String limitHint = "请您选择练习的词汇";
					if (selWordCount > 0) {
						limitHint = "选择的词汇不少于";
						limitHint += Integer.toString(MIN_SEL_WORD_COUNT); 
						limitHint += "个";
					}
					
					// show hint for
					ShowHint(limitHint);
				}
				else {
					// The target is recorded before any download, so a successful download shows
					// this panel; DownloadFailure and CancelDownloadWords set it back to btnWords.
					mUserClickPanelID = clickID;
					
					// After a reset, all four practice panels are reset together. The panel is
					// then shown by DownloadSoundIfNotExist, either at once when no sound is
					// missing or through the Handler after the download ends.
					if (mNeedReset) {
						// 重新选择了单词，不显示面板。
						
						mNeedReset = false;
						
						// 重置各面板
						sMeaningFragment.Reset();
						sFollowFragment.Reset();
						sSpeakFragment.Reset();
						sSpellFragment.Reset();
						
						DownloadSoundIfNotExist();
						return;
					}
					
					ShowLastClickPanel(true);
				}
			}
		}
		
		/**
		 * Maps UserInfo's check result to a boolean: only CHECK_RESULT_VALID yields true. Timeout,
		 * ended-session and invalid results trigger their UserInfo or hint side effects and return
		 * false, and any other result returns false silently.
		 */
		private boolean checkUserTime()
		{
			boolean result = false;
			
			// check user time
			UserInfo.CHECK_RESULT checkResult = UserInfo.self().checkUserTime();
			UserInfo.CHECK_RESULT defaultResult = UserInfo.CHECK_RESULT.CHECK_RESULT_NON;
			
			if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME) {
				UtilSowordsBase.HintMsg("糟糕，与服务器通信失败！");
			} else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_END_SESSION) {
				
				UserInfo.self().doSessionended();
			}
			else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_INVALID) {
				UserInfo.self().hintBuyAndExit();
			}
			else if (checkResult == UserInfo.CHECK_RESULT.CHECK_RESULT_VALID) {	
				result = true;
			}
			
			return result;
		}
	}
	
	/**
	 * Runs UI updates requested by the download thread on the Handler's looper thread.
	 */
	private class UIMsgHandler extends Handler {
		static final int MSG_SHOW_CLICKED_PANEL = 4660;
		static final int MSG_SET_DOWNLOAD_PROGRESS = 4661;
		static final int MSG_SET_DOWNLOAD_FAILURE = 4662;
		
		@Override
		public void handleMessage(Message msg) {
			// The failure case has no break and continues into the default case, which does
			// nothing.
			switch (msg.what) {
			case MSG_SHOW_CLICKED_PANEL:
			{
				ShowLastClickPanel(true);
				break;
			}
			case MSG_SET_DOWNLOAD_PROGRESS:
			{
				SetDownloadProgress(msg.arg1);
				break;
			}
			case MSG_SET_DOWNLOAD_FAILURE:
			{
				// Switches the download screen to its failure state; mUserClickPanelID was already
				// reset by DownloadFailure before this message was sent.
				WordsDownloadSoundFragment fregment = GetWordsDownloadSoundFragment();
				fregment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOAD_FAILURE);
			}
			default:
			
				break;
			}
		}
		
		/**
		 * Forwards a 0–100 overall percent, as computed in DownloadRunnable.run, to the download
		 * screen.
		 */
		private void SetDownloadProgress(int downloadPercent) {
			WordsDownloadSoundFragment fragment = GetWordsDownloadSoundFragment();
			fragment.SetProgress(downloadPercent);
		}
	}
	
	/**
	 * Runnable adapter that calls a UtilHttpDownload's run on whichever thread executes it.
	 */
	private class DownloadWordThread implements Runnable {
		private UtilHttpDownload mDownload = null;
		
		public DownloadWordThread(UtilHttpDownload download) {
			mDownload = download;
		}
		
		@Override
		public void run() {
			mDownload.run();
		}
	}
	
	/**
	 * Downloads the queued words' mp3 files one after another into the accent's sound directory
	 * and reports progress through mUIMsgHandler.
	 */
	private class DownloadRunnable implements Runnable {
		/**
		 * Volatile so that a Cancel() from the UI thread is seen by the polling loops in run().
		 */
		private volatile boolean running = true;
		private List<String>  mListWordsNeedDown = null;
		
		public DownloadRunnable(List<String> listWordsNeedDown) {
			mListWordsNeedDown = listWordsNeedDown;
		}
		
		/**
		 * Only clears the flag; the inner loop then stops polling, cancels the current transfer
		 * and lets the outer loop exit.
		 */
		public void Cancel() {
			running = false;
		}
		
		@Override
		public void run() {
			// download the word.mp3 one by one 

			String soundType = null;
			String soundDirPre =null;
			
			// The accent setting chooses both the remote folder and the local directory, matching
			// the directory that DownloadSoundIfNotExist checked.
			SettingFragment setting = GetSettingFragment();
			SettingFragment.LANG_TYPE langType = setting.GetLangType();
			
			if (langType == SettingFragment.LANG_TYPE.TYPE_USA) {
				soundType = "EnglishSound/USAStyle/";
				soundDirPre = UtilSowordsBase.getEvderiaSoundUsaDir();
			} 
			else if (langType == SettingFragment.LANG_TYPE.TYPE_ENG) {
				soundType = "EnglishSound/EngStyle/";
				soundDirPre = UtilSowordsBase.getEvderiaSoundEngDir();
			}
			
			String wordFileName, url, localFullName;
			UtilHttpDownload download;
			
			int i = 0;
			// Each word is an equal share of 100%. The list is never empty here, because
			// DownloadSoundIfNotExist only starts the thread when it has at least one word.
			final float per_word_percent = 100.0f/mListWordsNeedDown.size();
			downloadLoop:
			while (running && i < mListWordsNeedDown.size()) {

				// The word's spelling is used as the file name both remotely and locally, so the
				// existence check in DownloadSoundIfNotExist finds it afterwards.
				wordFileName = mListWordsNeedDown.get(i) + ".mp3";
				url = ContainerFragment.SOUND_URL_PRE + soundType + wordFileName;
				localFullName = soundDirPre + "/" + wordFileName;
				
		    	try {
					download = new UtilHttpDownload(new URL(url), localFullName);
			    	
					download.setBufferSize(64);
					
					// Share already earned by the finished words, e.g. with 4 words (25 each) and
					// i = 2, this is 50.
					int downloadedWordsPercent = (int)(i * per_word_percent);
					// Busy-polls the transfer's status until it finishes, fails or the runnable is
					// cancelled.
					while (running) {
						int status = download.getStatus();
						// On error, the partial file is deleted so that a later existence check
						// queues the word again; running is cleared so that the continue ends the
						// outer loop too.
						if (status == UtilHttpDownload.ERROR) {
							running = false;
							Log.e(LOG_TAG, "Download error");
							
							File file = new File(localFullName);
							if (file.exists()) {
								file.delete();
							}
							
							DownloadFailure();
							continue downloadLoop;
						}
						else if (status == UtilHttpDownload.DOWNLOADING) {
							
							// Scales the current word's progress into its share: a progress of 40
							// with a 25% share adds (int)(40 × 25 / 100) = 10, giving 50 + 10 = 60
							// overall.
							int curWordDownloadedPercent = (int)(download.getProgress() * per_word_percent/100);
							
							int downloadPercent = downloadedWordsPercent + curWordDownloadedPercent;
							
							Message message = new Message();
							message.what = UIMsgHandler.MSG_SET_DOWNLOAD_PROGRESS;
							message.arg1 = downloadPercent;
							mUIMsgHandler.sendMessage(message);
						}
						else if (status == UtilHttpDownload.COMPLETE || status == UtilHttpDownload.CANCELLED) {
							// this word is done, go on with the next one
							i++;
							// A cancelled transfer is treated like a completed one and moves on to
							// the next word.
							continue downloadLoop;
						}
					}
					
					// cancelled while downloading
					download.cancel();
				} catch (Exception e) {
					// Any exception, for example a malformed URL, deletes the partial file,
					// reports failure and stops the whole batch.
					e.printStackTrace();
					Log.e(LOG_TAG, e.toString());
					
					File file = new File(localFullName);
					if (file.exists()) {
						file.delete();
					}
					
					DownloadFailure();
					break;
				}
		    	
			}
			
			// Success is reported only when every word was handled; an error or a cancel leaves i
			// short of the size.
			if (i >= mListWordsNeedDown.size()) {
				Message message = new Message();
				message.what = UIMsgHandler.MSG_SET_DOWNLOAD_PROGRESS;
				message.arg1 = 100;
				mUIMsgHandler.sendMessage(message);
				
				// Keeps the 100% state on screen for about a second before the panel switch.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				DownloadSuccessful();
			}
		}
		
		/**
		 * Runs on the download thread: it hides the download screen, then asks the Handler to show
		 * the clicked panel.
		 */
		private void DownloadSuccessful() {
			
			Log.v(LOG_TAG, "DownloadSuccessful");
			
			ShowDownloadFragment(false);
			
			Message message = new Message();
			message.what = UIMsgHandler.MSG_SHOW_CLICKED_PANEL;
			mUIMsgHandler.sendMessage(message);
		}
		
		/**
		 * Resets the target panel so that the practice panel chosen before the download is not
		 * treated as current, then asks the Handler to show the failure state.
		 */
		private void DownloadFailure() {
			mUserClickPanelID = R.id.btnWords;
			
			Log.e(LOG_TAG, "DownloadFailure");

			
			Message message = new Message();
			message.what = UIMsgHandler.MSG_SET_DOWNLOAD_FAILURE;
			mUIMsgHandler.sendMessage(message);
		}
	}

	/**
	 * Inflates the container and sizes the bottom bar from the screen width: a 720 px wide screen
	 * gives a height of (int)(0.15416 × 720) = 110 px.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_container, container,
				false);
		// 底部  Layout
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layoutBottom);
		// 获取屏幕宽度
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// 绝对高度 = 0.154（底部条高度）× width（屏幕宽度）。
		int height = (int)(0.15416 * width);
		// LinearLayout
       	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
       	// 重新设置布局底部面板的大小
       	layout.setLayoutParams(params);
		
		// Stores the hosting activity in the static field that every static getter below depends
		// on; before this runs, those getters dereference null.
		activity = getActivity();
		
		// Each of the five buttons gets its own listener, and all of them route through
		// onClickPanelBtn and the shared panel state.
		mViewStatus = (ImageView)view.findViewById(R.id.imageViewStatus);

		Log.v(LOG_TAG, "inflate");
		// 默认 选词
		Button buttonWords = (Button) view.findViewById(R.id.btnWords);
		buttonWords.setOnClickListener(new MyOnClickListener());
		
		// 词义
		Button buttonMeaning = (Button) view.findViewById(R.id.btnMeaning);
		buttonMeaning.setOnClickListener(new MyOnClickListener());
		
		// 跟读
		Button buttonFollow = (Button) view.findViewById(R.id.btnFollow);
		buttonFollow.setOnClickListener(new MyOnClickListener());
	
		// 朗读
		Button buttonSpeak = (Button) view.findViewById(R.id.btnSpeak);
		buttonSpeak.setOnClickListener(new MyOnClickListener());
		
		// 拼写
		Button buttonSpell = (Button) view.findViewById(R.id.btnSpell);
		buttonSpell.setOnClickListener(new MyOnClickListener());
		
		Log.v(LOG_TAG, "setOnClickListener");

		return view;
	}
	
	/**
	 * Only logs visibility changes; it does not change any panel state.
	 */
	@Override
	public void onHiddenChanged (boolean hidden) {
		if (hidden) {
			Log.v(LOG_TAG, "hidden");
		}
		else {
			Log.v(LOG_TAG, "show");
		}
	}
	
	/**
	 * Restores each learning fragment, then reopens the last stored panel without treating it as a
	 * user click.
	 */
	public void RestoreAppInMainThread() {
		
		// Exceptions are swallowed so that the panel restore below still runs; a failure in one
		// fragment skips the fragments listed after it in this block.
		try {
			GetIndexFragment().RestoreApp();
			GetFollowFragment().RestoreApp();
			GetSpeakFragment().RestoreApp();
			GetMeaningFragment().RestoreApp();
			GetSpellFragment().RestoreApp();
			GetWordsDictFragment().RestoreApp();
			
		} catch (Exception e) {
			if (e!=null)
				e.printStackTrace();
		}
		
		try {
			
			// Also sets mNeedReset when the stored item is the words panel.
			mUserClickPanelID = checkLastPanelID();
			ShowLastClickPanel(false);
		} catch (Exception e) {
			if (e!=null)
				e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike the main-thread counterpart, it also covers the settings fragment, and exceptions
	 * propagate to the caller.
	 */
	public void RestoreAppInWorkingThread() {
		GetSettingFragment().RestoreAppInWorkingThread();
		GetIndexFragment().RestoreAppInWorkingThread();
		GetFollowFragment().RestoreAppInWorkingThread();
		GetSpeakFragment().RestoreAppInWorkingThread();
		GetMeaningFragment().RestoreAppInWorkingThread();
		GetSpellFragment().RestoreAppInWorkingThread();
		GetWordsDictFragment().RestoreAppInWorkingThread();
	}
	
	/**
	 * Only raises flags, so the dictionary tree and the current index page refresh the next time
	 * they are shown.
	 */
	public void onLearningUpdate() {
		
		GetWordsDictFragment().setNeedUpdateTreeUICtrl(true);
		GetIndexFragment().setNeedToUpdateCurPageOnShow(true);
	}
	
	/**
	 * The first call returns the fragment id stored for the last item; every later call returns
	 * fragment_words.
	 */
	private int getStatusItemId() {
		int id = R.id.fragment_words;
		
		if (mItemRestore) {
			mItemRestore = false;
			id = getLastFragmentID();
		}

		return id;
	}
	
	/**
	 * ITEM_NULL and unknown stored values fall back to fragment_words.
	 */
	private int getLastFragmentID() {
		int id = R.id.fragment_words;
		
		/* 默认 选词*/
		int ret = UtilAppBase.DataGetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_WORDS);
		
		switch (ret) {
		case ITEM_NULL:
			break;
		case ITEM_WORDS:
			id = R.id.fragment_words;
			break;
		case ITEM_FOLLOW:
			id = R.id.fragment_follow;
			break;
		case ITEM_SPEAK:
			id = R.id.fragment_speak;
			break;
		case ITEM_MEANING:
			id = R.id.fragment_meaning;
			break;
		case ITEM_SPELL:
			id = R.id.fragment_spell;
			break;
		default:
			break;
		}
		
		return id;
	}
	
	/**
	 * Same mapping as getLastFragmentID, but to button ids.
	 */
	private int checkLastPanelID() {
		int id = R.id.btnWords;
		
		/* 默认 选词*/
		int ret = UtilAppBase.DataGetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_WORDS);
		
		switch (ret) {
		case ITEM_NULL:
			break;
		case ITEM_WORDS:
			// Restoring onto the words panel counts as a fresh word choice, so the next practice
			// click resets the panels and checks sounds again.
			mNeedReset = true;
			id = R.id.btnWords;
			break;
		case ITEM_FOLLOW:
			id = R.id.btnFollow;
			break;
		case ITEM_SPEAK:
			id = R.id.btnSpeak;
			break;
		case ITEM_MEANING:
			id = R.id.btnMeaning;
			break;
		case ITEM_SPELL:
			id = R.id.btnSpell;
			break;
		default:
			break;
		}
		
		return id;
	}
	
	/**
	 * Sends a bottom-navigation analytics event through TCAgent with a label for the button;
	 * unrecognised ids keep the default "unknown" label.
	 */
	private void onClickPanelBtn(int id) {
		String strNavigate = "未知";
		if (id == R.id.btnWords)
			strNavigate = "单词选择";
		else if (id == R.id.btnFollow)
			strNavigate = "跟读练习";
		else if (id == R.id.btnSpeak)
			strNavigate = "朗读练习";
		else if (id == R.id.btnMeaning)
			strNavigate = "词义练习";
		else if (id == R.id.btnSpell)
			strNavigate = "拼写练习";

		
		
		TCAgent.onEvent(getActivity(), "底部导航", "点击 " + strNavigate);
	}
	
	/**
	 * Collects the selected words whose mp3 is missing or empty. If there are none, it shows the
	 * clicked panel at once. Otherwise it shows the download screen and starts a DownloadRunnable
	 * on a new thread. It always returns true.
	 */
	public boolean DownloadSoundIfNotExist() {
		
		String soundDirPre =null;
		
		// The accent decides which local directory is checked, and it must match the directory
		// DownloadRunnable writes to.
		SettingFragment setting = GetSettingFragment();
		SettingFragment.LANG_TYPE langType = setting.GetLangType();
		
		if (langType == SettingFragment.LANG_TYPE.TYPE_USA) {
			soundDirPre = UtilSowordsBase.getEvderiaSoundUsaDir();
		} 
		else if (langType == SettingFragment.LANG_TYPE.TYPE_ENG) {
			soundDirPre = UtilSowordsBase.getEvderiaSoundEngDir();
		}
		

		
		// Each selected word is a map, and its "Spelling" value is used as the file name.
		List<Map<String, String>> listSelWords = GetIndexFragment().GetSelWords();		
		
		String word, localFullName;
		File file;
		List<String> listWordsNeedDown = new ArrayList<String>();
		for (int i = 0; i < listSelWords.size(); i++) {
			word = listSelWords.get(i).get("Spelling");
			
			// Entries without a spelling are skipped, so they are never queued.
			if (word == null || word.length() == 0) {
				continue;
			}
			
			localFullName = soundDirPre + "/" + word + ".mp3";
			file = new File(localFullName);
	    	
			// A zero-length file counts as missing. For example, with 3 selected words and one
			// absent file, the queue holds 1 word, which then carries the full 100%.
			if (DEBUG_DOWNLOAD_EVERYTIME || !file.exists() || file.length() == 0) {
				// 不存在单词， 需要下载 
				listWordsNeedDown.add(word);
			}

		}
		
		if (listWordsNeedDown.size() == 0) {
			
			ShowLastClickPanel(true);
		}
		else {
			// 显示下载界面
			WordsDownloadSoundFragment fragment = GetWordsDownloadSoundFragment();
			// The download screen is reset to downloading state with 0% before it is shown,
			// clearing any earlier failure state.
			fragment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOADING);
			fragment.setTitle("正在下载所选单词，wifi下载更佳！");
			fragment.SetProgress(0);
			// The screen's option button cancels: it hides the screen and stops the runnable.
			fragment.setOnOptionListener(new WordsDownloadSoundFragment.OnOptionListener() {
				
				@Override
				public void onOption() {
					// cancel
					ShowDownloadFragment(false);
					CancelDownloadWords();
				}
			});
		
			
			// Shown through commitAllowingStateLoss, like all ShowFragment calls.
			ShowFragment(fragment, true);
			
			// The runnable reference is kept so that CancelDownloadWords can stop it.
			mDownloadRunnable = new DownloadRunnable(listWordsNeedDown);
			mDownloadThread = new Thread(mDownloadRunnable, "下载线程");
			mDownloadThread.start();
		}
		
		return true;
	}
	
	public void CancelDownloadWords() {
		// A pending reset makes the next practice click check the sound files again and restart
		// the download; the word list stays, so that click may be on the same panel button.
		// Clearing the reference makes repeated calls do nothing.
		mNeedReset = true;
		mUserClickPanelID = R.id.btnWords;
		if (mDownloadRunnable != null) {
			mDownloadRunnable.Cancel();
			mDownloadRunnable = null;
		}
	}
	
	/**
	 * Has an empty body; progress is set through UIMsgHandler.SetDownloadProgress instead.
	 */
	public void SetDownloadProgress() {
		
	}

	
	/**
	 * Forces the words panel without the confirmation dialog or a reset.
	 */
	public void ShowWordsPanel() {
		mUserClickPanelID = R.id.btnWords;
		ShowLastClickPanel(false);
	}
	
	/**
	 * Hides the previously shown panel, stores the new one under KEY_LAST_ITEM, initialises it,
	 * updates the status image and shows it together with the container.
	 */
	public void ShowLastClickPanel(boolean from_user_click) {
		FragmentManager fm = getActivity().getSupportFragmentManager();	   
		FragmentTransaction ft = fm.beginTransaction();
		// On the first call there is nothing to hide yet.
		if (mDisplayFragment != null)
			ft.hide(mDisplayFragment);
		
		// For an id that matches no case, mDisplayFragment keeps its old value, so the same
		// fragment is hidden and then shown again.
		switch (mUserClickPanelID) {
		case R.id.btnMeaning:
			
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_MEANING);
	        mDisplayFragment = fm.findFragmentById(R.id.fragment_meaning);
			// Meaning and spelling receive the caller's from_user_click flag, while follow and
			// speak below always get false; the words panel is not initialised at all.
			GetMeaningFragment().Init(from_user_click);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_meaning));

			Log.v(LOG_TAG, "fragment_meaning");
			break;
		case R.id.btnWords:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_WORDS);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_words);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_words));
			
			Log.v(LOG_TAG, "fragment_words");
			break;
		case R.id.btnFollow:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_FOLLOW);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_follow);
			GetFollowFragment().Init(false);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_follow));
			
			Log.v(LOG_TAG, "fragment_follow");
			break;
		case R.id.btnSpeak:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_SPEAK);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_speak);
			GetSpeakFragment().Init(false);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_speak));
			
			Log.v(LOG_TAG, "fragment_speak");
			break;
		case R.id.btnSpell:
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LAST_ITEM, ITEM_SPELL);
			mDisplayFragment = fm.findFragmentById(R.id.fragment_spell);
			GetSpellFragment().Init(from_user_click);
			mViewStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_spell));

			
			Log.v(LOG_TAG, "fragment_spell");
			break;
		default:
			break;
		}

		// The stored id must resolve to a fragment in the layout; otherwise nothing new is shown.
		if (mDisplayFragment != null)
			ft.show(mDisplayFragment);
		
		ft.show(fm.findFragmentById(R.id.fragment_container));
		// Plain commit, unlike ShowFragment, so a call after the activity has saved its state
		// throws IllegalStateException.
		ft.commit();
	}

	// ------------------------- //
	public static Activity GetActivity() {
		// The activity is null until onCreateView has stored it.
		return activity;
	}
	
	/**
	 * Dereferences the stored activity, so calling it before onCreateView fails.
	 */
	public static Context GetContext() {
		return activity.getApplicationContext();
	}
	
	public static Drawable GetDrawable(int id) {
		return activity.getResources().getDrawable(id);
	}
	
	public static int GetColor(int id) {
		return activity.getResources().getColor(id);
	}
	
	/**
	 * Offers a "select all" button that selects every word on the current index page, and shows
	 * the dialog through AutoCloseDialog.
	 */
	public static void ShowHint(String text) {
		// Show the user tip
		
		AlertDialog dialog = new AlertDialog.Builder(UtilAppBase.getActivity())   
				.setTitle("温馨提示")
				.setPositiveButton("全选", new DialogInterface.OnClickListener() {   
					@Override
					public void onClick(DialogInterface dialogInterface, final int which) {
						GetIndexFragment().doSelectCurrentPageAll();
						
					}   
				})  
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}   
				})
				.setMessage(text) 
				.create();  
		
		UtilDialogBase.AutoCloseDialog autoCloseDialog = new UtilDialogBase.AutoCloseDialog(dialog);
		autoCloseDialog.show();
		

    }
	
	/**
	 * Single-button variant that passes the given delay to AutoCloseDialog.show.
	 */
	public static void ShowHint(String text, long dismissMillSecond) {
		// Show the user tip
		
		AlertDialog dialog = new AlertDialog.Builder(UtilAppBase.getActivity())   
				.setTitle("温馨提示")
				.setPositiveButton("确定", null)  
				.setMessage(text) 
				.create();  
		
		UtilDialogBase.AutoCloseDialog autoCloseDialog = new UtilDialogBase.AutoCloseDialog(dialog);
		autoCloseDialog.show(dismissMillSecond);
		

    }
	
	/**
	 * Ignores null fragments and only queues show or hide when the current visibility differs. It
	 * commits with state loss allowed, so it can run after the activity saved its state, at the
	 * cost of the change not being kept.
	 */
	public static void ShowFragment(Fragment fragment, boolean bShow) {
		if (fragment != null) {
			FragmentManager fm = activity.getSupportFragmentManager();	   
			FragmentTransaction ft = fm.beginTransaction();
			
			if (bShow) {
				if (fragment.isHidden()) {
					ft.show(fragment);
				}

			} else {

				if (!fragment.isHidden()) {
					ft.hide(fragment);
				}

			}
			
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Called first on every bottom-button click, so the settings screen is always closed before a
	 * panel change.
	 */
	public static void ShowSettingFragment(boolean bShow) {

		ShowFragment(GetSettingFragment(), bShow);
	
	}
	
	public static void ShowDownloadFragment(boolean bShow) {
		ShowFragment(GetWordsDownloadSoundFragment(), bShow);
	}
	
	public static void ShowWordsDictFragment(boolean bShow) {
		ShowFragment(GetWordsDictFragment(), bShow);
	}
	
	// The help and about-us screens are shown on the screen stack, so that their Back (GoBack) hides them.
	private static void ShowOnStatusMgr(Fragment fragment, boolean bShow) {
		if (bShow) GetStatusMgr().ShowOnTop(fragment); else ShowFragment(fragment, false);
	}
	
	public static void ShowHelpWordsFragment(boolean bShow) {
		ShowOnStatusMgr(GetHelpWordsFragment(), bShow);
	}
	
	public static void ShowHelpFollowFragment(boolean bShow) {
		ShowOnStatusMgr(GetHelpFollowFragment(), bShow);
	}
	
	public static void ShowHelpSpeakFragment(boolean bShow) {
		ShowOnStatusMgr(GetHelpSpeakFragment(), bShow);
	}
	
	public static void ShowHelpMeaningFragment(boolean bShow) {
		ShowOnStatusMgr(GetHelpMeaningFragment(), bShow);
	}
	
	public static void ShowHelpSpellFragment(boolean bShow) {
		ShowOnStatusMgr(GetHelpSpellFragment(), bShow);
	}
	
	public static void ShowHelpAboutUsFragment(boolean bShow) {
		ShowOnStatusMgr(GetHelpAboutUsFragment(), bShow);
	}
	
	public static void ShowThirdConnectFragment(boolean bShow) {
		ShowFragment(GetThirdConnectFragment(), bShow);
	}

	
	// 昼夜模式
	public static void ChangeSettingMode(boolean dayMode) {
		
		// Looked up on every call rather than cached, and skipped when the layout has no mode
		// fragment.
		SettingModeFragment modeFragment =  (SettingModeFragment) ContainerFragment.GetFragment(R.id.fragment_setting_mode);
		if (modeFragment != null)
			modeFragment.ChangeMode(dayMode);
	}

	
	// -------------------------- //

	public static IndexFragment GetIndexFragment() {
		// This and the cached getters below keep the first non-null result of findFragmentById. A
		// null result is looked up again on the next call; a cached reference is never refreshed,
		// even if the activity changes.
		if (sWordsFragment == null) {
			sWordsFragment = (IndexFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_words);
		}
		
		return sWordsFragment;
	}
	
	/**
	 * The container itself is found by its layout id, so static callers reach this instance
	 * without holding a reference.
	 */
	public static ContainerFragment self() {
		if (sContainerFragment == null) {
			sContainerFragment = (ContainerFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
		
		return sContainerFragment;
	}
	
	/**
	 * Uncached lookup by id in the stored activity's FragmentManager.
	 */
	public static Fragment GetFragment(int id) {
		FragmentManager fm = activity.getSupportFragmentManager();
		return fm.findFragmentById(id);
	}
	
	public static ViewWelcome GetViewWelcome() {
		if (sViewWelcome == null) {
			sViewWelcome = (ViewWelcome) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_view_welcome);
		}
		return sViewWelcome;
	}
	
	public static UserLoginFragment GetLoginFragment() {
		if (sLoginFragment == null) {
			sLoginFragment = (UserLoginFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_user_login);
		}
		return sLoginFragment;
	}
	
	public static UserLoginETFragment GetUserLoginETFragment() {
		if (sLoginETFragment == null) {
			sLoginETFragment = (UserLoginETFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_user_login_et);
		}
		return sLoginETFragment;
	}
	
	public static UserRegisterFragment GetUserRegisterFragment() {
		if (sRegisterFragment == null) {
			sRegisterFragment = (UserRegisterFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_user_register);
		}
		return sRegisterFragment;
	}
	
	public static UserCenterFragment GetUserCenterFragment() {
		if (sUserCenterFragment == null) {
			sUserCenterFragment = (UserCenterFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_user_center);
		}
		return sUserCenterFragment;
	}
	
	public static UserThirdBindEmailFragment GetUserThirdBindEmailFragment() {
		if (sUserThirdBindEmailFragment == null) {
			sUserThirdBindEmailFragment = (UserThirdBindEmailFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_user_third_bind_email);
		}
		return sUserThirdBindEmailFragment;
	}
	
	public static UserBuyFragment GetUserBuyFragment() {
		if (sUserBuyFragment == null) {
			sUserBuyFragment = (UserBuyFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_user_buy);
		}
		return sUserBuyFragment;
	}
	
	public static TaskUserComment GetTaskUserComment() {
		if (sTaskUserComment == null) {
			sTaskUserComment = (TaskUserComment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_task_user_comment);
		}
		return sTaskUserComment;
	}
	
	public static MeaningFragment GetMeaningFragment() {
		if (sMeaningFragment == null) {
			sMeaningFragment = (MeaningFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_meaning);
		}
		
		return sMeaningFragment;
	}
	
	public static FollowFragment GetFollowFragment() {
		if (sFollowFragment == null) {
			sFollowFragment = (FollowFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_follow);
		}
		
		return sFollowFragment;
	}
	
	public static SpeakFragment GetSpeakFragment() {
		if (sSpeakFragment == null) {
			sSpeakFragment = (SpeakFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_speak);
		}
		
		return sSpeakFragment;
	}
	
	public static SpellFragment GetSpellFragment() {
		if (sSpellFragment == null) {
			sSpellFragment = (SpellFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_spell);
		}
		
		return sSpellFragment;
	}
	
	public static WordsDownloadSoundFragment GetWordsDownloadSoundFragment() {
		if (sWordsDownloadSoundFragment == null) {
			sWordsDownloadSoundFragment = (WordsDownloadSoundFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_words_download_sound);
		}
		
		return sWordsDownloadSoundFragment;
	}
	
	public static WidgetLoadingFragment GetWidgetLoadingFragment() {
		if (sWidgetLoadingFragment == null) {
			sWidgetLoadingFragment = (WidgetLoadingFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_widget_loading);
		}
		
		return sWidgetLoadingFragment;
	}
	
	public static WordsDictFragment GetWordsDictFragment() {
		if (sWordsDictFragment == null) {
			sWordsDictFragment = (WordsDictFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_words_dict);
		}
		
		return sWordsDictFragment;
	}
	
	// setting
	public static SettingFragment GetSettingFragment() {
		if (sSettingFragment == null) {
			sSettingFragment = (SettingFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_setting);
		}
		
		return sSettingFragment;
	}
	
	public static HelpWordsFragment GetHelpWordsFragment() {
		if (sHelpWordsFragment == null) {
			sHelpWordsFragment = (HelpWordsFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_words);
		}
		
		return sHelpWordsFragment;
	}
	
	public static HelpFollowFragment GetHelpFollowFragment() {
		if (sHelpFollowFragment == null) {
			sHelpFollowFragment = (HelpFollowFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_follow);
		}
		
		return sHelpFollowFragment;
	}
	
	public static HelpSpeakFragment GetHelpSpeakFragment() {
		if (sHelpSpeakFragment == null) {
			sHelpSpeakFragment = (HelpSpeakFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_speak);
		}
		
		return sHelpSpeakFragment;
	}
	
	public static HelpMeaningFragment GetHelpMeaningFragment() {
		if (sHelpMeaningFragment == null) {
			sHelpMeaningFragment = (HelpMeaningFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_meaning);
		}
		
		return sHelpMeaningFragment;
	}
	
	public static HelpSpellFragment GetHelpSpellFragment() {
		if (sHelpSpellFragment == null) {
			sHelpSpellFragment = (HelpSpellFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_spell);
		}
		
		return sHelpSpellFragment;
	}
	
	public static AboutUsFragment GetHelpAboutUsFragment() {
		if (sHelpAboutUsFragment == null) {
			sHelpAboutUsFragment = (AboutUsFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_about_us);
		}
		
		return sHelpAboutUsFragment;
	}
	
	public static HelpFragment GetHelpFragment() {
		if (sHelpFragment == null) {
			sHelpFragment = (HelpFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_help_word_dict);
		}
		
		return sHelpFragment;
	}
	
	public static ViewFullTransparent GetViewFullTransparent() {
		if (sViewFullTransparent == null) {
			sViewFullTransparent = (ViewFullTransparent)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_view_full_transparent);
		}
		
		return sViewFullTransparent;
	}
	
	//vol : 0-255
	public static void setBrightness(int level) {
	     //保存为系统亮度方法1
	     Settings.System.putInt(activity.getContentResolver(),
		      Settings.System.SCREEN_BRIGHTNESS, level);
	     // Besides the system setting above, the current window's brightness is set as a 0–1
	     // fraction, e.g. level 128 gives 128 / 255 ≈ 0.50.
	     Window window = activity.getWindow();
	     //保存为系统亮度方法2
	     WindowManager.LayoutParams lp = window.getAttributes(); 
	     float f = level/255.0f; 
	     lp.screenBrightness = f; 
	     activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * A single FragmentStatusManager is shared by every ShowOnStatusMgr call.
	 */
	public static FragmentStatusManager GetStatusMgr() {
		if (sStatusMgr == null) {
			sStatusMgr = new FragmentStatusManager();
		}
		
		return sStatusMgr;
	}
	
	public static Feedback GetFeedback() {
		if (sFeedback == null) {
			sFeedback = (Feedback)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_about_us_feedback);
		}
		
		return sFeedback;
	}
	
	public static ThirdConnectFragment GetThirdConnectFragment() {
		if (sThirdConnectFragment == null) {
			sThirdConnectFragment = (ThirdConnectFragment)activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_third_connect);
		}
		
		return sThirdConnectFragment;
	}
}

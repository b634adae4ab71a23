/*
 * Runs a follow-reading drill: it plays the current word's sound, records the learner from the
 * microphone, plays the recording back, and moves on to the next word. Control passes from a click
 * to Init and PlayCurWord; the MediaPlayer completion callback starts RecordThread. The recording
 * thread detects speech and silence and writes samples to a file. PlayAudioThread plays that file
 * and then calls PlayCurWord(true), which replays the original sound with a countdown that moves
 * to the next word if the learner stays silent. Worker and timer threads reach the views only by
 * posting messages to UIMsgHandler. mUserSpeaking, mCompletionListener and mMapCurWord are shared
 * between these threads, and StopExercise tears the whole chain down.
 */
package com.evderia.items;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.learn_progress.Evderia_RepeatExerice;
import com.evderia.main.AppHelper;
import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.SQLiteSowordsHelper;
import com.evderia.util.UtilEnvBase;
import com.evderia.util.UtilFileBase;
import com.evderia.util.UtilSowordsBase;
import com.evderia.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FollowFragment extends Fragment 
{
	private static final String LOG_TAG = "FollowFragment";
	/**
	 * Top of the progress bar scale, and the base for the speech threshold: with a mic setting of
	 * 0.3, speech starts at an amplitude of 300.
	 */
	private final int MAX_VOLUME_SIZE = 1000;
	/**
	 * Progress floor used while the learner is speaking, so the bar never drops below 300 of 1000
	 * until recording stops.
	 */
	private final int MIN_PROGRESS_VALUE = 300;
	/**
	 * Progress floor for the current recording: 0 while waiting for speech, MIN_PROGRESS_VALUE
	 * once speech is detected.
	 */
	private int mMinProgressValue = 100;
	
	/**
	 * Static, so each new fragment instance overwrites it; startPlaying plays this path.
	 */
	private static String mVideoFileName = null;
	/**
	 * Starts as an unstarted thread, so stopRecording can call join on it before the first
	 * recording; join returns at once for a thread that is not alive.
	 */
	private RecordThread mRecordThread = new RecordThread();
	private PlayAudioThread mPlayAudioThread = null;
	private AudioRecord mAudioRecord = null;
	private MediaPlayer mPlayer = null;
	
	private ProgressBar mProgressBar = null;
	private Button mBtnRecord = null;
	private boolean mStarting = false;
    /**
     * 0 means waiting for speech; 1 or more means speaking, plus the number of quiet buffer reads
     * seen since. The recording thread writes it, and the UI thread resets it.
     */
    private int mUserSpeaking = 0;
    /**
     * Once mUserSpeaking passes this value, the recording ends as a completed utterance.
     */
    private final int SPEAKING_IDEL = 10;
    /**
     * Listener of the latest original-sound playback; it owns the countdown timer, so it is
     * cancelled through this field before the field is cleared.
     */
    private MyOnCompletionListener mCompletionListener = null;
    
    private TextView textViewFollowMe;
    private TextView textViewHint;
    private TextView textViewStatus;
    private TextView textViewWordsCount;
    private TextView textViewWordsPassCount;
    private TextView textViewExerciseHint;
    
    AnimationDrawable mAnimatoinSound = null;
    private String mCurWord;

	/**
	 * Moves work from RecordThread, PlayAudioThread and the timers onto the handler's looper,
	 * where the on* methods below touch the views.
	 */
	private class UIMsgHandler extends Handler 
	{
		static final int MSG_PLAY_RECORD = 0x1234;
		static final int MSG_PLAY_CUR_WORD = 0x1235;
		static final int MSG_PLAY_CUR_WORD_AGAIN = 0x1236;
		static final int MSG_RECORDING = 0x1237;
		static final int MSG_START_RECORDING = 0x1238;
		static final int MSG_RE_RECORD_TIMER_TICK = 0x1239;
		static final int MSG_GOTO_NEXT_WORD = 0x123a;
		static final int MSG_CLEAR_EXERCISE_HINT = 0x123b;
		static final int MSG_SET_PROGRESS = 0x123c;
		
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_PLAY_RECORD:
				onPlayRecord();
				break;
			case MSG_PLAY_CUR_WORD:
				onPlayCurWord();
				break;
			case MSG_PLAY_CUR_WORD_AGAIN:
				onPlayCurWordAgain();
				break;
			case MSG_RECORDING:
				onRecording();
				break;
			case MSG_START_RECORDING:
				onStartRecording();
				break;
			case MSG_RE_RECORD_TIMER_TICK:
				onReRecordTimerTick(msg.arg1);
				break;
			case MSG_GOTO_NEXT_WORD:
				GotoNextWord();
				break;
			case MSG_CLEAR_EXERCISE_HINT:
				onClearExerciseHint();
				break;
			case MSG_SET_PROGRESS:
				onSetProgress(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	private ImageButton mImgBtnSpell = null;
	private ImageButton mImgBtnPhonic = null;
	private ImageButton mImgBtnMeaning = null;
	
	private Button mBtnSpellText = null;
	private Button mBtnPhonicText = null;
	private Button mBtnMeaningText = null;
	
	private Button mBtnLastWord = null;
	private Button mBtnNextWord = null;
	
	/**
	 * Created with the fragment, so messages run on the looper of the thread that constructs
	 * FollowFragment.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	
	/**
	 * One instance serves every clickable view in the layout; any exception thrown by a click is
	 * caught and only logged.
	 */
	class MyOnClickListener implements View.OnClickListener 
	{
        public void onClick(View v) 
        {
			try
			{
				switch (v.getId()) 
				{
				case R.id.imageViewFollowAnimatoinSound:
					onClickAnimatoinSound();
				break;
				case R.id.btnRight:
					TCAgent.onEvent(FollowFragment.this.getActivity(), "神奇", "跟读");
					onClickSetting();
				break;
				case R.id.imgBtnFollowSpell:
				case R.id.btnFollowSpellText:
					onClickSpell();
				break;
				case R.id.imgBtnFollowPhonic:
				case R.id.btnFollowPhonicText:
					onClickPhonic();
				break;
				case R.id.imgBtnFollowMeaning:
				case R.id.btnFollowMeanText:
					onClickMeaning();
				break;
				case R.id.btnFollowRecord:
					onClickRecord();
				break;
				// The previous and next buttons do nothing unless a drill is running; the exercise
				// object moves its index first, so GotoLastWord and GotoNextWord load the new
				// word.
				case R.id.btnFollowLastWord:
					if (mStarting)
					{
						mETRepeatExerice.PreWord();
						GotoLastWord();
					}
				break;
				case R.id.btnFollowNextWord:
					if (mStarting)
					{
						mETRepeatExerice.NextWord();
						GotoNextWord();
					}
				break;
				default:
				break;
				}
			}
			catch(Exception exp)
			{
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
        }

		private void onClickAnimatoinSound() 
		{
		}

		/**
		 * Passes the setting fragment's current hidden state to ShowFragment, so a click shows the
		 * setting page when it is hidden.
		 */
		private void onClickSetting() 
		{
			SettingFragment SettingFrag = ContainerFragment.GetSettingFragment();
			ContainerFragment.ShowFragment(SettingFrag, SettingFrag.isHidden());
		}

		private void onClickSpell() 
		{
			SwitchStatus(mImgBtnSpell, R.drawable.switch_spell_off, R.drawable.switch_spell_on, mBtnSpellText);
		}



		private void onClickPhonic()
		{
			SwitchStatus(mImgBtnPhonic, R.drawable.switch_phonic_off, R.drawable.switch_phonic_on, mBtnPhonicText);
		}

		private void onClickMeaning()
		{
			SwitchStatus(mImgBtnMeaning, R.drawable.switch_meaning_off, R.drawable.switch_meaning_on, mBtnMeaningText);
		}
		
		/**
		 * Chooses the state from the button's text color, not a stored flag. If the text has the
		 * white color, it applies the second drawable argument with the bubble color and returns
		 * false; otherwise it applies the first drawable with the white color and returns true.
		 * Each click therefore flips between the two looks.
		 */
		private boolean SwitchStatus(ImageButton imgButton, int idOn, int idOff, Button button)
		{
			boolean on = true;
			Drawable bk = ContainerFragment.GetDrawable(idOn);
			int curColor = button.getCurrentTextColor();
			int nextColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if(nextColor == curColor)
			{
				on = false;
				bk = ContainerFragment.GetDrawable(idOff);
				nextColor = ContainerFragment.GetColor(R.drawable.color_bubble);
			}
			button.setTextColor(nextColor);
			imgButton.setBackgroundDrawable(bk);
			return on;
		}

		/**
		 * Chooses between stopping and starting by the button's text: the start branch below sets
		 * that text, and StopExercise sets it back.
		 */
		private void onClickRecord() 
		{
			if((String)mBtnRecord.getText() == "结束")
			{
				StopExercise();
			}
			else
			{
				// mStarting is set before Init so the previous and next buttons work from the
				// moment the first sound plays.
				mStarting = true;
				mBtnRecord.setText("结束");
				
				Drawable background = ContainerFragment.GetDrawable(R.drawable.bg_button_pressed);
				mBtnRecord.setBackgroundDrawable(background);
				
				textViewHint.setText("正在播放原音...");
				textViewHint.setVisibility(View.VISIBLE);
				
				Drawable bgEnable = ContainerFragment.GetDrawable(R.drawable.bg_button);
				mBtnLastWord.setBackgroundDrawable(bgEnable);
				
				Drawable bgEnable2 = ContainerFragment.GetDrawable(R.drawable.bg_button);
				mBtnNextWord.setBackgroundDrawable(bgEnable2);
				
				// Loads the current word and plays its sound, which starts the
				// play–record–playback loop.
				Init(true);
			}
        }
    };
    
    /**
     * Builds the recording path used by startPlaying from the sound directory.
     */
    public FollowFragment()
    {
        mVideoFileName = UtilSowordsBase.getSowordsSoundDir();  
        mVideoFileName += "/Sowords_AudioFollowRecord.3gp";
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.frag_m_follow, container, false);
		
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.mainView);
		// The bottom padding scales with the screen width: 1080 pixels gives (int)(0.15416*1080) =
		// 166.
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int padding = (int)(0.15416*screenWidth);
		rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(), rl.getPaddingRight(), padding);
		
		textViewFollowMe = (TextView)view.findViewById(R.id.textViewFollowFollowMe);
		textViewHint = (TextView)view.findViewById(R.id.textViewHint);
		
		textViewStatus = (TextView)view.findViewById(R.id.textViewFollowStatus);
		textViewWordsCount = (TextView)view.findViewById(R.id.textViewFollowCount);
		textViewWordsPassCount = (TextView)view.findViewById(R.id.textViewFollowPassCount);
		textViewExerciseHint = (TextView)view.findViewById(R.id.textViewExerciseHint);
		
		mBtnSpellText = (Button)view.findViewById(R.id.btnFollowSpellText);
		mBtnPhonicText = (Button)view.findViewById(R.id.btnFollowPhonicText);
		mBtnMeaningText = (Button)view.findViewById(R.id.btnFollowMeanText);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBarFollowSound);
		
		MyOnClickListener btnClickListener = new MyOnClickListener();
		
		mBtnSpellText.setOnClickListener(btnClickListener);
		mBtnPhonicText.setOnClickListener(btnClickListener);
		mBtnMeaningText.setOnClickListener(btnClickListener);
		
		mBtnRecord = (Button)view.findViewById(R.id.btnFollowRecord);
		mBtnRecord.setOnClickListener(btnClickListener);
		
		mImgBtnSpell = (ImageButton)view.findViewById(R.id.imgBtnFollowSpell);
		mImgBtnSpell.setOnClickListener(btnClickListener);
		
		mImgBtnPhonic = (ImageButton)view.findViewById(R.id.imgBtnFollowPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);
		
		mImgBtnMeaning = (ImageButton)view.findViewById(R.id.imgBtnFollowMeaning);
		mImgBtnMeaning.setOnClickListener(btnClickListener);
		
		Button btnSetting = (Button)view.findViewById(R.id.btnRight);
		btnSetting.setOnClickListener(btnClickListener);
		
		mBtnLastWord = (Button)view.findViewById(R.id.btnFollowLastWord);
		mBtnLastWord.setOnClickListener(btnClickListener);
		
		mBtnNextWord = (Button)view.findViewById(R.id.btnFollowNextWord);
		mBtnNextWord.setOnClickListener(btnClickListener);
		
		ImageView imageViewAnimatoinSound = (ImageView)view.findViewById(R.id.imageViewFollowAnimatoinSound);
		imageViewAnimatoinSound.setBackgroundResource(R.drawable.animation_sound);
		imageViewAnimatoinSound.setOnClickListener(btnClickListener);
		mAnimatoinSound = (AnimationDrawable)imageViewAnimatoinSound.getBackground();
		
		return view;
	}
	
	/**
	 * Sizes the exercise from the index fragment's selected words and shows the total. A failure
	 * such as a missing fragment is only printed.
	 */
	public void RestoreApp() 
	{
		try
		{
			IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
			List<Map<String,String>> listSelWords = wordsFragment.GetSelWords();
			mETRepeatExerice.init(listSelWords.size());
			
			textViewWordsCount.setText("总数："+mETRepeatExerice.i_total_number);
		}
		catch(Exception e)
		{
			if(e != null)
				e.printStackTrace();
		}
	}
	
	public void RestoreAppInWorkingThread()
	{
		
	}
	
	/**
	 * Hiding the fragment stops any playback, recording and countdown.
	 */
	@Override
    public void onHiddenChanged(boolean hidden)
    {
		if(hidden)
		{
			StopExercise();
			Log.v(LOG_TAG, "hidden");
		}
		else
		{
			Log.v(LOG_TAG, "show");
		}
    }
	
	/**
	 * Restarts the exercise from the first word with zero passes and the practice status.
	 */
	public void Reset()
	{
		IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
		List<Map<String,String>> listSelWords = wordsFragment.GetSelWords();
		mETRepeatExerice.init(listSelWords.size());
		
		mUserSpeaking = 0;
		mNeedCountDownTimer = false;
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：0");
		String followMe = String.format("请跟读第1个单词");
		textViewFollowMe.setText(followMe);
		textViewExerciseHint.setText("");
		
		// Lets GotoNextWord show the reinforcement hint again when the state first reaches 1.
		mExerciseStatus = true;
	}
	
	/**
	 * Records whether the last PlayCurWord asked for the countdown; navigation and Reset clear it.
	 */
	private boolean mNeedCountDownTimer = false;
	/**
	 * Shows the spelling, phonics and meaning of the word at the exercise's current index, and
	 * optionally plays it. The word lookup here goes through the fragment manager, while Reset and
	 * RestoreApp use ContainerFragment.
	 */
	public void Init(boolean playSound)
	{
		IndexFragment wordsFragment = (IndexFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_words);
		List<Map<String,String>> listSelWords = wordsFragment.GetSelWords();
		
		int listSize = listSelWords.size();
		// With no words, or an index past the list, the views keep whatever word they showed
		// before and nothing plays.
		if(listSize == 0 || listSize <= mETRepeatExerice.i_current_index)
			return;
		
		textViewWordsCount.setText("总数："+mETRepeatExerice.i_total_number);
		
		mMapCurWord = listSelWords.get(mETRepeatExerice.i_current_index);
		String Spelling = mMapCurWord.get("Spelling");
		String Phonics_usa = mMapCurWord.get("Phonics_usa");
		String Phonice_eng = mMapCurWord.get("Phonice_eng");
		String ExPlanation_CH = mMapCurWord.get("ExPlanation_CH");
		
		String phonic = "美式：" + Phonics_usa;
		// The US phonics are the default; only the ENG language setting switches to the British
		// field.
		if(SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType())
		{
			phonic = "英式：" + Phonice_eng;
		}
		
		mCurWord = Spelling;
		mBtnSpellText.setText(Spelling);
		mBtnPhonicText.setText(phonic);
		mBtnMeaningText.setText(ExPlanation_CH);
		
		if(playSound)
		{
			PlayCurWord(false);
		}
	}
	/**
	 * Plays the current word's original sound. needTimer is false for the first play of a word and
	 * true when PlayCurWordRecord replays it after the learner's recording. A true value makes the
	 * completion listener start the next-word countdown.
	 */
	private void PlayCurWord(boolean needTimer)
	{
		mNeedCountDownTimer = needTimer;
		Message msgPlayCurWord = new Message();
		msgPlayCurWord.what = UIMsgHandler.MSG_PLAY_CUR_WORD_AGAIN;
		
		if(needTimer)
		{
			msgPlayCurWord.what = UIMsgHandler.MSG_PLAY_CUR_WORD;
		}
		else
		{
			msgPlayCurWord.what = UIMsgHandler.MSG_PLAY_CUR_WORD_AGAIN;
		}
		
		// Both message codes only set the same hint text on the UI thread.
		mUIMsgHandler.sendMessage(msgPlayCurWord);
		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		
		SettingFragment setting = ContainerFragment.GetSettingFragment();
    	SettingFragment.LANG_TYPE langType = setting.GetLangType();
    	
    	// Only the USA and ENG settings build a path; any other type leaves it empty.
    	String soundPath = "";
    	if(langType == SettingFragment.LANG_TYPE.TYPE_USA)
    	{
    		soundPath = UtilSowordsBase.getEvderiaSoundUsaDir() + "/"+mCurWord+".mp3";
    	}
    	else if(langType == SettingFragment.LANG_TYPE.TYPE_ENG)
    	{
    		soundPath = UtilSowordsBase.getEvderiaSoundEngDir() + "/"+mCurWord+".mp3";
    	}
    	
		try 
		{
			// Releases any earlier MediaPlayer and stops a running recording playback, so two
			// sounds never overlap.
			onPlay(false);
			mCompletionListener = new MyOnCompletionListener(needTimer);
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(mCompletionListener);
			
			// Stopping first makes start run the sound animation again from its first frame, since
			// start does nothing on a running AnimationDrawable.
			mAnimatoinSound.stop();
			mAnimatoinSound.start();
			
			float ring_volume = UtilEnvBase.getEvderiaVolume();
			mPlayer.setVolume(ring_volume,ring_volume);
			
			// The word file is read through UtilFileBase's decoding stream, and the player takes
			// its file descriptor.
			FileInputStream fis = UtilFileBase.GetFISFromEncodeFile(soundPath);
			mPlayer.setDataSource(fis.getFD());
			fis.close();
			mPlayer.prepare();
			mPlayer.start();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("LOG_TAG", "PlaySound() Exception");
			AppHelper.HintToastMsg("播放音频失败，请您跳过！");
		}
	}
	
	/**
	 * Starts recording when the original sound ends. When built with needTimer, it also runs the
	 * countdown that moves to the next word if no speech is detected.
	 */
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener
	{
		private boolean mNeedTimer = false;
		public MyOnCompletionListener(boolean needTimer)
		{
			mNeedTimer = needTimer;
		}
		
		private MyReRecordTimerTask mReRecordTimer = null;
		private Timer mReRecordTimerThread = null;
		/**
		 * Called from the UI thread, from RecordThread when speech starts, and from StopExercise
		 * and word changes, so that an expired countdown cannot advance the word afterwards.
		 */
		public void CancelReRecordTimer()
		{
			if(mReRecordTimer != null)
			{
				mReRecordTimer.cancel();
				mReRecordTimer = null;
			}
			// The Timer's own thread ends only when the Timer is cancelled.
			if(mReRecordTimerThread != null)
			{
				mReRecordTimerThread.cancel();
				mReRecordTimerThread = null;
			}
		}
		
		/**
		 * Runs every 200 ms from the first run. tick goes 9, 8, …, 1 in the hint, and reaches 0 on
		 * the tenth run, about 1.8 s in.
		 */
		class MyReRecordTimerTask extends TimerTask
		{
			private int tick = 10;
			public void run()
			{
				tick --;
				if(tick<=0)
				{
					// Runs on the Timer's thread: it stops and joins the recording, marks the word
					// right, then asks the UI thread to load the next word.
					cancel();
					onRecord(false);
					mETRepeatExerice.DoRight();
					
					Message msgGotoNextWord = new Message();
					msgGotoNextWord.what = UIMsgHandler.MSG_GOTO_NEXT_WORD;
					mUIMsgHandler.sendMessage(msgGotoNextWord);
				}
				else
				{
					Message msgTimerTick = new Message();
					msgTimerTick.what = UIMsgHandler.MSG_RE_RECORD_TIMER_TICK;
					msgTimerTick.arg1 = tick;
					mUIMsgHandler.sendMessage(msgTimerTick);
				}
			}
		};
		
		/**
		 * Runs when the original sound finishes, or with a null player when PlayAudioThread calls
		 * it.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			Message msgRecording = new Message();
			msgRecording.what = UIMsgHandler.MSG_RECORDING;
			mUIMsgHandler.sendMessage(msgRecording);
			
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			// A new RecordThread listens for the learner.
			onRecord(true);
			
			if(mNeedTimer)
			{
				mReRecordTimer = new MyReRecordTimerTask();
				Timer rrtTimer = new Timer();
				mReRecordTimerThread = rrtTimer;
				// Delay 0 and a period of 200 ms give the countdown described on
				// MyReRecordTimerTask.
				rrtTimer.schedule(mReRecordTimer, 0, 200);
			}
		}
	};
	
	/**
	 * Opening the settings ends the drill.
	 */
	public void onSettingShow() 
	{
		StopExercise();
	}
	
	/**
	 * Returns the screen to its idle state and keeps the current word index.
	 */
	private void StopExercise() 
	{
		Log.v(LOG_TAG, "StopExercise");
		
		if(mCompletionListener != null)
		{
			mCompletionListener.CancelReRecordTimer();
			mCompletionListener = null;
		}
		
		// The countdown is cancelled first so it cannot call GotoNextWord afterwards. Recording is
		// stopped and joined before playback is stopped.
		onRecord(false);
		onPlay(false);
		// Redraws the current word without playing it.
		Init(false);
		mStarting = false;
		mUserSpeaking = 0;
		
		mBtnRecord.setText("开始");
		Drawable background = ContainerFragment.GetDrawable(R.drawable.bg_button_normal);
		mBtnRecord.setBackgroundDrawable(background);
		
		textViewHint.setVisibility(TextView.INVISIBLE);
		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		
		Drawable bgGray = ContainerFragment.GetDrawable(R.drawable.bg_button_gray);
		mBtnLastWord.setBackgroundDrawable(bgGray);
		
		Drawable bgGray2 = ContainerFragment.GetDrawable(R.drawable.bg_button_gray);
		mBtnNextWord.setBackgroundDrawable(bgGray2);
	}

	/**
	 * Holds the current index, total, pass count and state that every method reads.
	 */
	private Evderia_RepeatExerice mETRepeatExerice = new Evderia_RepeatExerice();
	
	/**
	 * One file per word index: index 3 gives "<follow record dir>/3.mp3". It holds the raw
	 * big-endian samples that RecordThread writes.
	 */
	private String GetCurWordRecordFullName()
	{
		String fullName = UtilSowordsBase.getSowordsSoundFollowRecordDir();
		fullName += "/"+mETRepeatExerice.i_current_index+".mp3";
		
		return fullName;
	}
	/**
	 * Plays the learner's recording on its own thread; when it ends, the original sound plays
	 * again with the countdown.
	 */
	private void PlayCurWordRecord()
	{
		try
        {
			mPlayAudioThread = new PlayAudioThread(GetCurWordRecordFullName());
			mPlayAudioThread.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() 
					{
			    		@Override
			            public void onCompletion(MediaPlayer mediaPlayer)
			    		{
			    			PlayCurWord(true);
			            }
			        });
			
			mPlayAudioThread.start();
			mAnimatoinSound.stop();
			mAnimatoinSound.start();
        }
        catch (Exception e1)
        {
        	Log.e("LOG_TAG", "PlaySound() Exception");
        }
	}
	
	/**
	 * Reads the whole recording into memory, turns it into 16-bit samples and plays them through
	 * an AudioTrack. mIsRun is checked at each step so stopPlay can end it quietly.
	 */
	public class PlayAudioThread extends Thread
	{
		private String mAudioPath = null;
		// Set before the thread starts, so a stop that comes while it sets up is kept.
		private volatile boolean mIsRun = true;
		
		private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
		PlayAudioThread(String path)
		{
			mAudioPath = path;
		}
		
		public void stopPlay()
		{
			mIsRun = false;
		}
		
		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) 
		{
			mOnCompletionListener = listener;
		}
		
		public void run()
		{
			File file = new File(mAudioPath);
			// Two bytes per sample: a 44100-byte file gives 22050 samples.
			int file_len = (int)file.length();
			int musicLength = (int)(file.length()/2);
			short[] sound = new short[musicLength];
			byte[] buffer = new byte[file_len];
			
			try 
			{
				InputStream is = new FileInputStream(file);
				is.read(buffer);
				int sampleIndex = 0;
				// Rebuilds each sample from a high byte then a low byte, the order
				// DataOutputStream.writeShort uses in RecordThread.
				for (int i = 0; mIsRun && i < buffer.length; i = i + 2) 
				{
					short sample = (short) ((buffer[i + 1] & 0xff)
							| (buffer[i] << 8) & 0xff00);
					sound[sampleIndex++] = sample;
				}
				
				is.close();
				
				// Must match RecordThread's sample rate, or the playback speed changes.
				int frequency = 11025;
				if(mIsRun)
				{
					// Create an AudioTrack object
					AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							frequency,
							AudioFormat.CHANNEL_OUT_MONO, 
							AudioFormat.ENCODING_PCM_16BIT,
							musicLength * 2, AudioTrack.MODE_STREAM);
					
					float ring_volume = UtilEnvBase.getEvderiaVolume();
					audioTrack.setStereoVolume(ring_volume, ring_volume);
					audioTrack.play();
					if(!mIsRun)
					{
						audioTrack.stop();
						audioTrack.release();
					}
					else
					{
						audioTrack.write(sound, 0, musicLength);
						// Sleeps for the clip's length: 22050 samples at 11025 Hz is 2000 ms.
						long time = (long)((float)sound.length / (float)frequency * 1000.0f);
						Thread.sleep(time);
					
						if(!mIsRun)
						{
							audioTrack.stop();
							audioTrack.release();
						}
						else
						{
							// The listener runs on the UI thread and, in PlayCurWordRecord, starts
							// the original sound again with the countdown, unless stopPlay ran
							// before it.
							if(mOnCompletionListener != null)
							{
								mUIMsgHandler.post(new Runnable()
								{
									public void run()
									{
										if(mIsRun)
										{
											mOnCompletionListener.onCompletion(null);
										}
									}
								});
							}
							
							audioTrack.stop();
							audioTrack.release();
						}
					}
				}
			}
			catch (Throwable t) 
			{
				Log.e(LOG_TAG, "AudioTrack Playback Failed");
			}
		}
	}
	
	/**
	 * Drops the current playback, recording and countdown, then loads and plays the word the
	 * exercise index now points to.
	 */
	private void GotoLastWord() 
	{
		try
		{
			onPlay(false);
			onRecord(false);
			
			mNeedCountDownTimer = false;
			if(mCompletionListener != null)
			{
				mCompletionListener.CancelReRecordTimer();
				mCompletionListener = null;
			}
			
			mUserSpeaking = 0;
			String followMe = String.format("请跟读第%d个单词", mETRepeatExerice.i_current_index+1);
			textViewFollowMe.setText(followMe);
			
			Init(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread after a button press or an expired countdown. It stops current
	 * activity, updates the status and pass count, then loads and plays the word at the new index.
	 */
	private void GotoNextWord() 
	{
		try
		{
			onPlay(false);
			onRecord(false);
			
			mNeedCountDownTimer = false;
			if(mCompletionListener != null)
			{
				mCompletionListener.CancelReRecordTimer();
				mCompletionListener = null;
			}
			
			// A state above 0 is shown as the reinforcement round number.
			if(mETRepeatExerice.i_current_state > 0)
			{
				textViewStatus.setText("状态：强化"+mETRepeatExerice.i_current_state);
				
				if(mExerciseStatus)
				{
					if(mETRepeatExerice.i_current_state == 1)
					{
						mExerciseStatus = false;
						textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
						// A one-shot timer clears the hint after 3000 ms and cancels itself, so
						// its thread ends.
						final Timer newTimer = new Timer();
						newTimer.schedule(new TimerTask()
							{
								public void run() 
								{
									Message msgClear = new Message();
									msgClear.what = UIMsgHandler.MSG_CLEAR_EXERCISE_HINT;
									mUIMsgHandler.sendMessage(msgClear);
									newTimer.cancel();
								}
							}, 3000);
					}
				}
			}
			// A negative pass number is shown as 0.
			int pass_num = mETRepeatExerice.i_pass_number<0?0:mETRepeatExerice.i_pass_number;
			textViewWordsPassCount.setText("通过："+pass_num);
			
			mUserSpeaking = 0;
			String followMe = String.format("请跟读第%d个单词", mETRepeatExerice.i_current_index+1);
			textViewFollowMe.setText(followMe);
			Init(true);
		}
		catch(Exception e){}
	}
	
	/**
	 * Leaving the screen stops the drill and releases any player still held.
	 */
	@Override  
    public void onPause() 
	{
		super.onPause();
		Log.v(LOG_TAG, "onPause");
		
		StopExercise();
		
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override  
    public void onStop() {  
        super.onStop();
        Log.v(LOG_TAG, "onStop");
    }
	
	private void onRecord(boolean start) 
    {
        if (start) 
        {
            startRecording();
        }
        else 
        {
            stopRecording();
        }
    }

	private void onPlay(boolean start) 
    {
        if (start) 
        {
            startPlaying();
        }
        
        else
    	{
    		stopPlaying();
    	}
    }
	
	/**
	 * Plays the file at mVideoFileName through a new MediaPlayer.
	 */
	private void startPlaying() 
    {
    	Log.v(LOG_TAG, "startPlaying");
    	mPlayer = new MediaPlayer();
        try 
        {
        	float ring_volume = UtilEnvBase.getEvderiaVolume();
			mPlayer.setVolume(ring_volume,ring_volume);
			mPlayer.setDataSource(mVideoFileName);
			mPlayer.prepare();
			mPlayer.start();
        } 
        catch (Exception e) 
        {
        	Log.e(LOG_TAG, "prepare() failed");
        	e.printStackTrace();
        	AppHelper.HintToastMsg("播放音频失败，请您跳过！");
        }
    }
	
	/**
	 * Releases the original-sound player and tells the recording-playback thread to stop; neither
	 * waits for playback to end.
	 */
	private void stopPlaying() 
    {
		Log.v(LOG_TAG, "stopPlaying");
		if(mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		
		if(mPlayAudioThread != null)
		{
			mPlayAudioThread.stopPlay();
			mPlayAudioThread = null;
		}
    }

	/**
	 * Each recording gets a fresh thread, because a Thread can run only once.
	 */
	private void startRecording() 
	{
    	Log.v(LOG_TAG, "startRecording");
		mRecordThread = new RecordThread();
		mRecordThread.start();
    }
	
	/**
	 * Synchronized and joining, so when it returns the recording file is closed and the
	 * AudioRecord released. It is called from the UI and Timer threads.
	 */
	private synchronized void stopRecording() 
	{
		try
		{
			Log.v("Fllow", "stopRecording");
			mProgressBar.setProgress(0);
			if(mRecordThread != null)
			{
				mRecordThread.stopRecord();
				mRecordThread.join();
				mRecordThread = null;
			}
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "stopRecording exception.");
		}
	}
	
	/**
	 * Records at 11025 Hz mono 16-bit. It keeps the last two seconds in a ring buffer until speech
	 * starts, then writes one second of lead-in and streams the rest to the word's file until
	 * enough quiet reads occur.
	 */
	public class RecordThread extends Thread
	{
		// Set before the thread starts, so a stop that comes while it sets up is kept.
		private volatile boolean mIsRun = true;
		/**
		 * True only when the loop ended by detecting silence; an outside stopRecord leaves it
		 * false, so nothing is played back.
		 */
		private boolean mIsRecordOK = false;
		public void stopRecord()
		{
			mIsRun = false;
		}
		
		public void run()
		{
	        // Any old recording for this index is deleted first, so the file holds only this
	        // attempt.
	        File file = new File(GetCurWordRecordFullName());
	        if(file.exists())
	        {
	        	file.delete();
	        }
	        
	        try 
	        {
	            file.createNewFile();
	        } 
	        catch (IOException e1) 
	        {
	            Log.e(LOG_TAG, "Failed to create " + file.toString());
	            return;
	        }
	        
			try 
			{			
				OutputStream os = new FileOutputStream(file);
				
				BufferedOutputStream bos = new BufferedOutputStream(os);
				DataOutputStream dos = new DataOutputStream(bos);
				
				// Resets the progress floor so the bar shows raw level while waiting for speech.
				mMinProgressValue = 0;
				
				// oneSec is one second of samples at this rate.
				int	 frequency = 11025;
				int	 oneSec = 11025;
				int	 channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
				int  audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				
				// Releases an AudioRecord left behind by an earlier thread before the microphone
				// is opened again.
				if(mAudioRecord != null)
				{
					mAudioRecord.release();
					mAudioRecord = null;
				}
				
				int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfiguration, audioEncoding);
				mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,channelConfiguration, audioEncoding, bufferSize);
				short[] buffer = new short[bufferSize];
				// A ring of 22050 samples, two seconds at 11025 Hz.
				short[] catch_buffer = new short[22050];
				int catch_index = 0;
				try 
				{
					mAudioRecord.startRecording();
				}
				catch (Exception e) 
				{
					dos.close();
					throw e;
				}
		
				// isCircle marks that the ring has wrapped at least once; isOneSec asks the next
				// pass to write the lead-in.
				boolean isCircle = false;
				boolean isOneSec = false;
				mIsRecordOK = false;
				while (mIsRun)
				{
					// Runs one pass after speech is detected, before the next read, so the lead-in
					// lands in the file ahead of the live samples.
					if(isOneSec)
					{
						//前1秒
						isOneSec = false;
						//如果是环形，先拷贝后1秒
						if(isCircle && catch_index<oneSec)
						{
							//拷贝后1秒
							int useSize = 22050-(11025-catch_index);
							// When the ring has wrapped and fewer than 11025 samples follow its
							// start, the missing part comes from its end. With catch_index 4000,
							// useSize is 22050 - 7025 = 15025, so samples 15025..22049 are
							// written, then 0..3999, for 11025 in all.
							for(int index = useSize; index< 22050; index++)
							{
								dos.writeShort(catch_buffer[index]);
							}
						}
						
						// Without a wrap, a catch_index of 4000 writes only samples 0..3999; past
						// 11025 it writes the last 11025 samples.
						int start = catch_index-11025;
						start = start<0?0:start;
						
						//拷贝前1秒
						for(int index = start; index< catch_index; index++)
						{
							dos.writeShort(catch_buffer[index]);
						}
					}
					
					// Blocks until the microphone delivers up to bufferSize samples.
					int bufferReadResult = mAudioRecord.read(buffer, 0,bufferSize);
					int max = 0;
					// Before speech, samples go only to the ring; after speech, they go straight
					// to the file. Both paths track the peak magnitude of the read.
					if(mUserSpeaking == 0)
					{
						for(int index_brr=0; index_brr<bufferReadResult; index_brr++)
						{
							if(catch_index == 22050)
							{
								isCircle = true;
								catch_index = 0;
							}
							catch_buffer[catch_index] = buffer[index_brr];
							catch_index++;
							
							if(Math.abs(buffer[index_brr])>max)
							{
								max = Math.abs(buffer[index_brr]);
							}
						}
					}
					else
					{
						for (int i = 0; i < bufferReadResult; i++) 
						{
							dos.writeShort(buffer[i]);
							if(Math.abs(buffer[i])>max)
							{
								max = Math.abs(buffer[i]);
							}
						}
					}
					// Peak over 32768 scaled to the bar range: before speech a peak of 16384 gives
					// 500. While speaking it gives 0.5 * 700 + 300 = 650.
					double dAmplitude = max / 32768.0;
					dAmplitude *= MAX_VOLUME_SIZE-mMinProgressValue;
					
					Message msgSetProgress = new Message();
					msgSetProgress.what = UIMsgHandler.MSG_SET_PROGRESS;
					msgSetProgress.arg1 = (int)dAmplitude+mMinProgressValue;
					mUIMsgHandler.sendMessage(msgSetProgress);
					
					SettingFragment setter = ContainerFragment.GetSettingFragment();
					float fMic = setter.GetMic();
					// The threshold is the mic setting times 1000 and is compared to the unfloored
					// amplitude. A setting of 0.3 needs a peak of about 9830.
					if(mUserSpeaking <= 0 && dAmplitude >= MAX_VOLUME_SIZE*fMic)
					{
						//语音开始
						mMinProgressValue = MIN_PROGRESS_VALUE;
						
						isOneSec = true;
						mUserSpeaking = 1;
						// Speech cancels the countdown, so the word is not skipped while the
						// learner talks.
						if(mCompletionListener != null)
						{
							mCompletionListener.CancelReRecordTimer();
							mCompletionListener = null;
						}
						
						Message msgStartRecord = new Message();
						msgStartRecord.what = UIMsgHandler.MSG_START_RECORDING;
						mUIMsgHandler.sendMessage(msgStartRecord);
						
						// Each detected utterance adds a learning record for the current word and
						// notifies ContainerFragment.
						SQLiteSowordsHelper.AddToLearningRecord(mMapCurWord, 1000);
						ContainerFragment.self().onLearningUpdate();
					}
					
					// A quiet read while speaking is one whose scaled amplitude is under 30, a
					// peak of about 1404 or less. The count is never reset by loud reads.
					if(mUserSpeaking > 0 && dAmplitude < 30)
					{
						mUserSpeaking++;
					}
					
					// mUserSpeaking starts at 1, so the 10th quiet read brings it to 11 and ends
					// the recording.
					if(mUserSpeaking > SPEAKING_IDEL)
					{
						//静音次数超过阈值，停止录入
						mUserSpeaking = 0;
						mIsRun = false;
						mIsRecordOK = true;
					}
				}
		
				// The microphone is released and the file closed before the playback message is
				// sent, so PlayAudioThread reads a complete file.
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
				
				dos.close();
				
				if(mIsRecordOK)
				{
					Message msgPlay = new Message();
					msgPlay.what = UIMsgHandler.MSG_PLAY_RECORD;
					mUIMsgHandler.sendMessage(msgPlay);
				}
			} 
			catch (Throwable t) 
			{
				// On any failure the microphone is released, and no playback message is sent.
				if(mAudioRecord != null)
				{
					mAudioRecord.release();
					mAudioRecord = null;
				}
				Log.e(LOG_TAG, "RT Recording Failed");
			}
		}
	};

	/**
	 * True until the first switch to reinforcement state 1 shows its hint once; Reset sets it
	 * back.
	 */
	private boolean mExerciseStatus = true;
	/**
	 * Set by Init on the UI thread and read by RecordThread when speech starts.
	 */
	private Map<String, String> mMapCurWord = null;
	
	//运行在UI线程的函数
	private void onPlayRecord()
	{
		textViewHint.setText("正在播放录音...");
		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		// Plays the saved recording; the MSG_PLAY_RECORD message is sent only after a recording
		// ends on silence.
		PlayCurWordRecord();
	}
	
	private void onPlayCurWord()
	{
		textViewHint.setText("正在播放原音...");
	}
	
	private void onPlayCurWordAgain()
	{
		textViewHint.setText("正在播放原音...");
	}
	
	private void onRecording()
	{
		textViewHint.setText("请您录音...");
	}
	
	private void onStartRecording()
	{
		textViewHint.setText("录音开始...");
	}
	
	private void onReRecordTimerTick(int tick)
	{
		// tick runs from 9 down to 1, one step per 200 ms.
		textViewHint.setText("重复跟读请继续录音...下一词倒计时："+tick);
	}
	
	private void onClearExerciseHint()
	{
		textViewExerciseHint.setText("");
	}
	
	private void onSetProgress(int arg1) 
	{
		// The values range from 0 to 1000, as computed in RecordThread.
		mProgressBar.setProgress(arg1);
	}
}

/*
 * Runs a read-aloud drill over a list of selected words: it shows one word at a time, records the
 * learner from the microphone, then plays the reference pronunciation followed by the learner's
 * own take so they can mark it right or wrong. RecordThread waits until the input level passes the
 * microphone sensitivity from the settings, keeps the second before that, and ends the take after
 * enough quiet buffers. It then posts to UIMsgHandler, whose GotoNextWord either moves to the next
 * word or, when mETReadExerice reports the round done, switches to checking. Checking chains
 * PlayCompareWord, MyOnCompletionListener and PlayAudioThread, and the right/wrong buttons feed
 * GotoNextCompareWord, which returns to recording or checks the next word. Exercise counters and
 * phase flags live in mETReadExerice, and mUserSpeaking is shared by the UI thread and the record
 * thread.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.learn_progress.Evderia_ReadExerice;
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

public class SpeakFragment extends Fragment{

	private static final String LOG_TAG = "SpeakFragment";

	private View mMainView = null;
	/**
	 * Static path built in the constructor from the sound directory; startPlaying hands it to
	 * mPlayer.
	 */
	private static String mVideoFileName = null;
	
	/**
	 * Full scale of the level sent to the progress bar; RecordThread maps a peak sample of 32768
	 * to this value and compares the level against the microphone sensitivity times this value.
	 */
	private final int MAX_VOLUME_SIZE = 1000;
	/**
	 * Progress floor used once the learner has started speaking, so the bar sits higher while the
	 * take is being saved.
	 */
	private final int MIN_PROGRESS_VALUE = 300;
	/**
	 * Current progress floor; RecordThread sets it to 0 at start and raises it to
	 * MIN_PROGRESS_VALUE when speech is detected. Example: a half-scale peak shows 500 before
	 * speech and 300 + 0.5 * 700 = 650 after.
	 */
	private int mMinProgressValue = 100;
	private final int TIMER_MSECONDS = 20;
    /**
     * Starts unstarted; startRecording signals it to stop before replacing it, which does nothing
     * to a thread that never ran.
     */
    private RecordThread mRecordThread = new RecordThread();
    /**
     * Plays the learner's take after the reference word; created by MyOnCompletionListener and
     * stopped by stopPlaying or cancel.
     */
    private PlayAudioThread mPlayAudioThread = null;
    private MediaPlayer mPlayer = null;
    private MediaPlayer mComparePlayer = null;
    /**
     * Listener of the current mComparePlayer, kept so a later stop can cancel it.
     */
    private MyOnCompletionListener mCompletionListener = null;
    private Timer mTimer;
    private String mCurWord;
    private TextView textViewExerciseHint;
    
    private ProgressBar mProgressBar  = null;
    private Button mBtnRecord = null;
    
    /**
     * 0 while waiting for the learner to speak; set to 1 when the level crosses the threshold,
     * then raised by one for each quiet buffer. Written by both the UI thread (Init, StopRecord,
     * Reset) and RecordThread.
     */
    private int mUserSpeaking = 0;
    /**
     * Quiet-buffer limit: once mUserSpeaking exceeds 10, that is ten quiet buffers after speech
     * set it to 1, the take ends and the drill advances.
     */
    private final int SPEAKING_IDEL = 10;

    AnimationDrawable mAnimatoinSound = null;
    
    /**
     * One click handler for every button on the page; it dispatches on view id, and any exception
     * from a handler is logged and swallowed so a failed click does not end the page.
     */
    class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnRight:
					
					TCAgent.onEvent(SpeakFragment.this.getActivity(), "神奇" ,"朗读");
					
					onClickSetting();
					
					break;
				case R.id.imgBtnSpeakSpell:
				case R.id.btnSpeakSpellText:
					// The show/hide toggles respond only while mETReadExerice.b_record is set, so
					// during checking the all-shown look from doSpeakOn is left alone.
					if(mETReadExerice.b_record){
						onClickSpell();
					}
					break;
				case R.id.imgBtnSpeakPhonic:
				case R.id.btnSpeakPhonicText:
					if(mETReadExerice.b_record){
						onClickPhonic();
					}
					break;
				case R.id.imgBtnSpeakMeaning:
				case R.id.btnSpeakMeanText:
					if(mETReadExerice.b_record){
						onClickMeaning();
					}
					break;
				case R.id.btnSpeakRight:
					// Right and wrong are the learner's own verdict on the take just replayed.
					GotoNextCompareWord(true);
					break;
				case R.id.btnSpeakWrong:
					GotoNextCompareWord(false);
					break;
				case R.id.btnSpeakReplay:
					Replay();
					break;
				case R.id.btnSpeakRecord:
					onClickRecord();
					break;
				case R.id.imageViewSpeakAnimatoinSound:
					
					onClickAnimatoinSound();
					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}

		private void onClickAnimatoinSound() {
		}

		private void onClickSetting() {
			SettingFragment setting = ContainerFragment.GetSettingFragment();
			ContainerFragment.ShowFragment(setting, setting.isHidden());
		}

		private void onClickSpell() {
			doSwitchSpell();
		}
		
		/**
		 * Flips spelling visibility and keeps at least one of spelling and meaning on: turning
		 * spelling off while meaning is already off turns meaning back on. The mutual call with
		 * doSwitchMeaning stops after one step, because the second flip leaves one of the two
		 * true.
		 */
		private void doSwitchSpell(){
			mSpellOn = !mSpellOn;
			// 开关圆点，按钮高亮，文本高亮
			SwitchStatus(mImgBtnSpell, R.drawable.switch_spell_off, R.drawable.switch_spell_on, mBtnSpellText, mSpellOn);
			if(!mSpellOn && !mMeaningOn){ // 同时关闭时，打开一个
				doSwitchMeaning();	
			}	
		}

		/**
		 * Phonetics toggle on their own, outside the spelling/meaning rule.
		 */
		private void onClickPhonic() {
			mPhonicOn = !mPhonicOn;
			// 开关圆点，按钮高亮，文本高亮
			SwitchStatus(mImgBtnPhonic, R.drawable.switch_phonic_off, R.drawable.switch_phonic_on, mBtnPhonicText, mPhonicOn);
		}

		private void onClickMeaning() {
			doSwitchMeaning();	

		}
		
		/**
		 * Mirror of doSwitchSpell: turning meaning off while spelling is off flips spelling back
		 * on, so the pair can never both be off.
		 */
		private void doSwitchMeaning(){
			mMeaningOn = !mMeaningOn;
			// 开关圆点，按钮高亮，文本高亮
			SwitchStatus(mImgBtnMeaning, R.drawable.switch_meaning_off, R.drawable.switch_meaning_on, mBtnMeaningText, mMeaningOn);
			if(!mSpellOn && !mMeaningOn){ // 同时关闭时，打开一个
				doSwitchSpell();	
			}	
		}

		/**
		 * When on, the drawable in the second argument and white text are used; when off, the
		 * third argument's drawable and the bubble color. Callers pass the *_off drawable second,
		 * the same pairing RecoverStatus and doSpeakOn use for the on state.
		 */
		private void SwitchStatus(ImageButton imgButton, int idOn, int idOff, Button button, boolean on) {
			Drawable bk = ContainerFragment.GetDrawable(idOn);
			int nextColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if(!on){
				bk = ContainerFragment.GetDrawable(idOff);
				nextColor = ContainerFragment.GetColor(R.drawable.color_bubble);
			}
			button.setTextColor(nextColor);
			imgButton.setBackgroundDrawable(bk);
		}

		private void onClickRecord() {
			// The button label holds the state: the label StartRecord sets means a take is
			// running, so a click stops it; any other label starts one.
			if("结束".equals(mBtnRecord.getText().toString())){
				mBtnRecord.setText("开始");

				Drawable background = ContainerFragment.GetDrawable(R.drawable.bg_button_normal);
				mBtnRecord.setBackgroundDrawable(background);
				StopRecord();

			}
			else{
				mBtnRecord.setText("结束");

				Drawable background = ContainerFragment.GetDrawable(R.drawable.bg_button_pressed);
				mBtnRecord.setBackgroundDrawable(background);
				StartRecord();
			}
		}

	};
	private Button mBtnSpellText;
	private Button mBtnPhonicText;
	private Button mBtnMeaningText;
	
    private ImageButton mImgBtnSpell = null;
    private ImageButton mImgBtnPhonic = null;
    private ImageButton mImgBtnMeaning = null;
    
    private TextView textViewFollowMe = null;
    private TextView textViewHint = null;
    private TextView textViewStatus = null;

    private TextView textViewWordsCount = null;
    private TextView textViewWordsPassCount = null;
    
    private LinearLayout linearLayoutSpeakCheck = null;
    
    // 语音练习参数
    private Map<String, String> mMapCurWord = null;
    private Evderia_ReadExerice mETReadExerice = new Evderia_ReadExerice();
    private boolean mExerciseStatus = false; // 练习状态，已完成练习不再提示完成练习。
    
    private boolean mSpellOn = true;
    private boolean mPhonicOn = true;
    private boolean mMeaningOn = true;
    
    public SpeakFragment() {
    	super();

		// Runs on every construction, so each new instance rewrites the static path with the same
		// value from the sound directory.
		SpeakFragment.mVideoFileName = UtilSowordsBase.getSowordsSoundDir();
		SpeakFragment.mVideoFileName += ( "/" + "Sowords_AudioSpeakRecord" +".3gp");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		View v = inflater.inflate(R.layout.frag_m_speak, container, false);

		mMainView = v;
		// 按窗口宽度设置底部留白
		RelativeLayout relativeLayoutMain = (RelativeLayout) v.findViewById(R.id.mainView);
		// Bottom padding is 0.15416 of the screen width, so it scales with the device: a
		// 720-pixel-wide display gives 110.99, truncated to 110 pixels.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		int height = (int) (0.15416 * width);
		relativeLayoutMain.setPadding(relativeLayoutMain.getPaddingLeft(), relativeLayoutMain.getPaddingTop(), relativeLayoutMain.getPaddingRight(), height);
		
		textViewFollowMe = (TextView)v.findViewById(R.id.textViewSpeakFollowMe);
		textViewFollowMe.setGravity(Gravity.CENTER);
		
		textViewHint = (TextView)v.findViewById(R.id.textViewHint);
		
		textViewStatus = (TextView)v.findViewById(R.id.textViewSpeakStatus);
		
		textViewWordsCount = (TextView)v.findViewById(R.id.textViewSpeakCount);
		textViewWordsPassCount = (TextView)v.findViewById(R.id.textViewSpeakPassCount);
		textViewExerciseHint = (TextView)v.findViewById(R.id.textViewExerciseHint);
		linearLayoutSpeakCheck = (LinearLayout)v.findViewById(R.id.linearLayoutSpeakCheck);
		
		mBtnSpellText = (Button)v.findViewById(R.id.btnSpeakSpellText);
		mBtnPhonicText = (Button)v.findViewById(R.id.btnSpeakPhonicText);
		mBtnMeaningText = (Button)v.findViewById(R.id.btnSpeakMeanText);
		
		mProgressBar = (ProgressBar)v.findViewById(R.id.progressBarSpeakSound);
		
		MyOnClickListener btnClickListener = new MyOnClickListener();
		mBtnSpellText.setOnClickListener(btnClickListener);
		mBtnPhonicText.setOnClickListener(btnClickListener);
		mBtnMeaningText.setOnClickListener(btnClickListener);
		
		// 显示/隐藏拼写,音标,意思
		mImgBtnSpell = (ImageButton) v.findViewById(R.id.imgBtnSpeakSpell);
		mImgBtnSpell.setOnClickListener(btnClickListener);
		mImgBtnPhonic = (ImageButton) v.findViewById(R.id.imgBtnSpeakPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);
		mImgBtnMeaning = (ImageButton) v.findViewById(R.id.imgBtnSpeakMeaning);
		mImgBtnMeaning.setOnClickListener(btnClickListener);
		

		mBtnRecord = (Button)v.findViewById(R.id.btnSpeakRecord);
		mBtnRecord.setOnClickListener(btnClickListener);

		Button btnRight = (Button)v.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(btnClickListener);
		
		Button btnRight_ = (Button)v.findViewById(R.id.btnSpeakRight);
		btnRight_.setOnClickListener(btnClickListener);

		Button btnWrong = (Button)v.findViewById(R.id.btnSpeakWrong);
		btnWrong.setOnClickListener(btnClickListener);

		Button btnReplay = (Button)v.findViewById(R.id.btnSpeakReplay);
		btnReplay.setOnClickListener(btnClickListener);
		
		ImageView imageViewAnimationSound = (ImageView) v.findViewById(R.id.imageViewSpeakAnimatoinSound);
		// The background is set before it is read back, so the cast below relies on
		// animation_sound being an animation drawable.
		imageViewAnimationSound.setBackgroundResource(R.drawable.animation_sound);
		imageViewAnimationSound.setOnClickListener(btnClickListener);
		
		mAnimatoinSound = (AnimationDrawable) imageViewAnimationSound.getBackground();
		
		return v;
	}
	
	// This event is triggered soon after onCreateView()
	// onCreate() does NOT have the view hierarchy instantiated when it is called.
	// onActivityCreated() has.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG, "");

		// Registers a mode listener whose callback does nothing.
		ContainerFragment.GetSettingFragment().AddModeListener(new SettingFragment.OnModeChangeListener(){
			@Override 
			public void onModeChange(boolean is_day) {
			}
		});
	}
	
	/**
	 * Called when settings opens; only an active take is stopped, while playback during checking
	 * keeps going.
	 */
	public void onSettingShow() {
		// 设置设置界面，如果正在录音，停止录音。
        if(mETReadExerice.b_record) StopRecord();
    }
	
	/**
	 * Stops whatever phase is active: a recording round goes through StopRecord, which also stops
	 * playback; in the checking phase only playback is stopped. Called on hide, pause and stop.
	 */
	public void StopExercise() {
		Log.v(LOG_TAG, "StopExercise");

		if(mETReadExerice.b_record) StopRecord();
		else onPlay(false);
    }
	
	/**
	 * Re-reads the selected words and restarts the exercise counters with their count; any failure
	 * is printed and ignored.
	 */
	public void RestoreApp() {
		// get word set again
		try{
			// 初始化参数
			IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
			List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
			mETReadExerice.init(listSelWords.size());
			
			textViewWordsCount.setText("总数："+mETReadExerice.i_total_number);
		}
		catch(Exception e){
			if(e != null) e.printStackTrace();
		}
	}
	
	public void RestoreAppInWorkingThread() {
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding stops the drill; showing only logs, so the learner must press record again.
		if(hidden){
			StopExercise();
			Log.v(LOG_TAG, "hidden");
		}
		else{

			Log.v(LOG_TAG, "show");
		}
		
	}
	
	/**
	 * Restarts the drill from the first word: the take is stopped before the counters are rebuilt
	 * from the current word list, and the first word is shown with Init(false), which starts no
	 * recording.
	 */
	public void Reset(){
		// 错误纠正的单词有可能没有正确读完。
		StopRecord();

		// word list may changed but restart, get word set again
		IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		mETReadExerice.init(listSelWords.size());

		mUserSpeaking = 0;
		
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过：0");
		textViewExerciseHint.setText("");
		
		String strWord = String.format("请朗读第1个单词");
		textViewFollowMe.setText(strWord);
		textViewExerciseHint.setText("");
		
		mExerciseStatus = true;  // 重新开始，确保可以显示已完成练习。
		
		Init(false);
	}
	/**
	 * Loads the word at i_current_index into the spelling, phonetics and meaning texts; with
	 * bRecord it also resets mUserSpeaking to waiting, posts the recording hint and starts a
	 * RecordThread.
	 */
	public void Init(boolean bRecord) {
		// 从主界面得到学习内容。
		IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		
		int listSize = listSelWords.size();
		int index = mETReadExerice.i_current_index;

		// An empty list or an index past the end leaves the previous word on screen and starts no
		// recording.
		if(listSize == 0 || listSize <= index){
			return;
		}
		// 换词
		mMapCurWord = listSelWords.get(index);
		
		textViewWordsCount.setText("总数："+mETReadExerice.i_total_number);
		
		// 更新控件
		String word = mMapCurWord.get("Spelling");
        String Phonics_usa = mMapCurWord.get("Phonics_usa");
        String Phonice_eng = mMapCurWord.get("Phonice_eng");
        String ExPlanation_CH = mMapCurWord.get("ExPlanation_CH");
        
        // American phonetics are the default; only the English language type switches to the
        // British field.
        String Phonice = "美式：" + Phonics_usa;
		if(SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType()){
			Phonice = "英式：" + Phonice_eng;
		}
		
		mCurWord = word;
		mBtnSpellText.setText(word);
		mBtnPhonicText.setText(Phonice);
		mBtnMeaningText.setText(ExPlanation_CH);

		// 自动开始跟读
		if(bRecord){
			// Reset before the thread starts so it begins in the waiting state that buffers the
			// last second.
			mUserSpeaking = 0;
			Message msg = new Message();
			msg.what = UIMsgHandler.MSG_RECORDING;
			mUIMsgHandler.sendMessage(msg);
			onRecord(true);
		}
	}

	/**
	 * Shows the recording controls and starts a take for the current word through Init(true).
	 */
	private void StartRecord() { 
		
		mBtnRecord.setVisibility (View.VISIBLE);
		mBtnRecord.setText("结束");

		Drawable background = ContainerFragment.GetDrawable(R.drawable.bg_button_pressed);
		mBtnRecord.setBackgroundDrawable(background);
		
		textViewHint.setText ("请您录音...");
        textViewHint.setVisibility (View.VISIBLE);
    	mProgressBar.setVisibility (View.VISIBLE);

		Init(true);
	}

	/**
	 * Stops playback first, then the recording; stopRecording joins the thread, so this returns
	 * only after the take file is closed. Also hides the check buttons and shows the record button
	 * again.
	 */
	private void StopRecord() { 
		mBtnRecord.setText("开始");

		Drawable background = ContainerFragment.GetDrawable(R.drawable.bg_button_normal);
		mBtnRecord.setBackgroundDrawable(background);
		
		onPlay(false);
		onRecord(false);
		
		mUserSpeaking = 0;
		textViewHint.setVisibility (View.INVISIBLE);
    	mProgressBar.setVisibility (View.INVISIBLE);
		
		linearLayoutSpeakCheck.setVisibility(View.INVISIBLE);
		
		mBtnRecord.setVisibility (View.VISIBLE);
	}
	
	/**
	 * One file per word index in the follow-record directory, so re-reading a word replaces its
	 * earlier take. The content is raw 16-bit big-endian PCM from RecordThread, whatever the
	 * extension.
	 */
	private String GetCurWordRecordFullName(){
		String FilePath = UtilSowordsBase.getSowordsSoundFollowRecordDir();
		FilePath += "/"+mETReadExerice.i_current_index + ".mp3";
		return FilePath;
	}
	/**
	 * Same naming as GetCurWordRecordFullName, so index n finds the take RecordThread saved while
	 * n was current.
	 */
	private String GetCompareWordFullName(int compareIndex){
		String FilePath = UtilSowordsBase.getSowordsSoundFollowRecordDir();
		FilePath += "/"+compareIndex + ".mp3";
		return FilePath;
	}
	
	/**
	 * Runs on the handler thread after RecordThread ends a take by silence. RecordUpdateInfo
	 * advances the counters; true means record the next word, false means the round is over and
	 * the drill switches to checking with the record button hidden, right/wrong shown and all
	 * fields displayed.
	 */
	private void GotoNextWord(){
		boolean result = mETReadExerice.RecordUpdateInfo();
		if(!result) {
			StopRecord();
			
			mBtnRecord.setVisibility (View.INVISIBLE);
			
			linearLayoutSpeakCheck.setVisibility(View.VISIBLE);
			
			// 开启拼写、音标、意思开关，方便听单词。
			doSpeakOn();
			
			// 检查读的单词。
			InitCompareWord();
		}
		else{ 
			// continue
			Message msg = new Message();
			msg.what = UIMsgHandler.MSG_RECORDING;
			mUIMsgHandler.sendMessage(msg);
			String strWord = String.format("请朗读第%d个单词", mETReadExerice.i_record_index+1); // 读完一个单词后的操作，记录朗读单词次数
			textViewFollowMe.setText(strWord);
			
			Init(true);
		}
	}
	
	/**
	 * Shows the pass count with negatives as 0, redraws the word without recording and plays its
	 * reference sound; the learner's take follows through MyOnCompletionListener.
	 */
	private void InitCompareWord(){
		int compareIndex = mETReadExerice.i_current_index;  // 之前读的单词的索引。
		
		// 从主界面得到学习内容。
		IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		Map<String, String> mapWord = listSelWords.get(compareIndex);
		
		String strWord = String.format("正在对比第%d个单词", mETReadExerice.i_record_index+1); // 读完一个单词后的操作，记录朗读单词次数
		textViewFollowMe.setText(strWord);

		int pass_num = mETReadExerice.i_pass_number;
		if(pass_num < 0) pass_num = 0;
		textViewWordsPassCount.setText("通过："+pass_num);

		// 正常显示单词
		Init(false);
		// 播放当前读取的单词。
		PlayCompareWord(compareIndex);
	}
	
	// 读音与单词做比较
	private void GotoNextCompareWord(boolean curWordRight) {
		// Both playbacks are stopped before Dosel records the verdict. If Dosel returns the drill
		// to recording, the page shows the correction hint when b_wrong_circle is set and the
		// reinforcement level from i_current_state, then starts the next take; otherwise the next
		// word is checked.
		StopPlayCompareWord();
		
		mETReadExerice.Dosel(curWordRight);
		if(mETReadExerice.b_record){
			if(mETReadExerice.b_wrong_circle){
				textViewExerciseHint.setText("错误纠正");
			}
			else{
				textViewExerciseHint.setText("");
			}

			linearLayoutSpeakCheck.setVisibility(View.INVISIBLE);
			
			if(mETReadExerice.i_current_state > 0){
				textViewStatus.setText("状态：强化*" + mETReadExerice.i_current_state);
				// 第一组练习通过，提示进入强化练习，3秒后清除提示
				if(mExerciseStatus && mETReadExerice.i_current_state == 1){
					mExerciseStatus = false;
					textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
					// A one-shot Timer thread posts the clear-hint message after 3000 ms and
					// cancels itself so its thread ends; the clear itself runs on the handler's
					// thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run(){
							Message msg = new Message();
							msg.what = UIMsgHandler.MSG_CLEAR_EXERCISE_HINT;
							mUIMsgHandler.sendMessage(msg);
							timer.cancel();
				    	}
					}, 3000);
				}
			}
			
			int pass_num = mETReadExerice.i_pass_number;
			if(pass_num < 0) pass_num = 0;
			textViewWordsPassCount.setText("通过："+pass_num);
			
			String strWord = String.format("请朗读第%d个单词", mETReadExerice.i_record_index+1); // 读完一个单词后的操作，记录朗读单词次数
			textViewFollowMe.setText(strWord);

			// Redraws the switches from the saved flags after doSpeakOn made them all look on
			// during checking.
			RecoverStatus();
			StartRecord();
		}
		else{ // stop only
			InitCompareWord();
		}
	}
	
	/**
	 * Applies mSpellOn, mPhonicOn and mMeaningOn to the three switches: on uses the *_off drawable
	 * with white text, off the *_on drawable with the bubble color.
	 */
	private void RecoverStatus(){
		int id,color;
		
		id = R.drawable.switch_spell_on;
		color = ContainerFragment.GetColor(R.drawable.color_bubble);
		if(mSpellOn) {
			id = R.drawable.switch_spell_off; 
			color = ContainerFragment.GetColor(R.drawable.color_white);
		}
		Drawable background = ContainerFragment.GetDrawable(id);
		mImgBtnSpell.setBackgroundDrawable(background);
		mBtnSpellText.setTextColor(color);
		
		id = R.drawable.switch_phonic_on;
		color = ContainerFragment.GetColor(R.drawable.color_bubble);
		if(mPhonicOn) {
			id = R.drawable.switch_phonic_off;
			color = ContainerFragment.GetColor(R.drawable.color_white);
		}
		background = ContainerFragment.GetDrawable(id);
		mImgBtnPhonic.setBackgroundDrawable(background);
		mBtnPhonicText.setTextColor(color);

		id = R.drawable.switch_meaning_on;
		color = ContainerFragment.GetColor(R.drawable.color_bubble);
		if(mMeaningOn) {
			id = R.drawable.switch_meaning_off;
			color = ContainerFragment.GetColor(R.drawable.color_white);
		}
		background = ContainerFragment.GetDrawable(id);
		mImgBtnMeaning.setBackgroundDrawable(background);
		mBtnMeaningText.setTextColor(color);
		
	}
	
	/**
	 * Releases the reference player with its listener removed, then cancels the old listener so a
	 * late completion cannot start the learner's take, then stops everything else through
	 * onPlay(false).
	 */
	private void StopPlayCompareWord(){
		if(mComparePlayer != null){
			mComparePlayer.stop();
			mComparePlayer.setOnCompletionListener(null);
			mComparePlayer.release();
			mComparePlayer = null;
		}
		// 把之前的播放线程清空。
		if(mCompletionListener != null){
			mCompletionListener.cancel();
		}
		onPlay(false);
	}
	
	/**
	 * Plays the reference pronunciation of the word at wordIndex from the sound directory for the
	 * current accent; the path stays empty for any other language type.
	 */
	private void PlayCompareWord(int wordIndex) {
		// 从主界面得到学习内容。
		IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
		List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		
		String compareWord = listSelWords.get(wordIndex).get("Spelling");
		SettingFragment setting = ContainerFragment.GetSettingFragment();
		SettingFragment.LANG_TYPE langType = setting.GetLangType();

		String soundPath = "";
		if(langType == SettingFragment.LANG_TYPE.TYPE_USA)
			soundPath = UtilSowordsBase.getEvderiaSoundUsaDir() + "/" + compareWord + ".mp3"; 
		else if(langType == SettingFragment.LANG_TYPE.TYPE_ENG)
			soundPath = UtilSowordsBase.getEvderiaSoundEngDir() + "/" + compareWord + ".mp3";
		
		try {
			if(mComparePlayer != null){
				mComparePlayer.release();
			}
			mComparePlayer = new MediaPlayer();
			Message msg = new Message();
			msg.what = UIMsgHandler.MSG_RECORDING;
			mUIMsgHandler.sendMessage(msg);
			// A new listener per playback carries wordIndex, so the take replayed afterwards
			// belongs to this word even if the index moves later.
			mCompletionListener = new MyOnCompletionListener(wordIndex);
			mComparePlayer.setOnCompletionListener(mCompletionListener);

			float ring_volume = UtilEnvBase.getEvderiaVolume();
			mComparePlayer.setVolume(ring_volume, ring_volume);

			FileInputStream fis = UtilFileBase.GetFISFromEncodeFile(soundPath);
			mComparePlayer.setDataSource(fis.getFD());
			// The stream can be closed once setDataSource returns, since the player holds its own
			// reference to the descriptor.
			fis.close();
			mComparePlayer.prepare();
			mComparePlayer.start();
		} catch (Exception e) {
			Log.e("LOG_TAG", "PlaySound() Exception");
            e.printStackTrace();
			// A player that failed to load cannot be stopped, so it is released here.
			if(mComparePlayer != null){
				mComparePlayer.release();
				mComparePlayer = null;
			}
			AppHelper.HintToastMsg("播放音频失败，请您跳过！");
		}
	}

	/**
	 * Links the two playbacks: when the reference finishes it starts PlayAudioThread on the
	 * learner's take for the same index, unless cancel was called first.
	 */
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		private int mCompareWordIndex = 0;
		boolean mCanceled = false;
		public MyOnCompletionListener(int compareWordIndex) {
			mCompareWordIndex = compareWordIndex;
		}
		/**
		 * Sets the flag and stops any learner playback already running.
		 */
		public void cancel() {
			mCanceled = true;
			if(mPlayAudioThread != null){
				mPlayAudioThread.stopPlay();
			}
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			String fullPathName = GetCompareWordFullName(mCompareWordIndex);
			try {
				if(!mCanceled){ // 对比单词播放完后播放用户的录音
					mPlayAudioThread = new PlayAudioThread(fullPathName);
					mPlayAudioThread.start();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "PlaySound() Exception");
			}
		}
	};
	
	/**
	 * Draws all three switches and texts in their shown look without changing mSpellOn, mPhonicOn
	 * or mMeaningOn, so RecoverStatus can restore the learner's choice later.
	 */
	private void doSpeakOn() {
		// 开启拼写、音标、意思开关，方便听单词。
		Drawable bkSpell = ContainerFragment.GetDrawable(R.drawable.switch_spell_off);
		Drawable backPhonic = ContainerFragment.GetDrawable(R.drawable.switch_phonic_off);
		Drawable bkMeaning = ContainerFragment.GetDrawable(R.drawable.switch_meaning_off);
		int textColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);

		mBtnSpellText.setTextColor(textColor);
		mImgBtnSpell.setBackgroundDrawable(bkSpell);
		mImgBtnPhonic.setBackgroundDrawable(backPhonic);
		mBtnPhonicText.setTextColor(textColor);
		mBtnMeaningText.setTextColor(textColor);
		mImgBtnMeaning.setBackgroundDrawable(bkMeaning);
	}
	
	private void Replay() {
		// Replays reference then take for i_current_index, the index InitCompareWord used.
		PlayCompareWord(mETReadExerice.i_current_index);
	}

	@Override
    public void onPause() {
        // Pause and stop both end the drill; the stop steps check for null players and threads, so
        // the second call finds little to do.
        super.onPause();
        Log.v(LOG_TAG, "onPause");

        StopExercise(); // 停止读的过程
        
    }
	
	@Override
    public void onStop() {
        super.onStop();
        StopExercise(); // 停止读的过程
        Log.v(LOG_TAG, "onStop");
    }

	// 录音相关
	private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Plays mVideoFileName through a fresh mPlayer at the app volume; failure only logs and shows
     * the skip toast.
     */
    private void startPlaying() {
        Log.v(LOG_TAG, "startPlaying");
        mPlayer = new MediaPlayer();
        try {
        	float ring_volume = UtilEnvBase.getEvderiaVolume();
        	mPlayer.setVolume(ring_volume, ring_volume);
        	
            mPlayer.setDataSource(mVideoFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
        	e.printStackTrace();
            Log.e(LOG_TAG, "prepare() failed");
            AppHelper.HintToastMsg("播放音频失败，请您跳过！");
        }
    }

    /**
     * Stops and releases both players and the learner-playback thread, nulling each so a second
     * call skips them.
     */
    private void stopPlaying() {
    	Log.v(LOG_TAG, "stopPlaying");
    	if(mPlayer!= null){		
	    	mPlayer.stop();
            mPlayer.setOnCompletionListener(null);
	    	mPlayer.release();
	    	mPlayer = null;
    	}
    	if(mComparePlayer != null){
			mComparePlayer.stop();
			mComparePlayer.setOnCompletionListener(null);
			mComparePlayer.release();

			mComparePlayer = null;
		}
    	if(mPlayAudioThread != null){
			mPlayAudioThread.stopPlay();
			mPlayAudioThread = null;
		}
    }

    /**
     * Signals any previous thread to stop without waiting, then starts a new one; each thread
     * checks only its own mIsRun.
     */
    private void startRecording() {
        Log.v(LOG_TAG, "startRecording");
    	if(mRecordThread != null){
    		mRecordThread.stopRecord();
    	}
    	mRecordThread = new RecordThread();
        mRecordThread.start();
    }

    /**
     * Waits for the thread to exit, so its file is closed before the caller continues; the calling
     * thread blocks until the current audio read returns.
     */
    private synchronized void stopRecording() {
    	try {
	        if(mRecordThread != null){
	        	mRecordThread.stopRecord(); 
	        	mRecordThread.join();
				mRecordThread = null;
			}
	    } catch (Exception e) {
	        Log.e(LOG_TAG, "stopRecording exception.");
	    }

	    
    }

    /**
     * Plays a saved take: reads the whole file, turns byte pairs back into 16-bit samples and
     * streams them once to an AudioTrack at 11025 Hz mono, the rate RecordThread records at.
     */
    public class PlayAudioThread extends Thread  {
    	private String mAudioPath = null;
    	// Set before the thread starts, so a stop that comes while it sets up is kept.
    	private volatile boolean mIsRun = true;
    	AudioTrack mAudioTrack;
    	PlayAudioThread(String path) {
    		mAudioPath = path;
    	}
    	
    	/**
    	 * Clearing mIsRun stops decoding and skips creating the track; a track that already exists
    	 * is stopped and released.
    	 */
    	public void stopPlay(){
         	mIsRun = false;
         	if(mAudioTrack != null){
            	mAudioTrack.stop(); 
            	mAudioTrack.release();
        		mAudioTrack = null;
         	}       	
        }
    	 
    	@Override
    	public void run() {
    		File file = new File(mAudioPath);  
            int file_len = (int) file.length();  
            // One short per two bytes: a 22050-byte take gives 11025 samples, one second at this
            // rate.
            int musicLength = (int) (file.length()/2);  
            short[] sound = new short[musicLength];  
            byte[] buffer = new byte[file_len];  
			try {
				InputStream is = new FileInputStream(file);
				is.read(buffer);  
		        
                // 按大端序把字节还原为16位采样
                int outIndex = 0; 
                for(int i = 0; mIsRun && i < buffer.length; i += 2) {
                    int high = buffer[i];
                    int low = buffer[i+1];
                    int high_8 = high << 8;
                    // Masking matters because bytes are signed: bytes 0x12 and 0xF4 give low =
                    // -12, whose sign bits would overwrite the high byte without & 0x00ff; with it
                    // the sample is 0x12F4. A high byte of 0xFF gives 0xFF00, which the cast turns
                    // negative.
                    short value = (short) ((0xff00) & high_8 | (0x00ff) & low);
                    sound[outIndex] = value;
                    outIndex++;
                }
                
                is.close();
                // Skipped when stopPlay came during decoding. The track buffer is the whole take
                // in bytes, so the single write below queues it all.
                if(mIsRun){         
			       	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  
			                11025,  
			                AudioFormat.CHANNEL_OUT_MONO,  
			                AudioFormat.ENCODING_PCM_16BIT,  
			                musicLength * 2, 
			                AudioTrack.MODE_STREAM);

		            float ring_volume = UtilEnvBase.getEvderiaVolume();
		            mAudioTrack.setStereoVolume(ring_volume, ring_volume);

			        mAudioTrack.play();
	                mAudioTrack.write(sound, 0, musicLength);
		            mAudioTrack.stop();
                } 
			} catch (Throwable t) {
				Log.e(LOG_TAG, "AudioTrack Playback Failed");
			}
     
        }
     }
	 
    /**
     * Records one take for the current word. While waiting it keeps the last two seconds of
     * samples in a ring; when the level first reaches the threshold it writes the final second of
     * that ring and then every later buffer to the take file through DataOutputStream, which
     * writes each short high byte first.
     */
    public class RecordThread extends Thread {
    	 // Set before the thread starts, so a stop that comes while it sets up is kept.
    	 private volatile boolean mIsRun = true;
    	 public void stopRecord(){
         	mIsRun = false;
        }
    	 
        @Override
        public void run () {
        	// The file name is taken from i_current_index when the thread starts running, so the
        	// take belongs to the word shown then.
        	File file = new File(GetCurWordRecordFullName());
            if(file.exists()) file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to create " + file.toString());
            }
            AudioRecord audioRecord = null;
            DataOutputStream dos = null;
            try {
	            OutputStream os = new FileOutputStream(file);
	            BufferedOutputStream bos = new BufferedOutputStream(os);
	            dos = new DataOutputStream(bos);
	            // 0 while waiting, so the bar uses its full 0..1000 range; detected speech raises
	            // the floor.
	            mMinProgressValue = 0;
	            
                int frequency = 11025;
                int oneSec = frequency; // for recording 1 seconds more before user speaking
                int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;  
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;  
                
                //Get the buffer size to use  
                int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);  
                
                //Create a new AudioRecord object to record the audio.  
                audioRecord = new AudioRecord (MediaRecorder.AudioSource.MIC,  
                                                                           frequency, channelConfiguration,
                                                                           audioEncoding, bufferSize);  
                short[] buffer = new short[bufferSize];
                short[] catch_buffer = new short[oneSec*2]; // more 1 seconds before user speaking.
                int catch_index = 0;
                
                audioRecord.startRecording();  
                boolean isCircle = false;
                boolean userRecordEnding = false;  // 保存读音已经结束，并跳转到下一个单词。
                boolean isOneSec = false;
                
                while(mIsRun) {  
                	int max = 0;
                	
                	// Write the second recorded before user speaking.
                	if(isOneSec){
                		// Runs on the pass after detection, before the next read, so the
                		// pre-speech second is written ahead of the first spoken buffer; the
                		// buffer that triggered detection is already in the ring.
                		isOneSec = false;
                		// 先记录用户说话之前的1秒数据。
                		if(isCircle && catch_index < oneSec){
    	                	// When the ring has wrapped and fewer than oneSec samples sit before
    	                	// catch_index, the rest of the second comes from the ring's end.
    	                	// Example: catch_index 4000 gives tail_start 22050 - 7025 = 15025,
    	                	// writing 15025..22049 here and 0..3999 below, 11025 samples in time
    	                	// order.
    	                	int tail_start = oneSec*2 - (oneSec - catch_index);
    	                	for(int j = tail_start; j < oneSec*2; j++){
    	    	                dos.writeShort(catch_buffer[j]); //记录文件
    	                	}
                		}
    	                // With catch_index 15000 this writes 3975..14999, exactly one second;
    	                // before any wrap with under a second recorded, only the samples that
    	                // exist are written.
    	                int start = catch_index - oneSec;
    	                if(start < 0) start = 0;
    	                for(int j = start; j < catch_index; j++){
    	    	            dos.writeShort(catch_buffer[j]); //记录文件
    	                }
                	}

	                // Algorithm: if user don't speak, catch the voice 1 second before user speaking. 
                	int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);

                	// if user is not speaking, save last second data into catch_buffer.
	                if( mUserSpeaking == 0 ) {//没有开始录音
                		// 保存数据到循环数组
	                	for(int i = 0; i < bufferReadResult; i++ ) {  
	                		// The ring holds oneSec*2 samples, two seconds, and wraps to index 0.
	                		if(catch_index == oneSec*2) { // Count array as a circle.
	                			isCircle = true;
	                			catch_index = 0;
	                		}
	                		catch_buffer[catch_index] = buffer[i];
		                	catch_index++;
		                	max = (Math.abs(buffer[i]) > max) ? Math.abs(buffer[i]) : max;
		                }
	                }
	                else {
	                	for(int i = 0; i < bufferReadResult; i++ ) {  
		                    dos.writeShort(buffer[i]); //记录文件  
		                    max = (Math.abs(buffer[i]) > max) ? Math.abs(buffer[i]) : max;
	                    }  	
	                }
	                	
	                // Peak of this buffer as a fraction of full scale, times the span above the
	                // floor: a peak of 16384 gives 500 while waiting and 350 once the floor is
	                // 300.
	                double dAmplitude = max / 32768.0;  
	                dAmplitude *= (MAX_VOLUME_SIZE - mMinProgressValue);  
                  
                    // Send message to update progress bar. 
	                // 从线程发送消息到UI主线程更新进度。
	                Message msgMicVolumn = new Message();
                      msgMicVolumn.what = UIMsgHandler.MSG_SET_PROGRESS;
                      msgMicVolumn.arg1 = (int) dAmplitude + mMinProgressValue;
                      mUIMsgHandler.sendMessage(msgMicVolumn);
    
                    // 当声音幅度达到设置的麦克风灵敏度时，开始记录。
	                float mic = ContainerFragment.GetSettingFragment().GetMic();
                    // Speech starts when the scaled peak reaches sensitivity times 1000; with a
                    // sensitivity of 0.2 while waiting, a peak of 6554 or more triggers it.
                    if( mUserSpeaking <= 0 && dAmplitude >= mic*MAX_VOLUME_SIZE )
                    {  
                    	// 更新进度条，控制是否收集记录声音数据
                    	mMinProgressValue = MIN_PROGRESS_VALUE;
                    	isOneSec = true;	
                       
                        mUserSpeaking = 1;
                        
                        // Send start record message to update UI.
                        Message msgStartRecord = new Message();
                        msgStartRecord.what = UIMsgHandler.MSG_START_RECORDING;
                        mUIMsgHandler.sendMessage(msgStartRecord);
                        
                        // DB做记录录音统计，通知UI。
                        SQLiteSowordsHelper.AddToLearningRecord(mMapCurWord, 100);
                        ContainerFragment.self().onLearningUpdate();
                    }
                    // 说话后出现安静的片段，累计安静次数
                    if(mUserSpeaking > 0 && dAmplitude < 3.0*10) {
                   		mUserSpeaking++;
                    }
                    
                    if(mUserSpeaking > SPEAKING_IDEL){ // idle too long, stop recording.
                    	mUserSpeaking = 0;
            			mIsRun = false;
            			userRecordEnding = true;
            		}
                } 
            
                audioRecord.stop();
    	        audioRecord.release();
    	        audioRecord = null;
    	        
                // Closing flushes the buffered stream, so the file is complete before GotoNextWord
                // can lead to it being played.
                dos.close();
	            
                // Only a take ended by silence advances the drill; a stop through stopRecord just
                // closes the file.
                if(userRecordEnding){ 
                	// msg move to next word
	                Message msgNext = new Message();
	                msgNext.what = UIMsgHandler.MSG_GOTO_NEXT_WORD;
	                mUIMsgHandler.sendMessage(msgNext);
                }
            } catch (Throwable t) {  
				// The recorder is released on failure so the microphone is not held, and the file is
				// closed.
				if(audioRecord != null){
					audioRecord.release();
				}
				try {
					if(dos != null) dos.close();
				} catch (IOException e) {
				}
                Log.e(LOG_TAG, "RT Recording Failed");  
            }  
        }  
    }
    
    /**
     * Created with the fragment, so it is bound to the looper of the constructing thread; the
     * record thread, the timer and playback code post here so view changes run on that thread.
     */
    private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
    private class UIMsgHandler extends Handler {
    	/**
    	 * The codes only need to differ from each other.
    	 */
    	static final int MSG_SET_PROGRESS = 4668;
    	static final int MSG_START_RECORDING = 4662;
    	static final int MSG_RECORDING = 4661;
    	static final int MSG_CLEAR_EXERCISE_HINT = 4667;
    	static final int MSG_GOTO_NEXT_WORD = 4660;
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SET_PROGRESS: onSetProgress(msg.arg1); break;
				case MSG_START_RECORDING: onStartRecording(); break;
				case MSG_RECORDING: onRecording(); break;
				case MSG_CLEAR_EXERCISE_HINT: onClearExerciseHint(); break;
				case MSG_GOTO_NEXT_WORD: GotoNextWord(); break;
				default: break;
			}
		}
    	private void onSetProgress(int arg1) {
    		mProgressBar.setProgress(arg1);
		}
    	private void onClearExerciseHint() {
    		textViewExerciseHint.setText("");
		}
    	/**
    	 * Waiting hint; onStartRecording replaces it when speech is detected, and Init(true)
    	 * restores it for each new take.
    	 */
    	private void onRecording() {
    		textViewHint.setText ("请您录音...");

		}
    	private void onStartRecording() {
    		textViewHint.setText ("录音开始...");
		}
	};
}

/*
 * Runs a spelling drill on a custom on-screen keyboard. Letter and punctuation keys build text in
 * an input field, and the return key compares that text with the current word's "Spelling" entry.
 * It then logs the attempt, advances the shared mETExerice object, saves its state and order
 * arrays, and shows the next word's phonetics and meaning. RestoreAppInWorkingThread loads the
 * saved arrays off the UI thread, and RestoreApp then writes the counters to the labels. Reset
 * starts over from the current selection. A Timer hands the hint clearing back to UIMsgHandler so
 * that views are touched only on the fragment's thread.
 */
package com.evderia.items;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evderia.R;
import com.evderia.learn_progress.Sowrd_Exerice;
import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.SQLiteSowordsHelper;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;
import com.evderia.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpellFragment extends Fragment {
	public SpellFragment() {}
	private static final String LOG_TAG = "SpellFragment";
	/**
	 * Letter keys and every key except backspace, return and shift refuse to append once the input
	 * holds 20 characters, so the field never grows past this length through the keyboard.
	 */
	private final int WORD_MAX_LEN = 20;
	private ImageButton mImgBtnPhonic = null;
	private ImageButton mImgBtnMeaning = null;
	private Button mBtnPhonicText = null;
	private Button mBtnMeaningText = null;
	private TextView textViewStatus = null;
	private TextView textViewWordsCount = null;
	private TextView textViewWordsPassCount = null;
	private TextView textViewExerciseHint = null;
	private EditText editTextSpellInput = null;
	private Button mBtnKeyShift = null;//shift
	/**
	 * Its i_current_index picks the word from the index fragment's selection, and i_current_state,
	 * i_pass_number and b_wrong_circle drive the labels. storeExericeStatus persists its arrays.
	 */
	private Sowrd_Exerice mETExerice = new Sowrd_Exerice();
	/**
	 * Toggled by the shift key and never cleared after a letter, so capitals continue until shift
	 * is pressed again.
	 */
	private boolean mShift = false;
	/**
	 * Set by Init to the word on screen and passed to the learning record in CheckInput.
	 */
	private Map<String, String> mMapCurWord = null;
	/**
	 * Starts true and is cleared the first time the state reaches 1, so the intensive-practice
	 * notice appears once per Reset.
	 */
	private boolean mExerciseStatus = true;
	AnimationDrawable mAnimatoinSound = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View v = inflater.inflate(R.layout.frag_m_spell, container, false);
		RelativeLayout mainView = (RelativeLayout)v.findViewById(R.id.mainView);
		// bottom padding proportional to the screen width
		double dbl = 0.15416 * getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The cast truncates, e.g. a width of 1080 px gives 166.49, so the bottom padding is 166.
		int pading = (int)dbl;
		mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop(), mainView.getPaddingRight(), pading);
		
		textViewStatus = (TextView)v.findViewById(R.id.textViewSpellStatus);
		textViewWordsCount = (TextView)v.findViewById(R.id.textViewSpellCount);
		textViewWordsPassCount = (TextView)v.findViewById(R.id.textViewSpellPassCount);
		textViewExerciseHint = (TextView)v.findViewById(R.id.textViewExerciseHint);
    	editTextSpellInput = (EditText)v.findViewById(R.id.editTextSpellInput);
		
		mBtnPhonicText = (Button)v.findViewById(R.id.btnSpellPhonicText);
		mBtnMeaningText = (Button)v.findViewById(R.id.btnSpellMeanText);
		SetKeybordListener(v);
		// One listener instance serves the text buttons, both switch icons, the settings button
		// and the sound image, and it dispatches on view id.
		MyOnClickListener btnClickListener = new MyOnClickListener();
		mBtnPhonicText.setOnClickListener(btnClickListener);
		mBtnMeaningText.setOnClickListener(btnClickListener);
		
		mImgBtnPhonic = (ImageButton)v.findViewById(R.id.imgBtnSpellPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener);
		mImgBtnMeaning = (ImageButton)v.findViewById(R.id.imgBtnSpellMeaning);
		mImgBtnMeaning.setOnClickListener(btnClickListener);
		
		Button btnRight = (Button)v.findViewById(R.id.btnRight);
    	btnRight.setOnClickListener(btnClickListener);
		
		mBtnKeyShift = (Button)v.findViewById(R.id.btnShift);

		ImageView imageViewSound = (ImageView) v.findViewById(R.id.imageViewSpellAnimatoinSound);
		// The background is set before getBackground is read, so the cast on the next lines
		// receives the animation drawable from this resource.
		imageViewSound.setBackgroundResource(R.drawable.animation_sound);
		imageViewSound.setOnClickListener(btnClickListener);
		mAnimatoinSound = (AnimationDrawable)imageViewSound.getBackground();
		return v;
	}
	//@ Init_KeyboardListener
	private void SetKeybordListener(View v){
    	// Order matters: index i becomes character code 97+i, so btnA gives 'a' (97) and btnZ
    	// gives 'z' (122).
    	int[] nIDArray = {
    		R.id.btnA,R.id.btnB,R.id.btnC,R.id.btnD,R.id.btnE,R.id.btnF,R.id.btnG,R.id.btnH,R.id.btnI,R.id.btnJ,
    		R.id.btnK,R.id.btnL,R.id.btnM,R.id.btnN,R.id.btnO,R.id.btnP,R.id.btnQ,R.id.btnR,R.id.btnS,R.id.btnT,
    		R.id.btnU,R.id.btnV,R.id.btnW,R.id.btnX,R.id.btnY,R.id.btnZ};
    	// Maps view id to character code; each key's listener captures it and looks up its own id
    	// on click.
    	final Map<Integer, Integer> mapArray= new HashMap<Integer, Integer>();
    	for(int i=0;i<nIDArray.length;i++){
    		int charValue = 97+i;
    		mapArray.put(nIDArray[i], Integer.valueOf(charValue));
    		Button btn = (Button)v.findViewById(nIDArray[i]);
        	btn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				String words = editTextSpellInput.getText().toString();
    				// Letter keys report the length limit through ContainerFragment.ShowHint,
    				// while the other keys use a Toast.
    				if(words.length()<WORD_MAX_LEN){
        				Integer key = mapArray.get(v.getId());
        				int charValue = key.intValue();
        				if(mShift){
        					// ASCII lowercase minus 32 is the uppercase letter, e.g. 'q' 113
        					// becomes 'Q' 81.
        					charValue-=32;//shift:-32
        				}
        				String newChar = String.format("%c", charValue);
        				editTextSpellInput.setText(words+newChar);
        			}else{
        				String hinttext = "很抱歉，限制了单词最大长度为"+WORD_MAX_LEN;
        				ContainerFragment.ShowHint(hinttext);
        			} 
    			}
           	});
    	}
    	MyKBOnClickListener myOnClickListener = new MyKBOnClickListener();
    	Button btnShift = (Button)v.findViewById(R.id.btnShift);
    	btnShift.setOnClickListener(myOnClickListener);
    	Button btnBackspace = (Button)v.findViewById(R.id.btnBackspace);
    	btnBackspace.setOnClickListener(myOnClickListener);
		Button btnDot = (Button)v.findViewById(R.id.btnDot);
		btnDot.setOnClickListener(myOnClickListener);
    	Button btnQuote = (Button)v.findViewById(R.id.btnQuote);
    	btnQuote.setOnClickListener(myOnClickListener);
		Button btnSmallLine = (Button)v.findViewById(R.id.btnSmallLine);
		btnSmallLine.setOnClickListener(myOnClickListener);
		Button btnSpace = (Button)v.findViewById(R.id.btnSpace);
    	btnSpace.setOnClickListener(myOnClickListener);
		Button btnReturn = (Button)v.findViewById(R.id.btnReturn);
    	btnReturn.setOnClickListener(myOnClickListener);
	}
	
	
	//@ 声音状态改变
	public void onSoundStatusChange(boolean isOn) {
		// Acts only when sound is switched off. If the meaning text is not white, doSwitchMeaning
		// turns it white, and onClickMeaning then refuses to leave that state while sound stays
		// off.
		if(isOn)return;
		int nCurrentColor = mBtnMeaningText.getCurrentTextColor();
		int nWhiteColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		if(nCurrentColor!=nWhiteColor){//隐藏时 显示释义
			doSwitchMeaning();
		}
	}
	private void doSwitchMeaning(){
		SwitchStatus(mImgBtnMeaning,R.drawable.switch_meaning_off,R.drawable.switch_meaning_on,mBtnMeaningText);
	}
	/**
	 * Chooses the new look from the current text color. White text gets idDrawableBg2 and the
	 * bubble color and returns false; any other color gets idDrawableBg1 and white and returns
	 * true. Two calls therefore restore the start state.
	 */
	private boolean SwitchStatus(ImageButton imgButton,int idDrawableBg1,int idDrawableBg2,Button btnText){
		boolean bStatus = true;
		Drawable bgDrawable = ContainerFragment.GetDrawable(idDrawableBg1);
		int fontColor = btnText.getCurrentTextColor();
		int Color = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		if(Color == fontColor){
			bStatus = false;
			bgDrawable = ContainerFragment.GetDrawable(idDrawableBg2);
			Color = ContainerFragment.GetColor(R.drawable.color_bubble);
		}
		btnText.setTextColor(Color);
		imgButton.setBackgroundDrawable(bgDrawable);
		return bStatus;
	}
	//@ CheckInput
	private void CheckInput(){
		boolean isRight = true;
		int nOperateType = 1;//1 代表拼写
		SQLiteSowordsHelper.AddToLearningRecord(mMapCurWord,nOperateType);
		ContainerFragment.self().onLearningUpdate();
		IndexFragment wordFragment = ContainerFragment.GetIndexFragment();
		// The expected spelling is read again from the index fragment at the current index rather
		// than from mMapCurWord.
		Map<String, String> mapCurWord = wordFragment.GetSelWordAt(mETExerice.i_current_index);
		String strInput = editTextSpellInput.getText().toString();
		String strSpell = mapCurWord.get("Spelling");
		if(strInput.compareTo(strSpell)!=0){
			isRight = false;
		}
		//-------------------------------------------------------------------------------------
		mETExerice.b_rand = ContainerFragment.GetSettingFragment().isRandWords();
		mETExerice.Dosel(isRight);
		// Saved after Dosel so a later restore resumes from the advanced position. The input is
		// cleared before the next word is shown.
		storeExericeStatus();
		editTextSpellInput.setText("");
		GotoNextWord();
		// The correction hint is raised after GotoNextWord, so it shows for 3000 ms over the new
		// word.
		if(!isRight){
			int timelen = 3000;
			ContainerFragment.ShowHint("正确的拼写："+strSpell,timelen);
		}
	}
	
	/**
	 * Writes the same five keys that RestoreAppInWorkingThread reads back.
	 */
	private void storeExericeStatus(){
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SPELL_STATE, mETExerice.i_current_state);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_0, mETExerice.array_words_order[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_1, mETExerice.array_words_order[1]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_0, mETExerice.array_words_random[0]);
		UtilAppBase.DataSetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_1, mETExerice.array_words_random[1]);
	}
	
	//@ OnRestoreApp
	public void RestoreApp() {
		textViewWordsCount.setText("总数："+mETExerice.i_total_number);
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过："+mETExerice.i_pass_number);
		if(mETExerice.i_current_state>0){
			textViewStatus.setText("状态：强化*"+mETExerice.i_current_state);
		}
	}
	//@ RetstoreApp
	//需要在工作线程中调用,所以不要涉及UI
	public void RestoreAppInWorkingThread() {
		// Any exception is printed and swallowed, so the caller gets no signal that recovery
		// failed.
		try {
			IndexFragment wordFragment = ContainerFragment.GetIndexFragment();
			List<Map<String, String>> listSelWord = wordFragment.GetSelWords();
			int nSelWordCount = listSelWord.size();
			int[][] words_order = new int[2][0];
			int[][] words_random = new int[2][0];
			words_order[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_0);
			words_order[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_ORDER_1);
			words_random[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_0);
			words_random[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_SPELL_WORDS_RANDOM_1);
			// A missing state key yields 0, the plain practice state.
			int nState = UtilAppBase.DataGetInt(UtilAppBase.KEY_SPELL_STATE, 0);
			boolean isRandWord = ContainerFragment.GetSettingFragment().isRandWords();
			// If any saved order or random array is shorter than the current selection, both pairs
			// are rebuilt. Row 0 is all zeros and row 1 is 0..n-1, so n=3 gives {{0,0,0},{0,1,2}}.
			if(words_order[0].length<nSelWordCount||words_order[1].length<nSelWordCount
				||words_random[0].length<nSelWordCount||words_random[1].length<nSelWordCount){
				words_order = new int[2][nSelWordCount];
				words_random = new int[2][nSelWordCount];
				for(int i=0;i<nSelWordCount;i++){
					words_order[1][i] = i;
					words_random[1][i] = i;
				}
			}
			// The selection size and the current random setting are passed with the arrays, so the
			// exercise is sized to the present selection.
			mETExerice.initFromRecover(words_order, words_random, nSelWordCount, nState, isRandWord);
		} catch (Exception e) {
			if(e!=null)e.printStackTrace();
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden){
		// Hiding calls StopExercise, which at present only logs.
		if(hidden){
			StopExercise();
			Log.v(LOG_TAG, "hidden");
		}else{
			Log.v(LOG_TAG, "show");
		}
	}
	//Reset
	public void Reset(){
		IndexFragment wordFragment = ContainerFragment.GetIndexFragment();
		int nSelWordCount = wordFragment.GetSelWordCount();
		mETExerice.init(nSelWordCount);
		storeExericeStatus();
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过："+"0");
		textViewExerciseHint.setText("");
		textViewWordsCount.setText("总数："+nSelWordCount);
		editTextSpellInput.setText("");
		mExerciseStatus = true;
	}
	private void StopExercise(){
		Log.v(LOG_TAG, "StopExercise");
	}
	
	/**
	 * Returns without changing the labels when the list is empty or the index is not below its
	 * size, e.g. size 5 and index 5, so the previous word's texts stay visible. The map keys are
	 * used exactly as spelled here.
	 */
	public void Init(boolean autoPlayWordSound){
		IndexFragment wordFragment = ContainerFragment.GetIndexFragment();
		List<Map<String, String>> listSelWord = wordFragment.GetSelWords();
		int nCurrent = mETExerice.i_current_index;
		int nSize = listSelWord.size();
		if(nSize<=mETExerice.i_current_index||nSize<=0||nSize<nCurrent+1){//练习完成
			return;
		}
		mMapCurWord = listSelWord.get(mETExerice.i_current_index);
		String strWord = mMapCurWord.get("Spelling");
		String strPhonicsUsa = mMapCurWord.get("Phonics_usa");
		String strPhonicsEnglish = mMapCurWord.get("Phonice_eng");
		String strExplanationCh = mMapCurWord.get("ExPlanation_CH");
		
		String phonicText = "美式："+strPhonicsUsa;
		// American phonetics are the default, and British phonetics are shown only when the
		// setting reports the English type.
		if(SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType()){
			phonicText = "英式："+strPhonicsEnglish;
		}
		mBtnPhonicText.setText(phonicText);
		mBtnMeaningText.setText(strExplanationCh);
		if(autoPlayWordSound){
			// Sound plays only when both the caller asks and the setting is on. Calling stop
			// before start restarts the animation from its first frame.
			if(ContainerFragment.GetSettingFragment().isSoundOn()){
				UtilSowordsBase.PlaySoundBySettingLang(strWord);
				mAnimatoinSound.stop();
				mAnimatoinSound.start();
			}
		}
	}
	/**
	 * Called after each check. It refreshes the hint and status from the exercise, then loads and
	 * may voice the next word through Init(true).
	 */
	private void GotoNextWord(){
		if(mETExerice.b_wrong_circle){
			textViewExerciseHint.setText("错误纠正");
		}else{
			textViewExerciseHint.setText("");
		}
		//show
		if(mETExerice.i_current_state>0){
			textViewStatus.setText("状态：强化*"+mETExerice.i_current_state);
			// mExerciseStatus limits the notice to the first time state reaches 1, and later
			// intensive rounds only update the status text.
			if(mExerciseStatus){//第一次达到1遍
				if(mETExerice.i_current_state==1){
					mExerciseStatus = false;
					textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
        			final Timer timer = new Timer();
        			TimerTask t = new TimerTask() {
        				@Override
        				public void run() {
        					// TimerTask runs on the timer's own thread, so it sends a message
        					// instead of touching the TextView. The handler was built with the
        					// fragment, so its messages run on that thread.
        					Message msg = new Message();
        					msg.what = UIMsgHandler.MSG_CLEAR_EXERCISE_HINT;
         					mUIMsgHandler.sendMessage(msg);
         					// The timer is cancelled after its single run so its thread ends.
         					timer.cancel();
        				}
        			};
        			timer.schedule(t, 1000*3);
				}
			}
		}
		int nPassNumDisplay = mETExerice.i_pass_number;
		// A negative pass count is shown as 0.
		if(mETExerice.i_pass_number<0)nPassNumDisplay = 0;
		textViewWordsPassCount.setText("通过："+nPassNumDisplay);
		Init(true);
	}
	
	//@ UIMsgHandler
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler(); 
	private class UIMsgHandler extends Handler{
		static final int MSG_CLEAR_EXERCISE_HINT		= 4667;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CLEAR_EXERCISE_HINT:
					onClearExerciseHint();
				break;
			}
		}
		private void onClearExerciseHint(){
			textViewExerciseHint.setText("");
		}
	}
	//------------------------------------------------------------------
	class MyOnClickListener implements View.OnClickListener {
		@Override 
		public void onClick(View v) {
			// Any exception thrown by a click action is logged with a fixed tag and then dropped.
			try {
				switch (v.getId()) {
				case R.id.btnRight:
					// An analytics event is sent before the settings fragment is shown or hidden.
					TCAgent.onEvent(getActivity(), "神奇", "拼写");
					onClickSetting();
					break;
				case R.id.btnSpellPhonicText:
				case R.id.imgBtnSpellPhonic:
					onClickPhonic();
					break;
				case R.id.btnSpellMeanText:
				case R.id.imgBtnSpellMeaning:
					onClickMeaning();
					break;
				case R.id.imageViewSpellAnimatoinSound:
					onClickAnimatoinSound();
					break;
				default:break;
				}
			}catch(Exception e){
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
		/**
		 * Replays the current word without checking the sound setting, unlike the automatic
		 * playback in Init.
		 */
		private void onClickAnimatoinSound(){
			IndexFragment wordFragment = ContainerFragment.GetIndexFragment();
			Map<String, String> mapCurWord = wordFragment.GetSelWordAt(mETExerice.i_current_index);
			String strWord = mapCurWord.get("Spelling");
			UtilSowordsBase.PlaySoundBySettingLang(strWord);
			mAnimatoinSound.stop();
			mAnimatoinSound.start();
		}
		private void onClickSetting(){
			SettingFragment fragment = ContainerFragment.GetSettingFragment();
			// The settings fragment's current hidden flag is passed to
			// ContainerFragment.ShowFragment.
			ContainerFragment.ShowFragment(fragment, fragment.isHidden());
		}
		private void onClickPhonic(){
			SwitchStatus(mImgBtnPhonic,R.drawable.switch_phonic_off,R.drawable.switch_phonic_on,mBtnPhonicText);
		}
		private void onClickMeaning(){
			int nCurrentColor = mBtnMeaningText.getCurrentTextColor();
			int nColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			// While the meaning text is white and sound is off, clicks are ignored, so the meaning
			// stays in the state onSoundStatusChange set.
			if(nCurrentColor==nColor&&!ContainerFragment.GetSettingFragment().isSoundOn()){
				return;
			}
			doSwitchMeaning();
		}
	 }
	private class MyKBOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int nID = v.getId();
			String words = editTextSpellInput.getText().toString();
			// Backspace, return and shift stay usable at the limit, so a full word can still be
			// edited or submitted.
			if(words.length()>=WORD_MAX_LEN&&nID!=R.id.btnBackspace&&nID!=R.id.btnReturn&&nID!=R.id.btnShift) {
				String hinttext = "很抱歉，限制了单词最大长度为"+WORD_MAX_LEN;
				Toast.makeText(getActivity(), hinttext, Toast.LENGTH_LONG).show();
				return;
			}
			switch(nID){
				case R.id.btnShift:
				    // The shift key's text color shows the mode: the main app color while on,
				    // black while off.
				    mShift = !mShift?true:false;
				    int color = ContainerFragment.GetColor(android.R.color.black);
				    if(mShift){
				        color = ContainerFragment.GetColor(R.drawable.color_argb_sowords_main_color);
				    }
				    mBtnKeyShift.setTextColor(color);
				break;
				case R.id.btnBackspace:
					int nLen = words.length();
					// Backspace on empty input does nothing, which avoids substring(0, -1).
					if(nLen>0) {
						words = words.substring(0, nLen-1);
						editTextSpellInput.setText(words);
					}
				break;
				case R.id.btnDot:
					words += ".";
					editTextSpellInput.setText(words);
				break;
				case R.id.btnQuote:
					words += "'";
					editTextSpellInput.setText(words);
				break;
				case R.id.btnSmallLine:
					words += "-";
					editTextSpellInput.setText(words);
				break;
				case R.id.btnSpace:
					words += " ";
					editTextSpellInput.setText(words);
				break;
				case R.id.btnReturn:
					// Return submits whatever is typed, including an empty string, which counts as
					// a wrong answer unless the stored spelling is empty.
					CheckInput();
				break;
				default:
				break;
			}
		}
	}
}

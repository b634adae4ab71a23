/*
 * Runs a four-choice vocabulary quiz: for the current word of the selected list it shows the
 * spelling and the US or British phonetics, and puts the word's Chinese explanation in one random
 * slot among three explanations drawn from a pool loaded from an asset database. A tap on a choice
 * records learning progress, passes right or wrong to the Sowrd_Exerice object, persists its state
 * and order arrays, and marks the answer. It then posts a delayed runnable that moves on through
 * GotoNextWord to Init. The pending runnable field doubles as a lock against further taps, and
 * hiding the fragment cancels it. Views are bound in onCreateView, so the other public methods
 * rely on it having run, and Init relies on initRandWords having filled the pool.
 */
package com.evderia.items;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.learn_progress.Sowrd_Exerice;
import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.sqlite.SQLiteSowordsHelper;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;
import com.evderia.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MeaningFragment extends Fragment
{
	// log
	private static final String LOG_TAG = "MeaningFragment";
	/** const */
	private static final int RAND_WORD_COUNT = 100;
	/** about ui */
	private TextView textViewStatus;
	private TextView textViewWordsCount;
	private TextView textViewWordsPassCount;
	private TextView textViewExerciseHint;
	
	
	/**
	 * Number of answer slots; the text, mark and button arrays are indexed 0 to 3 to match slots A
	 * to D.
	 */
	private final int MAX_SEL_COUNT = 4;
	
	private ImageButton mImgBtnSpell = null;
	private ImageButton mImgBtnPhonic = null;
	private Button mBtnSpellText = null;
	private Button mBtnPhonicText = null;
	private TextView[] textViewN = null;
	private ImageView[] mImageViewN = null;
	
    /**
     * Slot the user picked for the current word, 0 to 3, or -1 before an answer; Init and Reset
     * set it back to -1.
     */
    private int mUserSelection = -1;
    /**
     * Slot, 0 to 3, that holds the correct explanation; each Init picks it anew.
     */
    private int mCurWordRightSelection = 0;
    
    /**
     * Row of the word on screen, keyed by column names such as Spelling; set by Init and handed to
     * the learning record on each tap.
     */
    private Map<String, String> mMapCurWord = null;    
    /**
     * Pool of explanation texts that distractors are drawn from; initRandWords appends to it and
     * nothing here clears it.
     */
    private List<String> mRandWords = new ArrayList<String>();
    
    /** about exercise */
    private Sowrd_Exerice mETExerice = new Sowrd_Exerice();
    /**
     * Frame animation on the sound icon, taken from the background set in onCreateView; restarted
     * each time a word is spoken.
     */
    AnimationDrawable mAnimatoinSound = null;
    /**
     * True until the move into the first reinforcement round has shown its hint once; Reset sets
     * it back to true.
     */
    private boolean mExerciseStatus = true;
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");
		//inflate
		View view = inflater.inflate(R.layout.frag_m_meaning, container, false); 
		// position ui
		RelativeLayout mainView = (RelativeLayout)view.findViewById(R.id.mainView);
		// 螢幕佔比: 55.5(預覽高) / 360.0(螢幕寬)
		final int HEIGHT = (int)(0.15416 * getActivity().getWindowManager().getDefaultDisplay().getWidth());
		// The bottom padding reserves a strip sized from the screen width, e.g. a 720 px wide
		// screen gives (int)(0.15416 * 720) = 110 px.
		mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop(), mainView.getPaddingRight(), HEIGHT);
		// word button
		mBtnSpellText = (Button)view.findViewById(R.id.btnMeaningSpellText);
		mBtnPhonicText = (Button)view.findViewById(R.id.btnMeaningPhonicText);
		// text view
		textViewN = new TextView[MAX_SEL_COUNT];
	    textViewN[0] = (TextView)view.findViewById(R.id.textViewA);
	    textViewN[1] = (TextView)view.findViewById(R.id.textViewB);
	    textViewN[2] = (TextView)view.findViewById(R.id.textViewC);
	    textViewN[3] = (TextView)view.findViewById(R.id.textViewD);
	    // tip image button
	    mImageViewN = new ImageView[MAX_SEL_COUNT];
	    mImageViewN[0] = (ImageView)view.findViewById(R.id.imageButtonSelectA);
	    mImageViewN[1] = (ImageView)view.findViewById(R.id.imageButtonSelectB);
	    mImageViewN[2] = (ImageView)view.findViewById(R.id.imageButtonSelectC);
	    mImageViewN[3] = (ImageView)view.findViewById(R.id.imageButtonSelectD);
	    // status
	    textViewStatus = (TextView)view.findViewById(R.id.textViewWordsStatus);
	    textViewWordsCount = (TextView)view.findViewById(R.id.textViewWordsCount);
	    textViewWordsPassCount = (TextView)view.findViewById(R.id.textViewWordsPassCount);
	    textViewExerciseHint = (TextView)view.findViewById(R.id.textViewExerciseHint);
		// setting
		MyOnClickListener btnClickListener = new MyOnClickListener();	
		// One listener serves every clickable view and dispatches on the view id.
		mBtnSpellText.setOnClickListener(btnClickListener); 
		mBtnPhonicText.setOnClickListener(btnClickListener); 
		mImgBtnSpell = (ImageButton)view.findViewById(R.id.imgBtnMeaningSpell);
		mImgBtnSpell.setOnClickListener(btnClickListener); 
		mImgBtnPhonic = (ImageButton)view.findViewById(R.id.imgBtnMeaningPhonic);
		mImgBtnPhonic.setOnClickListener(btnClickListener); 
		Button btnRight = (Button)view.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(btnClickListener); 
	    Button btnMeaningA = (Button)view.findViewById(R.id.btnMeaningA);
        btnMeaningA.setOnClickListener(btnClickListener); 
        Button btnMeaningB = (Button)view.findViewById(R.id.btnMeaningB);
        btnMeaningB.setOnClickListener(btnClickListener); 
        Button btnMeaningC = (Button)view.findViewById(R.id.btnMeaningC);
        btnMeaningC.setOnClickListener(btnClickListener);
        Button btnMeaningD = (Button)view.findViewById(R.id.btnMeaningD);
        btnMeaningD.setOnClickListener(btnClickListener);
        
        ImageView imageSound = (ImageView)view.findViewById(R.id.imageViewMeaningAnimatoinSound);
        // Setting the animation list as the background is what lets getBackground below be cast to
        // AnimationDrawable.
        imageSound.setBackgroundResource(R.drawable.animation_sound);
        imageSound.setOnClickListener(btnClickListener);
        mAnimatoinSound = (AnimationDrawable)imageSound.getBackground();
		
		return view;
	}
	
	
    /**
     * 声音关闭时确保单词拼写可见
     * @param soundOn 声音是否开启
     */
	public void onSoundStatusChange(boolean soundOn)
	{
		// Only turning sound off matters: without sound the word can only be read, so a hidden
		// spelling (any colour but white) is toggled back to white.
		if (!soundOn)
		{
			int textColor = mBtnSpellText.getCurrentTextColor();
			int whiteColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (textColor != whiteColor) 
			{
				doSwitchSpell(); //to show
			}
		}
	}
	
	
    /**
     * Maps each view id to one action; answer buttons A to D map to slots 0 to 3.
     */
    private class MyOnClickListener implements View.OnClickListener
    {
    	@Override
	    public void onClick(View v) 
	    {
		    switch(v.getId()) 
	        {
		        case R.id.btnRight:
		        	// Logs an analytics event through TCAgent before opening settings.
		        	TCAgent.onEvent(getActivity(), "神奇", "释义");
		        	onClickSetting();
		            break;
		        case R.id.imgBtnMeaningSpell:
		        case R.id.btnMeaningSpellText:
		        	onClickSpell();
		            break;
		        case R.id.imgBtnMeaningPhonic:
		        case R.id.btnMeaningPhonicText:
		        	onClickPhonic();
		            break;
		        case R.id.btnMeaningA:
		        	onClickCheck(0);
		            break;
		        case R.id.btnMeaningB:
		        	onClickCheck(1);
		            break;
		        case R.id.btnMeaningC:
		        	onClickCheck(2);
		            break;
		        case R.id.btnMeaningD:
		        	onClickCheck(3);
		            break;
		        // Falls through into default, which only breaks.
		        case R.id.imageViewMeaningAnimatoinSound:
		        	onClickAnimatoinSound();
		        default:
	        		break;
	        }
	    }
	    
	    
	    /**
	     * Plays the word at the exercise's current index, read from the index fragment rather than
	     * from mMapCurWord, whatever the sound setting.
	     */
	    private void onClickAnimatoinSound()
        {
        	IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();            
        	String curWord = wordsFragment.GetSelWordAt(mETExerice.i_current_index).get("Spelling");
        	UtilSowordsBase.PlaySoundBySettingLang(curWord);
            // start has no effect on an AnimationDrawable that is already running, so it is
            // stopped first to replay from the first frame.
            mAnimatoinSound.stop();
            mAnimatoinSound.start();
        }

	    
	    private void onClickSetting() 
		{
	    	SettingFragment setting = ContainerFragment.GetSettingFragment();
			// Passes the settings fragment's current hidden state along with it.
			ContainerFragment.ShowFragment(setting, setting.isHidden());
		}
	    
	    
	    private void onClickSpell() 
		{
	    	// keep the spelling visible while sound is off
	    	int textColor = mBtnSpellText.getCurrentTextColor();
			// White text is the shown state; SwitchStatus would turn it to the bubble colour.
			int visableTextColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
			if (textColor == visableTextColor && !ContainerFragment.GetSettingFragment().isSoundOn())
			{
				return;
			}			
			doSwitchSpell();
		}
	    
	    
	    private void onClickPhonic() 
		{
			// Toggles the phonetic text between white and the bubble colour, with
			// switch_phonic_off set while it is white.
			SwitchStatus(mImgBtnPhonic, R.drawable.switch_phonic_off, R.drawable.switch_phonic_on, mBtnPhonicText);
		}
	    
	    
	    /**
	     * Handles a tap on answer slot selection, 0 to 3.
	     */
	    private void onClickCheck(int selection) 
		{
	    	//modify the word rank.       	
	    	SQLiteSowordsHelper.AddToLearningRecord(mMapCurWord, 10);
            // The record and the update above run on every tap, including taps ignored below.
            ContainerFragment.self().onLearningUpdate();
            
			// Any tap while an advance is pending is ignored, whichever slot it hits, so each word
			// is scored once.
			if (mSelectionRunnable != null && mUserSelection == mCurWordRightSelection)
				return;
			else if (mSelectionRunnable != null)
				return;
		
			mUserSelection = selection;
	        boolean is_right = false;
		    if (mUserSelection == mCurWordRightSelection)        	
		    {		    	
		        is_right = true;
		    }
	    	
		    // The random-order setting is read fresh on each answer and set on the exercise before
		    // Dosel runs.
		    mETExerice.b_rand = ContainerFragment.GetSettingFragment().isRandWords();		    
		    mETExerice.Dosel(is_right);

		    // Persisted right after Dosel, so a restart resumes from the state this answer
		    // produced.
		    storeExericeStatus();
		    int words_pass_num = mETExerice.i_pass_number;
			// The pass count is clamped for display; a negative value shows as 0.
			if (words_pass_num < 0)
			    words_pass_num = 0;
			textViewWordsPassCount.setText("通过："+words_pass_num);
			
		    // Clears marks left from the previous answer.
		    for (int i = 0; i < mImageViewN.length; ++i)
		    {
		    	mImageViewN[i].setVisibility(View.INVISIBLE);
		    }

		    Drawable draw_right = ContainerFragment.GetDrawable(R.drawable.meaning_right);
		    // The right slot is marked whether the answer was right or not.
		    mImageViewN[mCurWordRightSelection].setBackgroundDrawable(draw_right);
		    mImageViewN[mCurWordRightSelection].setVisibility(View.VISIBLE);

		    int delayMillis = 1000;		    
		    if (mUserSelection != mCurWordRightSelection)
		    {			
		       // A wrong answer keeps both marks up for 3000 ms instead of 1000 ms; e.g. picking
		       // slot 1 when slot 3 is right shows a wrong mark on B and a right mark on D.
		       delayMillis = 3000;
		       Drawable draw_wrong = ContainerFragment.GetDrawable(R.drawable.meaning_wrong);
			   mImageViewN[mUserSelection].setBackgroundDrawable(draw_wrong);
			   mImageViewN[mUserSelection].setVisibility(View.VISIBLE);
		    }

		    // Always null here because of the guard above; the runnable clears the field when it
		    // runs, which releases the tap lock.
		    if (mSelectionRunnable == null)
		    {
		    	mSelectionRunnable = new Runnable()
				{                                       
					public void run()
					{
					    // Hides both marks before the next word is drawn.
					    mImageViewN[mUserSelection].setVisibility(View.INVISIBLE);
					    mImageViewN[mCurWordRightSelection].setVisibility(View.INVISIBLE);
					    GotoNextWord(); 
						mSelectionRunnable = null; //reset                                     
					}
				};
		    }
            // mHandler runs it on its looper after the delay; StopExercise can remove it before
            // then.
            mHandler.postDelayed(mSelectionRunnable, delayMillis);
		}
    	
    }
    
    
	/**
	 * @return true if switched to the "on" state
	 */
	private boolean SwitchStatus(ImageButton imgButton, int id_on, int id_off, Button button)
	{
		// White text counts as the shown state: from white it switches to the bubble colour with
		// id_off and returns false, from any other colour it switches to white with id_on and
		// returns true.
		boolean ret = true;
		
		// on
		Drawable draw = ContainerFragment.GetDrawable(id_on);
		int curColor = button.getCurrentTextColor();
		int nextColor = ContainerFragment.GetColor(R.drawable.color_word_argb_white);
		if (nextColor == curColor)
		{
			ret = false;
			
			// off
			draw = ContainerFragment.GetDrawable(id_off);
			nextColor = ContainerFragment.GetColor(R.drawable.color_bubble);
		}
		
		button.setTextColor(nextColor);
	    imgButton.setBackgroundDrawable(draw);
		
		return ret;
	}
	
	
    /**
     * Toggles spelling visibility, with switch_spell_off set while the text is white.
     */
    private void doSwitchSpell()
    {
    	SwitchStatus(mImgBtnSpell, R.drawable.switch_spell_off, R.drawable.switch_spell_on, mBtnSpellText);
    }
    
    
    /**
     * Runs from the answer runnable: refreshes the hint, status and pass labels from the state
     * Dosel left, then shows the next word with sound.
     */
    private void GotoNextWord()
    {
    	// ui 
    	if (mETExerice.b_wrong_circle)
        {
        	// The hint reads "error correction" while b_wrong_circle is set and is cleared
        	// otherwise.
        	textViewExerciseHint.setText("错误纠正");
        }
        else
        {
        	textViewExerciseHint.setText("");
        }
        if (mETExerice.i_current_state > 0)
        {
        	// Shows the reinforcement round number, e.g. 状态：强化*2 for state 2.
        	textViewStatus.setText("状态：强化*"+mETExerice.i_current_state);
        	
        	// pre->in
        	if (mExerciseStatus && mETExerice.i_current_state == 1)
        	{
        		// Cleared first so that later answers in state 1 do not show this hint again.
        		mExerciseStatus = false;
        		textViewExerciseHint.setText("本组练习已完成，现在进入强化练习！");
        		// The timer fires on its own thread, so it only sends a message and mUIMsgHandler
        		// clears the hint on the handler's thread; cancel ends the timer after its single
        		// run.
        		final Timer timer = new Timer();
        		timer.schedule(new TimerTask() {
					
					@Override
					public void run() 
					{
						Message message = new Message();
						message.what = UIMsgHandler.MSG_CLEAR_EXERCISE_HINT;
						mUIMsgHandler.sendMessage(message);
						timer.cancel();
					}
				}, 3000);
        	}
        }
        int words_pass_num = mETExerice.i_pass_number;
		if (words_pass_num < 0)
		    words_pass_num = 0;
		textViewWordsPassCount.setText("通过："+words_pass_num);
        
        // doit
        Init(true);
    }
    
    
    /**
     * Writes the state and the four order arrays under the keys RestoreAppInWorkingThread reads
     * back; the two must keep the same keys.
     */
    private void storeExericeStatus()
    {
    	UtilAppBase.DataSetInt(UtilAppBase.KEY_MEANING_STATE, mETExerice.i_current_state);
    	UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_0, mETExerice.array_words_order[0]);
    	UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_1, mETExerice.array_words_order[1]);
    	UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_0, mETExerice.array_words_random[0]);
    	UtilAppBase.DataSetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_1, mETExerice.array_words_random[1]);
    }
    
    
    /**
     * Refreshes the total, status and pass labels from the exercise after a restore; unlike
     * RestoreAppInWorkingThread, it writes to views.
     */
    public void RestoreApp()
    {
    	textViewWordsCount.setText("总数："
	                               + mETExerice.i_total_number);
		textViewStatus.setText("状态：练习");
		textViewWordsPassCount.setText("通过："
		                               + (mETExerice.i_pass_number < 0 ? 0 : mETExerice.i_pass_number));
		
		if (mETExerice.i_current_state > 0)
		{
        	textViewStatus.setText("状态：强化*"+mETExerice.i_current_state);
        }
    }
    
    
	/**
	 * Loads the distractor pool and rebuilds exercise state from stored values without touching
	 * any view; an exception is printed and not rethrown.
	 */
	public void RestoreAppInWorkingThread()
	{
		try
		{
			initRandWords();
			IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
			List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
			int size = listSelWords.size();
			// Rows 0 and 1 of each array hold the two stored arrays of that kind.
			int[][] words_order = new int[2][0];
			int[][] words_random = new int[2][0];
			words_order[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_0);
			words_order[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_ORDER_1);
			words_random[0] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_0);
			words_random[1] = UtilAppBase.DataGetIntArray(UtilAppBase.KEY_MEANING_WORDS_RANDOM_1);
			int state = UtilAppBase.DataGetInt(UtilAppBase.KEY_MEANING_STATE, 0);
			boolean random = ContainerFragment.GetSettingFragment().isRandWords();
			// stored order does not cover the current word list: start over in natural order
			if (words_order[0].length < size || words_order[1].length < size
					|| words_random[0].length < size || words_random[1].length < size)
			{
				// Example with 3 words: row 1 becomes {0, 1, 2} and row 0 stays {0, 0, 0}; the
				// stored state value is still passed on unchanged.
				words_order = new int[2][size];
				words_random = new int[2][size];
				for (int i = 0; i < size; ++i)
				{
					words_order[1][i] = i;
					words_random[1][i] = i;
				}
			}
			mETExerice.initFromRecover(words_order, words_random, size, state, random);
		}
		catch(Exception e)
		{
			if (e != null)
			{
				e.printStackTrace();
			}
		}
	}
	
	
    /**
     * Restarts the exercise over the current selected list, persists the fresh state at once and
     * clears the labels; the total count label is left for Init to set at index 0.
     */
    public void Reset()
    {
        IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
        List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();

        mETExerice.init(listSelWords.size());
        storeExericeStatus();

        mUserSelection = -1;

        textViewStatus.setText("状态：练习");

        textViewWordsPassCount.setText("通过：0");
        textViewExerciseHint.setText("");
        mExerciseStatus = true;        

        // Loads meanings only if the pool holds fewer than RAND_WORD_COUNT.
        initRandWords();
    }
    
    
    /**
     * Only hiding acts here; showing again does not resume or redraw anything.
     */
    @Override
	public void onHiddenChanged(boolean hidden)
    {
    	// show -> pre hidden
    	if (hidden)
    	{
    		Log.v(LOG_TAG, "hidden");
    		StopExercise(); //stop
    	}
    	else
    	{ 	   
    	    Log.v(LOG_TAG, "show"); 
    	}
    }
    
    
    /**
     * stop the exercise
     */
    private void StopExercise()
    {
    	Log.v(LOG_TAG, "StopExercise");
    	
    	// Cancelling the pending advance keeps a hidden fragment from moving on. The answer
    	// already passed to Dosel stays counted, so the word it moved to is shown now, without
    	// its sound.
    	if (mSelectionRunnable != null)
        {
            mHandler.removeCallbacks(mSelectionRunnable);
            mSelectionRunnable = null;
            Init(false);
        }
    	// Marks are hidden in both cases, as the runnable would have done.
    	for (int i = 0; i < mImageViewN.length; ++i)
	    {
	    	mImageViewN[i].setVisibility(View.INVISIBLE);
	    }
    }
    
    
	/**
	 * Sets random order on the exercise and lets UpdateInfo apply it, without persisting or
	 * redrawing.
	 */
	public void SetRandWords(boolean rand)
	{
		mETExerice.b_rand = rand;
    	mETExerice.UpdateInfo();
	}
	
	
	/**
	 * Shows the word at the exercise's current index and fills the four slots; if the index is
	 * past the end of the selected list, e.g. an empty list at index 0, it returns and leaves the
	 * screen unchanged.
	 */
	public void Init(boolean bPlaySound)
	{
		IndexFragment wordsFragment = ContainerFragment.GetIndexFragment();
        final List<Map<String, String>> listSelWords = wordsFragment.GetSelWords();
		if (listSelWords.size() <= mETExerice.i_current_index)
		{
			return;
		}
		
		// The total count is refreshed only at the start of a pass.
		if (mETExerice.i_current_index == 0)
		{
			textViewWordsCount.setText("总数："+wordsFragment.GetSelWordCount());
		}
        
		String word = null;
        String phonic = null;
        String cn = null;
        if (listSelWords.size() > 0)
        {
	        //我们随机到第i_current_index的一个单词
        	if (listSelWords.size() >= mETExerice.i_current_index + 1) 
        	{
	            mMapCurWord = listSelWords.get(mETExerice.i_current_index);

	            word = mMapCurWord.get("Spelling");
	            String phoUsa = mMapCurWord.get("Phonics_usa");
	            String phoEng = mMapCurWord.get("Phonice_eng");
	            String nat = mMapCurWord.get("Pronunciation"); // pronunciation
	            String explanation = mMapCurWord.get("ExPlanation_CH");
	            phonic = "美式：" + phoUsa;
	            // US phonetics by default, British when the language setting is TYPE_ENG.
	            if (SettingFragment.LANG_TYPE.TYPE_ENG == ContainerFragment.GetSettingFragment().GetLangType())
	            {
	            	phonic = "英式：" + phoEng;
	            }
	            cn = explanation;
	            mBtnSpellText.setText(word);
	            mBtnPhonicText.setText(phonic);
	            
	            // Sound needs both the caller's flag and the sound setting; StopExercise passes
	            // false.
	            if (bPlaySound && ContainerFragment.GetSettingFragment().isSoundOn())
		        {
		        	UtilSowordsBase.PlaySoundBySettingLang(word);
		            mAnimatoinSound.stop();
		            mAnimatoinSound.start();
		        }
        	}
        }       
        // do random
	    String[] randWord = new String[MAX_SEL_COUNT];
	    for (int i = 0; i < MAX_SEL_COUNT; ++i)
        {
        	// nextInt(0) throws IllegalArgumentException, so initRandWords must have loaded at
        	// least one meaning before this runs. Distractors are drawn with replacement, so they
        	// may repeat each other, but one that matches the right meaning is drawn again.
        	do {
        		int location = new Random().nextInt(mRandWords.size());
        		randWord[i] = mRandWords.get(location);
        	} while (cn != null && cn.equals(randWord[i]));
        }        

	    mUserSelection = -1;
	    // E.g. 2 puts the right meaning in slot C, so only onClickCheck(2) counts as right; the
	    // distractor drawn for that slot is overwritten.
	    mCurWordRightSelection = new Random().nextInt(MAX_SEL_COUNT);
	    randWord[mCurWordRightSelection] =  cn; //modify right answer
        // reset ui
	    for (int i = 0; i < MAX_SEL_COUNT; ++i)
	    {
	    	textViewN[i].setText(randWord[i]);
	    }
	}
	
	
	/**
	 * Tops up the pool with up to RAND_WORD_COUNT random ExPlanation_CH values from db_table; once
	 * the pool holds 100 it does nothing.
	 */
	public void initRandWords()
	{
	    int size = mRandWords.size();
        if (size < RAND_WORD_COUNT)
        {
        	try
	        {
	    	    SQLiteDatabase sqLiteDatabase = AssetsDatabaseManager.getManager().getDatabase("Dow1.sql");
		        String strSql = null;
				strSql = String.format("select ExPlanation_CH from %s order by RANDOM() limit %d;",
						"db_table",
						RAND_WORD_COUNT);
		        Cursor cursor = sqLiteDatabase.rawQuery(strSql, null);
		        // A table with fewer rows adds fewer, and later calls then query again and append,
		        // so entries can repeat.
		        while (cursor.moveToNext())
                {
		        	String textExPlanation_CH = cursor.getString(cursor.getColumnIndex("ExPlanation_CH"));
	               
				    mRandWords.add(textExPlanation_CH);
		        }
		        cursor.close();
            }
	        catch (Exception e)
	        {
	    	    // On failure only a log line is written and the pool keeps what it had, which Init
	    	    // needs to be non-empty.
	    	    Log.e(LOG_TAG, "Exception in Meaning, SQLite rand");
	        }
        }
	}
	
	   	
	/**
	 * Created with the fragment; a no-argument Handler binds to the creating thread's looper, and
	 * its messages write to a view.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	
	
	private class UIMsgHandler extends Handler
	{
		/**
		 * The only message this handler acts on; others are ignored.
		 */
		final static int MSG_CLEAR_EXERCISE_HINT = 4667;
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_CLEAR_EXERCISE_HINT:
				onClearExerciseHint();
				break;

			default:
				break;
			}
		}
		
		
		private void onClearExerciseHint()
		{
			textViewExerciseHint.setText("");
		}
	}
	
	
	/**
	 * Runs the delayed advance after an answer; like mUIMsgHandler, it is bound to the thread that
	 * creates the fragment.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null exactly while an advance is posted and not yet run; onClickCheck treats it as a
	 * lock and StopExercise removes it.
	 */
	private Runnable mSelectionRunnable = null;
}

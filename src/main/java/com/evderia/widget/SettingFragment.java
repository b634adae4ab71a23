/*
 * Holds the app's settings panel and the current value of each setting: microphone level,
 * pronunciation, sound, word order, day/night mode and the current course.
 * RestoreAppInWorkingThread reads saved values back through the setters. Each button click in
 * MyOnClickListener flips one value, saves it through UtilAppBase, updates the button's label and
 * background, and tells the fragments that depend on it. A short hint line is cleared two seconds
 * after each toggle by a Runnable posted on mHandler. Mode changes also reach every registered
 * OnModeChangeListener through setDayMode.
 */
package com.evderia.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.evderia.sqlite.SQLiteSowordsHelper;
import com.evderia.util.UtilAppBase;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SettingFragment extends Fragment 
{
	private static final String LOG_TAG = "SettingFragment"; 
	private Button btnSettingSearch	= null;
	private Button btnSettingScan	= null;
	private Button btnSettingSound = null;
	private Button btnSettingMode = null;
	private Button btnSettingAboutUs = null;
	private Button btnSettingLanguage = null;
	private TextView txtSettingSearch = null;
	private TextView txtSettingScan = null;
	private TextView txtSettingSound = null;
	private TextView txtSettingMode = null;
	private TextView txtSettingAboutUs = null;
	private TextView txtSettingLanguage = null;
	private TextView textviewHint = null;
	private Set<OnModeChangeListener> mSetModeListener = new HashSet<OnModeChangeListener>();;
	
	private boolean mSoundOn = true;
	private boolean mRandWords = false;
	private boolean mModeDay = true;
	/**
	 * Created on the thread that builds the fragment, so the hint-clearing Runnable runs on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler(); 
    private MyRunnable mRunnable = new MyRunnable();
    /**
     * Delay in milliseconds before the hint text is cleared after a toggle.
     */
    private final int RUNNABLE_TIME = 2000;
    private Set<OnSettingChangeListener> mSetListener =
    		new HashSet<OnSettingChangeListener>();
    //mic type
    public static enum MIC_TYPE
    {
    	TYPE_MIC_LOW,
    	TYPE_MIC_MID,
    	TYPE_MIC_HIGH,
    };
    /**
     * Starts at MID, so GetMic returns 0.2 until the level changes.
     */
    private MIC_TYPE mMicType = MIC_TYPE.TYPE_MIC_MID;
    public static enum LANG_TYPE
    {
    	TYPE_USA,
    	TYPE_ENG,
    };
    private LANG_TYPE mLangType = LANG_TYPE.TYPE_USA;
    //current course id.
    private int mCurCourseID = -1;
    private int mCurCourseCount = -1;
    
	public SettingFragment() 
	{
	}
	
	/**
	 * Maps the level to a float that falls as the level rises: HIGH gives 0.07, MID gives 0.2, and
	 * LOW keeps the 0.35 default.
	 */
	public float GetMic()
	{
		float fRet = 0.35f;
		if (mMicType == SettingFragment.MIC_TYPE.TYPE_MIC_MID)
    		fRet = 0.2f;
		else if (mMicType == SettingFragment.MIC_TYPE.TYPE_MIC_HIGH)
			fRet = 0.07f;
		return fRet;
	}
	
	public LANG_TYPE GetLangType()
	{
		return mLangType;
	}
	
	public boolean isSoundOn()
	{
		return mSoundOn;
	}
	
	public boolean isRandWords()
	{
		return mRandWords;
	}
	
	public boolean isDayMode()
	{
		return mModeDay;
	}
	
	/**
	 * Broadcast point for day/night mode. It stores the value, tells ContainerFragment, then calls
	 * each mode listener. HashSet gives no fixed order for the listener calls.
	 */
	public void setDayMode(boolean mode)
	{
		mModeDay = mode;
		ContainerFragment.ChangeSettingMode(mode);
		for (Iterator<OnModeChangeListener> itor=mSetModeListener.iterator();
				itor.hasNext();)
		{
			OnModeChangeListener listener = itor.next();
			listener.onModeChange(mModeDay);
		}
	}
	
	/**
	 * The course id is turned into a string before the table lookup, so an unset id of -1 is
	 * passed on as "-1".
	 */
	public String GetCurCourseTableName()
	{
		String w_id = Integer.toString(mCurCourseID);
		return SQLiteSowordsHelper.GetCourseTableName(w_id);
	}
	
	public int getCurCourseID()
	{
		return mCurCourseID;
	}
	
	/**
	 * Saves only when the id actually changes. Setting the same id twice writes nothing the second
	 * time.
	 */
	public void setCurCourseID(int id)
	{
		if (mCurCourseID != id)	mCurCourseID = id;
		else return;
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_COURSE_ID, mCurCourseID);
	}
	
	public int getCurCourseWordCount()
	{
		return mCurCourseCount;
	}
	
	/**
	 * Same write-on-change rule as setCurCourseID. On a first restore with nothing saved, the
	 * default 0 differs from the initial -1, so 0 is written.
	 */
	public void setCurCourseWordCount(int count)
	{
		if (mCurCourseCount != count)	mCurCourseCount = count;
		else return;
		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_COURSE_WORD_COUNT, mCurCourseCount);
	}
	
	/**
	 * Binds the label and button fields that the private setters and the click handlers later use.
	 * Those methods fail if they are called before this one has run.
	 */
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) 
    {  
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		//find setting page texts
		this.txtSettingSearch = (TextView)view.findViewById(R.id.txtSearch);
		this.txtSettingScan = (TextView)view.findViewById(R.id.txtScan);
		this.txtSettingSound = (TextView)view.findViewById(R.id.txtSettingSound);
		this.txtSettingMode = (TextView)view.findViewById(R.id.txtSettingMode);
		this.txtSettingAboutUs = (TextView)view.findViewById(R.id.txtSettingAboutUs);
		this.txtSettingLanguage = (TextView)view.findViewById(R.id.txtSettingLanguage);
		this.textviewHint = (TextView)view.findViewById(R.id.textviewHint);
		//find setting page buttons
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnSetting = (Button)view.findViewById(R.id.btnSettingPanel);
		btnSetting.setOnClickListener(btnClickListener);
		this.btnSettingSearch = (Button)view.findViewById(R.id.btnSearch);
		this.btnSettingSearch.setOnClickListener(btnClickListener);
		this.btnSettingScan = (Button)view.findViewById(R.id.btnScan);
		this.btnSettingScan.setOnClickListener(btnClickListener);
		this.btnSettingSound = (Button)view.findViewById(R.id.btnSettingSound);
		this.btnSettingSound.setOnClickListener(btnClickListener);
		this.btnSettingMode = (Button)view.findViewById(R.id.btnSettingMode);
		this.btnSettingMode.setOnClickListener(btnClickListener);
		this.btnSettingAboutUs = (Button)view.findViewById(R.id.btnSettingAboutUs);
		this.btnSettingAboutUs.setOnClickListener(btnClickListener);
		this.btnSettingLanguage = (Button)view.findViewById(R.id.btnSettingLanguage);
		this.btnSettingLanguage.setOnClickListener(btnClickListener);
	    view.setFocusable(true);
	    // Any touch on the panel's root hides the settings fragment. Returning false leaves the
	    // event unconsumed, so it can still pass on to other handlers.
	    view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ContainerFragment.ShowSettingFragment(false);
				return false;
			}
		});
	    return view;  
    } 
	
	/**
	 * Restores the saved settings in this order: course id, word count, language, sound, day mode.
	 * The setters write to views, so if an exception is thrown partway, it is caught here and the
	 * later settings keep their current values.
	 */
	public void RestoreAppInWorkingThread()
	{
		try
		{
			int w_id = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_COURSE_ID, -1);
			this.setCurCourseID(w_id);
			int w_num = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_COURSE_WORD_COUNT, 0);
			this.setCurCourseWordCount(w_num);
			// 0 and 1 are the codes OnSwitchLanguage saves for USA and ENG.
			int type_lang = UtilAppBase.DataGetInt(UtilAppBase.KEY_SETTING_LANG_TYPE, 0);
			this.setLangType(type_lang);
			boolean sound_on = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_SETTING_SOUND_ON, true);
			this.setSoundOn(sound_on);
			boolean mode_day = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_SETTING_MODE_DAY, true);
			this.setModeDay(mode_day);
		}catch(Exception e)
		{
			if (e != null)e.printStackTrace();
		}
	}
	
	/**
	 * Codes 0, 1 and 2 match the values onClickMic saves. Any other code leaves mMicType unchanged
	 * but still sets the low-level background.
	 */
	private void setMicType(int type)
	{
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_low);
		if (type == 0)
		{
			this.mMicType = MIC_TYPE.TYPE_MIC_LOW;
			this.textviewHint.setText("麦克风：低");
		}
		else if (type == 1)
		{
			this.mMicType = MIC_TYPE.TYPE_MIC_MID;
			this.txtSettingSearch.setText("麦克风:中");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_middle);
		}
		else if (type == 2)
		{
			this.mMicType = MIC_TYPE.TYPE_MIC_HIGH;
			this.txtSettingSearch.setText("麦克风:高");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_hight);
		}
		this.btnSettingSearch.setBackgroundDrawable(bk);
	}
	
	/**
	 * A code other than 0 or 1 keeps the current mLangType yet shows the USA background. For
	 * example, 5 changes no state and sets setting_language_usa.
	 */
	private void setLangType(int type)
	{
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_language_usa);
		if (type == 0)
		{
			this.mLangType = LANG_TYPE.TYPE_USA;
			this.txtSettingLanguage.setText("发音:美式");
		}
		else if (type == 1)
		{
			this.mLangType = LANG_TYPE.TYPE_ENG;
			this.txtSettingLanguage.setText("发音:英式");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_language_eng);
		}
		this.btnSettingLanguage.setBackgroundDrawable(bk);
	}
	
	private void setSoundOn(boolean sound)
	{
		this.mSoundOn = sound;
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_on);
		if (mSoundOn)
		{
			this.txtSettingSound.setText("声音：打开");
		}
		else
		{
			this.txtSettingSound.setText("声音：关闭");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_off);
		}
		this.btnSettingSound.setBackgroundDrawable(bk);
	}
	
	private void setRandWords(boolean rand)
	{
		this.mRandWords = rand;
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_words_random);
		if (mRandWords)
		{
			this.txtSettingScan.setText("出词：随机");
		}
		else
		{
			this.txtSettingScan.setText("出词：顺序");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_words_order);
		}
		this.btnSettingScan.setBackgroundDrawable(bk);
	}
	
	/**
	 * Ends by calling setDayMode, so a restored mode reaches ContainerFragment and the mode
	 * listeners, not only this panel's button.
	 */
	private void setModeDay(boolean day)
	{
		this.mModeDay = day;
		Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_day);
		if (mModeDay)
		{
			this.txtSettingMode.setText("模式:白天");
		}
		else
		{
			this.txtSettingMode.setText("模式:夜间");
			bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_night);
		}
		this.setDayMode(this.mModeDay);
		this.btnSettingMode.setBackgroundDrawable(bk);
	}
	
	/**
	 * When hidden, drops any pending hint clear. When shown, empties the hint right away and
	 * notifies the follow and speak fragments that settings are open.
	 */
	public void onHiddenChanged(boolean hidden) 
    {
        if(hidden)
        {
        	this.mHandler.removeCallbacks(mRunnable);
            //hidden
            Log.v(LOG_TAG, "hidden");
        }
        else
        {
        	textviewHint.setText("");
        	ContainerFragment.GetFollowFragment().onSettingShow();
        	ContainerFragment.GetSpeakFragment().onSettingShow();
            Log.v(LOG_TAG, "show");
        }
    }
	
	public void onPause() 
    { 
        super.onPause();  
        Log.v(LOG_TAG, "onPause");
        // Stops a pending hint clear from running after the fragment is paused.
        mHandler.removeCallbacks(mRunnable);
    }
	
	public void SaveStatus()
	{
		
	}
	
	class MyOnClickListener implements View.OnClickListener
	{  
        /**
         * Removing the pending Runnable first means each new toggle starts a full two-second hint
         * period. Without it, an earlier post could clear the new hint early. Any exception is
         * only logged, so one click failing does not affect the next.
         */
        public void onClick(View v)
        {  
        	try
        	{
	        	mHandler.removeCallbacks(mRunnable); 
	            switch(v.getId()) 
	            {   
		            // Search, Scan and About Us close the panel before acting. Sound, mode and
		            // language keep it open so the hint stays visible.
		            case R.id.btnSearch:
		            	this.CloseSettingView();
		            	this.onClickSearch();
		            	break;
		            
		            case R.id.btnSettingPanel:
		            	this.onClickSettingPanel();
		            	break;
		            	
		            case R.id.btnScan:
		            	this.CloseSettingView();
		            	this.onClickScan();
		            	break;
	            	
		            case R.id.btnSettingSound:
		            	this.OnSwitchSound();
		            	break;
	            	  
		            case R.id.btnSettingMode:
		            	this.OnSwitchMode();
		            	break;
		            	
		            case R.id.btnSettingAboutUs:
		            	this.CloseSettingView();
		            	this.OnAboutUs();
		            	break;

		            case R.id.btnSettingLanguage:
		            	this.OnSwitchLanguage();
		            	break;
		            	
		            default:
		            	break;
	            }  
        	}catch (Exception e)
        	{
        		Log.e(LOG_TAG, "MyOnClickListener_Exception");
        	}
        }  
         
        /**
         * Cycles LOW to MID to HIGH and back to LOW, saving 1, 2 and 0 in that order. These are
         * the codes setMicType reads.
         */
        private void onClickMic()
        {
        	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 麦克风");
        	// The low-level image is the default, so the HIGH-to-LOW step needs no explicit
        	// drawable.
        	Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_low);
        	if (mMicType == MIC_TYPE.TYPE_MIC_LOW)
        	{
        		mMicType = MIC_TYPE.TYPE_MIC_MID;
        		txtSettingSearch.setText("麦克风:中");
        		textviewHint.setText("当前麦克风加强：中");
        		bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_middle);
        		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 1);
        	}
        	else if (mMicType == MIC_TYPE.TYPE_MIC_MID)
        	{
        		mMicType = MIC_TYPE.TYPE_MIC_HIGH;
        		txtSettingSearch.setText("麦克风:高");
        		textviewHint.setText("当前麦克风加强：高");
        		bk = ContainerFragment.GetDrawable(R.drawable.setting_mic_hight);
        		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 2);
        	}
        	else if (mMicType == MIC_TYPE.TYPE_MIC_HIGH)
        	{
        		mMicType = MIC_TYPE.TYPE_MIC_LOW;
        		txtSettingSearch.setText("麦克风:低");
        		textviewHint.setText("当前麦克风加强：低");
        		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_MIC_TYPE, 0);
        	}
        	btnSettingSearch.setBackgroundDrawable(bk);
        	DoAfterClickImg();
        }
        
        private void onClickSearch()
        {
        	// Assumes the host activity is a MainActivity. Any other host fails the cast, which
        	// onClick catches and logs.
        	MainActivity mian_activity = (MainActivity)SettingFragment.this.getActivity();
        	mian_activity.showSearchActivity("");
        }
        
        private void onClickScan()
        {
        	MainActivity mian_activity = (MainActivity)SettingFragment.this.getActivity();
        	mian_activity.showScanActivity();
        }
        
        /**
         * Toggles word order, saves it, and passes the new value to the meaning fragment before
         * updating this panel's label and button.
         */
        private void onSwitchWords()
        {
        	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 出词顺序");
        	mRandWords = !mRandWords;
	        String text = "出词：随机";
	        Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_words_random);
	        if (!mRandWords)
	        {
	        	text = "出词：顺序";
	        	textviewHint.setText("出词方式：顺序");
	        	bk = ContainerFragment.GetDrawable(R.drawable.setting_words_order);
	        	UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_RAND_WORDS, false);
	        }
	        else
	        {
	        	textviewHint.setText("出词方式：随机");
	        	UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_RAND_WORDS, true);
	        }
	        ContainerFragment.GetMeaningFragment().SetRandWords(mRandWords);
	        txtSettingScan.setText(text);
	        btnSettingScan.setBackgroundDrawable(bk);
	        DoAfterClickImg();
        }
        
        /**
         * Toggles sound, saves it, then notifies the meaning and spell fragments with the new
         * state.
         */
        private void OnSwitchSound()
        {
        	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 声音开关");
        	mSoundOn = !mSoundOn;
        	Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_off);
        	if (mSoundOn)
        	{
        		txtSettingSound.setText("声音：打开");
        		textviewHint.setText("当前声音状态：打开");
        		bk = ContainerFragment.GetDrawable(R.drawable.setting_sound_on);
        		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_SOUND_ON, true);
        	}
        	else
        	{
        		txtSettingSound.setText("声音：关闭");
        		textviewHint.setText("当前声音状态：关闭");
        		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_SOUND_ON, false);
        	}
        	btnSettingSound.setBackgroundDrawable(bk);
        	ContainerFragment.GetMeaningFragment().onSoundStatusChange(mSoundOn);
        	ContainerFragment.GetSpellFragment().onSoundStatusChange(mSoundOn);
        	DoAfterClickImg();
        }
        
        /**
         * Saves the new mode before setDayMode broadcasts it, so listeners and storage agree.
         */
        private void OnSwitchMode()
        {
        	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 白天/夜间 模式");
        	mModeDay = !mModeDay;
        	Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_day);
        	if (mModeDay)
        	{
        		txtSettingMode.setText("模式:白天");
        		textviewHint.setText("模式:白天");
        		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_MODE_DAY, true);
        	}
        	else 
        	{
        		txtSettingMode.setText("模式:夜间");
        		textviewHint.setText("模式:夜间");
        		bk = ContainerFragment.GetDrawable(R.drawable.setting_mode_night);
        		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_SETTING_MODE_DAY, false);
        	}
        	btnSettingMode.setBackgroundDrawable(bk);
        	SettingFragment.this.setDayMode(mModeDay);
        	DoAfterClickImg();
        }
        
        private void OnAboutUs()
        {
        	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 关于我们");
        	Fragment fragment = ContainerFragment.GetFeedback();
        	ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
        }
        
        /**
         * Swaps between the two pronunciation types and saves 1 for ENG or 0 for USA. It then asks
         * ContainerFragment to download sounds that are not yet present, since the other accent
         * may need files.
         */
        private void OnSwitchLanguage()
        {
        	TCAgent.onEvent(SettingFragment.this.getActivity(), "设置", "点击 发音方式");
        	Drawable bk = ContainerFragment.GetDrawable(R.drawable.setting_language_eng);
        	if (mLangType == LANG_TYPE.TYPE_USA)
        	{
        		mLangType = LANG_TYPE.TYPE_ENG;
        		txtSettingLanguage.setText("发音:英式");
        		textviewHint.setText("发音:英式");
        		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_LANG_TYPE , 1);
        	}
        	else if (mLangType == LANG_TYPE.TYPE_ENG)
        	{
        		mLangType = LANG_TYPE.TYPE_USA;
        		txtSettingLanguage.setText("发音:美式");
        		textviewHint.setText("发音:美式");
        		bk = ContainerFragment.GetDrawable(R.drawable.setting_language_usa);
        		UtilAppBase.DataSetInt(UtilAppBase.KEY_SETTING_LANG_TYPE , 0);
        	}
        	btnSettingLanguage.setBackgroundDrawable(bk);
        	ContainerFragment.self().DownloadSoundIfNotExist();
        	DoAfterClickImg();
        }
         
        /**
         * Schedules MyRunnable on mHandler to run after RUNNABLE_TIME.
         */
        private void DoAfterClickImg()
        {
        	mHandler.postDelayed(mRunnable, RUNNABLE_TIME);
        }
         
        private void onClickSettingPanel()
        {
        	this.CloseSettingView();
        }
         
        private void CloseSettingView()
        {
        	ContainerFragment.ShowSettingFragment(false);
        }
        
	}
	
	/**
	 * Clears the hint line once the delay after a toggle has passed.
	 */
	class MyRunnable implements Runnable 
    {    
        @Override
        public void run()
        {
        	textviewHint.setText("");
        }
    }
	
	/**
	 * A concrete class with an empty callback. Listeners subclass it and override only
	 * onModeChange.
	 */
	public static class OnModeChangeListener
	{
		public void onModeChange(boolean day)
		{
			
		}
	}
	
	public static interface OnSettingChangeListener
	{
		void onRandWordsChange(boolean rand);
	}
	
	/**
	 * Stored in a HashSet, so adding the same listener twice keeps one entry.
	 */
	public void AddListener(OnSettingChangeListener l)
	{
		mSetListener.add(l);
	}
	
	public void RemoveListener(OnSettingChangeListener l)
	{
		mSetListener.remove(l);
	}
	
	/**
	 * A null listener is ignored, so setDayMode never calls through a null entry.
	 */
	public void AddModeListener(OnModeChangeListener l)
	{
		if (l != null) mSetModeListener.add(l);
	}
}

/*
 * Shows a view whose background follows the day/night setting. It reads the mode from the settings
 * fragment once its activity is created, and can be switched later through ChangeMode. That method
 * does nothing until onCreateView has stored the root view.
 */
package com.evderia.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

public class SettingModeFragment extends Fragment 
{
	private static final String LOG_TAG = "SettingModeFragment"; 
    private View mViewMain = null;
    
    public SettingModeFragment() 
	{
		
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) 
    {  
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_setting_mode, container, false);
		mViewMain = view;
	    return view;  
    } 
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) 
    {  
		super.onActivityCreated(savedInstanceState);  
		Log.v(LOG_TAG, "");
		// Requires the settings fragment to exist by this point, because its current mode sets the
		// first background.
		boolean mode = ContainerFragment.GetSettingFragment().isDayMode();
		ChangeMode(mode);
	}  
	
	/**
	 * Picks the day or night colour drawable. The null check covers calls made before the view
	 * exists, which would otherwise throw.
	 */
	public void ChangeMode(boolean day)
	{
		Drawable d_mode = ContainerFragment.GetDrawable(R.drawable.color_day);
		if (!day) d_mode = ContainerFragment.GetDrawable(R.drawable.color_night);
		if (mViewMain != null) mViewMain.setBackgroundDrawable(d_mode);
	}
	
	public void onHiddenChanged(boolean hidden) 
    {
        if(hidden)
        {
            //hidden
            Log.v(LOG_TAG, "hidden");
        }
        else
        {
            Log.v(LOG_TAG, "show");
        }
    }
	
	public void onPause() 
    { 
        super.onPause();  
        Log.v(LOG_TAG, "onPause");
    }
	
	class MyOnClickListener implements View.OnClickListener
	{  
        public void onClick(View v)
        {
        }  
	}
}

/*
 * Keeps a stack of fragments in push order, with a lock flag that makes ShowOnTop, GoBack and
 * PopupAll return without effect. It only records fragments in a list and does not add them to or
 * remove them from any screen.
 */
package com.evderia.helper;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class HelperStatusMgr {
	
	private List<Fragment> mListFragment = new ArrayList<Fragment>();
	
	private boolean mLocked = false;
	
	private void PushBack(Fragment fragment) {
		assert (!mLocked);
		if (fragment != null) {
			mListFragment.add(mListFragment.size(), fragment);
		}
	}
	
	public void setLock(boolean isLocked) {
		mLocked = isLocked;
	}
	
	public boolean isLocked() {
		return mLocked;
	}
	
	private Fragment Popup() {
		assert (!mLocked);
		Fragment fragment = null;

		if (mListFragment.size() > 0) {
			int index = mListFragment.size() - 1;
			fragment = mListFragment.get(index);
			
			mListFragment.remove(index);
		}
	    
	    return fragment;
	}
	
	public void PopupAll() {
		if (mLocked) return;		        
        // The lock is checked once before the loop and GoBack pops one entry each time, so the
        // loop ends with the stack empty.
        while (mListFragment.size() > 0) {
			GoBack();
        }
	}
	
	private Fragment GetBack() {
		
		Fragment fragment = null;
		if (mListFragment.size() > 0) {
			int index = mListFragment.size() - 1;
			fragment = mListFragment.get(index);
		}
	    
	    return fragment;
	}
	
	public int GetSize() {
		return mListFragment.size();
	}
	
	public void ShowOnTop(Fragment fragment) {
		
		if (mLocked) return;
		
		if (fragment != null) {
		    PushBack(fragment);
		}
	}
	
	public void GoBack() {
		if (mLocked) return;
		
	    Popup();
	}
}

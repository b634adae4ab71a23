/*
 * A stack of fragments used for in-app navigation: ShowOnTop pushes a fragment and shows it, and
 * GoBack pops the top entry and hands it to ContainerFragment.ShowFragment with false. While the
 * lock is set, ShowOnTop, GoBack and PopupAll return without touching the stack.
 */
package com.evderia.widget;

import android.support.v4.app.Fragment;

import com.evderia.main.ContainerFragment;

import java.util.ArrayList;
import java.util.List;

//Fragment的状态管理类
public class FragmentStatusManager {
	//Fragment的栈
	private List<Fragment> mListFragment = new ArrayList<Fragment>();
	
	private boolean  mLocked=false;
	
	private void PushBack(Fragment fragment){
		assert(!mLocked);
		if(fragment!=null)
			mListFragment.add(mListFragment.size(), fragment);
	}
	
	//锁定状态（GoBack 和 ShowOnTop 等界面跳转，即任务切换 ）的时候，不允许任务状态发生变化
	public void setLock(boolean locked){
		mLocked=locked;
	}
	
	public boolean isLocked(){
		return mLocked;
	}
	
	/**
	 * Returns null on an empty stack, and GoBack still passes that null on to ShowFragment.
	 */
	private Fragment Popup(){
		assert(!mLocked);
		Fragment fragment=null;
		if(mListFragment.size()>0){
			int back=mListFragment.size()-1;
			fragment=mListFragment.get(back);
			mListFragment.remove(back);
		}
		return fragment;
	}
	
	public void PopupAll(){
		if(mLocked) return;
		// Each unlocked GoBack removes one entry, so the loop ends when the stack is empty; three
		// entries mean three ShowFragment(..., false) calls.
		while(mListFragment.size()>0){
			GoBack();    //逐个退出栈中的所有界面
			}
		}
		
	private Fragment GetBack(){
		Fragment fragment=null;
		if(mListFragment.size()>0){
			int back=mListFragment.size()-1;
			fragment=mListFragment.get(back);
		}
		return fragment;
	}
	
	public int GetSize(){
		return mListFragment.size();
	}
	
	//跳转到新的界面 // 永远show Frangment末尾那个界面
	public void ShowOnTop(Fragment f){
		if(mLocked) return;
		if(f!=null){
			PushBack(f);
			ContainerFragment.ShowFragment(f, true);
		}
	}
	
	public void GoBack(){
		if(mLocked) return;
		ContainerFragment.ShowFragment(Popup(), false);
	}

}

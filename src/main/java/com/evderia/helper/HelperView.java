/*
 * Wraps one view; hideLoading makes it invisible but keeps its layout space, and showLoading does
 * nothing.
 */
package com.evderia.helper;

import android.view.View;

public class HelperView {

	View mView = null;
	
	HelperView(View view) {
		mView = view;
	}
	
	public void showLoading() {
		
	}
	
	public void hideLoading() {
		if (mView != null)
			mView.setVisibility(View.INVISIBLE);
	}
}

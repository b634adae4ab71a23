/*
 * A fragment that inflates a full-screen transparent layout and is shown or hidden through
 * ContainerFragment.
 */
package com.evderia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

public class ViewFullTransparent extends Fragment {

	private final static String LOG_TAG = "ViewFullTransparent";
	private static ViewFullTransparent mView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(LOG_TAG, "onCreateView");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.view_full_transparent, container,
				false);

		return view;
	}

	/**
	 * Lazily creates one instance held in a static field. show() and hide() do not use this
	 * instance's state; they ask ContainerFragment for its own ViewFullTransparent and show or
	 * hide that one.
	 */
	public static ViewFullTransparent self() {
		if (mView == null)
			mView = new ViewFullTransparent();

		return mView;
	}

	public void show() {
		ContainerFragment.ShowFragment(ContainerFragment.GetViewFullTransparent(), true);
	}

	public void hide() {
		ContainerFragment.ShowFragment(ContainerFragment.GetViewFullTransparent(), false);
	}
}

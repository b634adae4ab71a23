/*
 * A fragment with one hint TextView; show passes its visibility to ContainerFragment.ShowFragment.
 */
package com.evderia.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

/**
 * The loading view shown over the screens while the user logs in: a spinner and a hint.
 */
public class WidgetLoadingFragment extends Fragment {

	private TextView textViewLoading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_loading, container, false);
		textViewLoading = (TextView) view.findViewById(R.id.textViewLoading);
		return view;
	}

	public void show(boolean bShow) {
		ContainerFragment.ShowFragment(this, bShow);
	}

	public void setHintText(String text) {
		// textViewLoading is set in onCreateView, so calling this before the view exists throws
		// NullPointerException.
		textViewLoading.setText(text);
	}
}

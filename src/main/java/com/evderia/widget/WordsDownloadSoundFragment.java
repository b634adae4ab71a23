/*
 * mType decides the layout. setType shows the progress bar and percent with a cancel label while
 * downloading, or the failure hint with a confirm label after a failure. The option button always
 * calls the listener first; only in the failure state does it also hide the view through
 * ContainerFragment.ShowDownloadFragment.
 */
package com.evderia.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

/**
 * The view over the panels while the selected words' sounds download: a title, the progress and
 * one option button. While downloading the button cancels (through the OnOptionListener); after a
 * failure it shows the failure hint and the button closes the view.
 */
public class WordsDownloadSoundFragment extends Fragment {

	public static enum TYPE {
		TYPE_DOWNLOADING,
		TYPE_DOWNLOAD_FAILURE
	}

	public static interface OnOptionListener {
		public void onOption();
	}

	private TYPE mType = TYPE.TYPE_DOWNLOADING;
	private OnOptionListener mOnOptionListener = null;
	private TextView textViewTitle = null;
	private TextView textViewDownloadPercent = null;
	private TextView textViewDownloadFailureHint = null;
	private ProgressBar progressBarDownloadSound = null;
	private Button btnDownloadOption = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_words_download_sound, container, false);
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewDownloadPercent = (TextView) view.findViewById(R.id.textViewDownloadPercent);
		textViewDownloadFailureHint = (TextView) view.findViewById(R.id.textViewDownloadFailureHint);
		progressBarDownloadSound = (ProgressBar) view.findViewById(R.id.progressBarDownloadSound);
		btnDownloadOption = (Button) view.findViewById(R.id.btnDownloadOption);
		btnDownloadOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOptionListener != null) {
					mOnOptionListener.onOption();
				}
				// The failure state closes itself after notifying; while downloading, the listener
				// alone decides what cancel does.
				if (mType == TYPE.TYPE_DOWNLOAD_FAILURE) {
					ContainerFragment.ShowDownloadFragment(false);
				}
			}
		});
		// Applies the stored type to the new views, so each new view starts in the current state.
		setType(mType);
		return view;
	}

	public void setType(TYPE type) {
		// Stored first so onCreateView can apply it again; the view updates below need the views
		// created in onCreateView.
		mType = type;
		boolean downloading = (type == TYPE.TYPE_DOWNLOADING);
		progressBarDownloadSound.setVisibility(downloading ? View.VISIBLE : View.GONE);
		textViewDownloadPercent.setVisibility(downloading ? View.VISIBLE : View.GONE);
		textViewDownloadFailureHint.setVisibility(downloading ? View.GONE : View.VISIBLE);
		btnDownloadOption.setText(downloading ? "取消" : "确定");
	}

	public void setTitle(String title) {
		textViewTitle.setText(title);
	}

	public void SetProgress(int percent) {
		progressBarDownloadSound.setProgress(percent);
		// The percent is shown as given, so 42 sets the bar to 42 and the text to "42%".
		textViewDownloadPercent.setText(percent + "%");
	}

	public void setOnOptionListener(OnOptionListener listener) {
		mOnOptionListener = listener;
	}
}

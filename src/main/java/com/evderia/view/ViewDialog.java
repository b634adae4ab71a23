/*
 * Shows a modal message dialog with either one confirm button or a confirm/cancel pair, filling
 * the view_dialog layout anew on every show(). Callers reach it through self() and may adjust
 * listeners, button texts, auto-hide flags and cancelability around a show() call. The button
 * handlers read the listener and auto-hide fields when a button is pressed, not when show() runs,
 * and show() puts those fields back to their defaults once the buttons are wired.
 */
package com.evderia.view;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.util.UtilAppBase;

/**
 * One shared instance and one shared AlertDialog, built again with the current activity when
 * self() finds the activity changed (a recreated one). Each show() re-populates the same dialog,
 * so settings from an earlier call carry over unless that call resets them.
 */
public class ViewDialog {

	private final static String LOG_TAG = "ViewDialog";

	private static ViewDialog mView = null;
	/**
	 * Static and replaced each time the constructor runs, so every show(), setText and Cancel()
	 * call acts on the most recently built dialog.
	 */
	private static AlertDialog mDlg = null;

	private View.OnClickListener mOKListener = null;
	private View.OnClickListener mCancelListener = null;

	/**
	 * Holds the button mode of the latest show(); setCancelOnClickListener drops its listener
	 * while this is true.
	 */
	private boolean mOKOnly = false;

	/**
	 * Both flags start true, and show() sets them back to true after wiring the buttons.
	 */
	private boolean mAutoHideOnClickOK = true;
	private boolean mAutoHideOnClickCancel = true;

	ViewDialog() {
		// The dialog is tied to whatever activity UtilAppBase reports now; self() compares this
		// owner with the current activity to decide whether to rebuild.
		mDlg = new AlertDialog.Builder(UtilAppBase.getActivity()).create();
		mDlg.setOwnerActivity(UtilAppBase.getActivity());
	}

	public static ViewDialog self() {
		// A rebuild also gives a fresh instance, so listeners and flags return to their field
		// defaults.
		if (mView == null || mDlg.getOwnerActivity() != UtilAppBase.getActivity())
			mView = new ViewDialog();

		return mView;
	}

	public void show(String strMessage, boolean ok_only) {
		mOKOnly = ok_only;

		// The dialog is shown first so that the custom layout set next replaces content the dialog
		// has already created, and the findViewById calls below search that layout.
		mDlg.show();
		Window window = mDlg.getWindow();
		window.setContentView(R.layout.view_dialog);

		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("温馨提示");

		TextView message = (TextView) window.findViewById(R.id.message);
		// The message is parsed as HTML, so tags in it are rendered rather than shown as text.
		message.setText(Html.fromHtml(strMessage)); // <- set message

		Button ok = (Button) window.findViewById(R.id.btn_ok);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btnOKOnly = (Button) window.findViewById(R.id.btn_ok_only);

		ok.setText("确定");
		cancel.setText("取消");
		btnOKOnly.setText("确定");

		LinearLayout linearOKCancel = (LinearLayout) window
				.findViewById(R.id.btn_ok_cancel);

		// INVISIBLE keeps the hidden button group's space in the layout, unlike GONE.
		if (mOKOnly) {
			btnOKOnly.setVisibility(View.VISIBLE);
			linearOKCancel.setVisibility(View.INVISIBLE);

			btnOKOnly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOKListener != null)
						mOKListener.onClick(v);
					// In one-button mode the dialog always closes after the click;
					// mAutoHideOnClickOK is not consulted here.
					mDlg.cancel();
				}

			});

		} else {
			btnOKOnly.setVisibility(View.INVISIBLE);
			linearOKCancel.setVisibility(View.VISIBLE);

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOKListener != null)
						mOKListener.onClick(v);
					// With auto-hide off the dialog stays open after the click, and the caller
					// must close it, for example with Cancel().
					if (mAutoHideOnClickOK)
						mDlg.cancel();
				}

			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCancelListener != null)
						mCancelListener.onClick(v);
					if (mAutoHideOnClickCancel)
						mDlg.cancel();
				}

			});
		}

		mOKListener = null;
		mCancelListener = null;
		mAutoHideOnClickOK = true;
		mAutoHideOnClickCancel = true;
	}

	public void show(String strMessage, boolean ok_only, boolean cancelable) {
		this.show(strMessage, ok_only);
		// Applied after showing; because the dialog is shared, the value stays in force for later
		// show() calls that do not set it.
		mDlg.setCancelable(cancelable);
	}

	public void show(String strMessage, String strTitle, boolean ok_only) {
		this.show(strMessage, ok_only);

		// Overwrites the fixed title that the two-argument show() has just written.
		TextView title = (TextView) mDlg.getWindow().findViewById(R.id.title);
		title.setText(strTitle); // <- set title
		mOKListener = null;
		mCancelListener = null;
	}

	public void show(String strMessage, String strTitle, boolean ok_only,
			boolean cancelable) {
		this.show(strMessage, strTitle, ok_only);
		mDlg.setCancelable(cancelable);

	}

	public void Cancel() {
		if (mDlg != null)
			mDlg.cancel();
	}

	public void setOKOnClickListener(View.OnClickListener listener) {
		mOKListener = listener;
	}

	public void setCancelOnClickListener(View.OnClickListener listener) {
		// An OK-only dialog wires no cancel button, so the listener is dropped in that mode.
		if (!mOKOnly)
			mCancelListener = listener;
	}
	
	/**
	 * Works on the dialog's current window, so it takes effect only after show(); the next show()
	 * writes the default texts again.
	 */
	public void setOKText( String text ) {
		Window window = mDlg.getWindow();
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		Button btnOKOnly = (Button) window.findViewById(R.id.btn_ok_only);
		ok.setText(text);
		btnOKOnly.setText(text);
	}
	
	public void setCancelText(String text) {
		Window window = mDlg.getWindow();
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setText(text);
	}

	public void setAutoHideOnClickOK(boolean autoHide) {
		mAutoHideOnClickOK = autoHide;
	}

	public void setAutoHideOnClickCancel(boolean autoHide) {
		mAutoHideOnClickCancel = autoHide;
	}

}

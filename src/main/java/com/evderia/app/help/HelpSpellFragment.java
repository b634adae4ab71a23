/*
 * Shows the spelling help page. It inflates help_spell, fills the txtHelp TextView with
 * fromHtml-parsed text describing the two steps and makes it scroll. An inner listener sends
 * back-button clicks to ContainerFragment.GetStatusMgr().GoBack().
 */
package com.evderia.app.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

/**
 * 这个Fragment用于显示拼写帮助信息。
 * 
 */
public class HelpSpellFragment extends Fragment {
	private static final String LOG_TAG = "HelpSpellFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.help_spell, container, false);
		// get button
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);

		// 获取TextView，设置文字内容。
		TextView txtView = (TextView) rootView.findViewById(R.id.txtHelp);
		// Headings are brown and enlarged; each paragraph opens with a black character restored to
		// normal size, followed by small body text. The key terms (word sound, meaning, and the
		// Enter and Del key names) are red. Body text after a red term reopens its own small tags,
		// which renders the same as one continuous span. The trailing br tags add blank space
		// after the last paragraph.
		String strHelp = "<font color='#844200'><big>"
				+ "第一步:输入拼写"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>"
				+ "根"
				+ "</big></font></small><small>"
				+ "据"
				+ "</small><font color='red'><small>"
				+ "单词发音"
				+ "</small></font><small>"
				+ "或"
				+ "</small><font color='red'><small>"
				+ "释义"
				+ "</small></font><small>"
				+ "，输入正确的单词拼写，然后按“"
				+ "</small><font color='red'><small>"
				+ "Enter键"
				+ "</small></font>"
				+ "<small>"
				+ "”进行确认，"
				+ "</small>"
				+ "<small>"
				+ "如果输入有误，请按“"
				+ "</small><font color='red'><small>"
				+ "Del键"
				+ "</small></font><small>"
				+ "”进行删除。"
				+ "</small>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第二步:纠错"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>"
				+ "当"
				+ "</big></font></small><small>"
				+ "所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一"
				+ "</small><font color='red'><small>"
				+ "纠错"
				+ "</small></font><small>"
				+ "，直到所有的练习正确进入强化状态。"
				+ "</small>"
				+ "<br/><br/>";

		// Setting the parsed Spanned shows the styling; the movement method lets users scroll
		// through text longer than the view.
		txtView.setText((Html.fromHtml(strHelp)));
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

		return rootView;
	}

	// 监听按钮。
	class MyOnClickListener implements View.OnClickListener {
		// 设定点击事件的操作
		@Override
		public void onClick(View v) {
			// An exception thrown while going back is only logged, so the page stays as it is.
			try {
				switch (v.getId()) {
				// 显示“返回”界面。
				case R.id.btnBack:
					// Reached only when the clicked view's id is btnBack.
					ContainerFragment.GetStatusMgr().GoBack();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
	}

}

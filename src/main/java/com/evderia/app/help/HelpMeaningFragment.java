/*
 * Shows the help page for the meaning exercise. It inflates help_meaning, puts fromHtml-styled
 * step text into the txtHelp TextView with scrolling enabled, and sends back-button clicks to an
 * inner listener that calls ContainerFragment.GetStatusMgr().GoBack().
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
 * 这个Fragment用于显示帮助信息。
 * 
 */
public class HelpMeaningFragment extends Fragment {
	private static final String LOG_TAG = "HelpMeaningFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.help_meaning, container,
				false);
		// get button
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);

		// 获取TextView，设置文字内容。
		TextView txtView = (TextView) rootView.findViewById(R.id.txtHelp);
		// Each step has a brown big heading. Its paragraph starts with a black first character
		// returned to normal size, and the rest is small text with the key terms in red. The two
		// closing br tags leave blank lines below the last paragraph.
		String strHelp = "<font color='#844200'><big>"
				+ "第一步:选择释义"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "<small><font color='#000000'><big>"
				+ "根"
				+ "</big></font></small><small>"
				+ "据"
				+ "</small><font color='red'><small>"
				+ "单词发音"
				+ "</small></font><small>"
				+ "或"
				+ "</small><font color='red'><small>"
				+ "拼写"
				+ "</small></font><small>"
				+ "，从四个选项中选择一个最恰当的释义。"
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

		// The parsed spans replace the raw markup; the scrolling method lets long text move inside
		// the TextView.
		txtView.setText((Html.fromHtml(strHelp)));
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

		return rootView;
	}

	// 监听按钮。
	class MyOnClickListener implements View.OnClickListener {
		// 设定点击事件的操作
		@Override
		public void onClick(View v) {
			// Exceptions are swallowed after logging, so a click that fails to navigate leaves the
			// page unchanged.
			try {
				switch (v.getId()) {
				// 显示“返回”界面。
				case R.id.btnBack:
					// Only the btnBack id reaches this call; clicks from any other view id fall to
					// default and do nothing.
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

/*
 * Shows the reading-aloud help page. onCreateView inflates help_speak, wires the back button to an
 * inner listener, and sets the txtHelp TextView to styled text produced by Html.fromHtml, with
 * scrolling enabled. The listener handles only btnBack and calls GoBack on the object returned by
 * ContainerFragment.GetStatusMgr(), logging any exception instead of letting it propagate.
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
 * 这个Fragment用于显示朗读帮助信息。
 * 
 */
public class HelpSpeakFragment extends Fragment {
	private static final String LOG_TAG = "HelpSpeakFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		// The layout is not attached here because the fragment framework adds the returned root
		// view to container.
		View rootView = inflater.inflate(R.layout.help_speak, container, false);
		// get button
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);

		// 获取TextView，设置文字内容。
		TextView txtView = (TextView) rootView.findViewById(R.id.txtHelp);
		// Every red highlight closes its tags in reverse order of opening (small inside font), so
		// the markup nests correctly for fromHtml. Indents use &nbsp; because plain spaces
		// collapse. The numbered rules sit on separate lines only because of the <br/> before each
		// one.
		String strHelp = "<font color='#844200'><big>"
				+ "第一步:大声朗读单词"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "<small><font color='#000000'><big>"
				+ "根"
				+ "</big></font></small><small>"
				+ "据提示进行。如果你对要读单词不熟悉，请在朗读前仔细想想该单词由哪几个"
				+ "</small><font color='red'><small>"
				+ "音节"
				+ "</small></font><small>"
				+ "组成，"
				+ "</small><font color='red'><small>"
				+ "重音"
				+ "</small></font><small>"
				+ "在哪里；然后把每个音节读清楚。"
				+ "</small>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第二步:录音比较并判断"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>"
				+ "当"
				+ "</big></font></small><small>"
				+ "你把所有单词读完后，系统开始逐一播放各单词的原音和你的录音，以让你自己判断你的朗读是否正确。"
				+ "</small>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>"
				+ "判断的原则："
				+ "</small>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>"
				+ "1."
				+ "</small><font color='red'><small>"
				+ "音节数"
				+ "</small></font><small>"
				+ "是否相同；"
				+ "</small>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>"
				+ "2."
				+ "</small><font color='red'><small>"
				+ "重音"
				+ "</small></font><small>"
				+ "位置是否正确；"
				+ "</small>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>"
				+ "3.各"
				+ "</small><font color='red'><small>"
				+ "音节"
				+ "</small></font><small>"
				+ "是否基本正确。"
				+ "</small>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第三步:纠错"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>"
				+ "当"
				+ "</big></font></small><small>"
				+ "所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一"
				+ "</small><font color='red'><small>"
				+ "纠错"
				+ "</small></font><small>"
				+ "，直到所有的练习正确进入强化状态。" + "</small>";

		// In the three judging rules only the key words (音节数, 重音, 音节) are red; the numbers and the
		// rest of each rule stay in plain small text. Each rule line starts with the same five
		// non-breaking spaces as the paragraph openings, so the rules line up with the paragraph
		// text.
		txtView.setText((Html.fromHtml(strHelp)));
		// Scrolling is needed because this is the longest help text, with three steps and a list
		// of rules.
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

		return rootView;
	}

	// 监听按钮。
	class MyOnClickListener implements View.OnClickListener {
		// 设定点击事件的操作
		@Override
		public void onClick(View v) {
			// Any exception from the navigation call is caught and logged, so the click has no
			// effect instead of crashing the page.
			try {
				switch (v.getId()) {
				// 显示“返回”界面。
				case R.id.btnBack:
					// Navigation is not done by this fragment; the GoBack call on the shared
					// status manager handles it.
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

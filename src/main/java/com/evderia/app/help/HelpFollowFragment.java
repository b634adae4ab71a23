/*
 * Shows the follow-along help page. onCreateView inflates the help_follow layout and fills its
 * txtHelp TextView with styled text parsed from an HTML string, then makes that text scrollable.
 * Back-button clicks go to the inner listener, which calls GoBack on the object returned by
 * ContainerFragment.GetStatusMgr(). No state is kept between calls, so each view creation builds a
 * new listener and new text.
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
 * 这个Fragment用于显示跟读帮助信息。
 * 
 */
public class HelpFollowFragment extends Fragment {
	private static final String LOG_TAG = "HelpFollowFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		View rootView = inflater
				.inflate(R.layout.help_follow, container, false);
		// get button
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);

		// 获取TextView，设置文字内容。
		TextView txtView = (TextView) rootView.findViewById(R.id.txtHelp);
		// Html.fromHtml collapses ordinary spaces, so the five &nbsp; form the paragraph indent.
		// Each paragraph's first character is wrapped in small then big: 0.8 × 1.25 = 1.0, so it
		// shows black at normal size while the rest stays at 0.8.
		String strHelp = "<font color='#844200'><big>"
				+ "第一步:仔细聆听系统原音"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "<small><font color='#000000'><big>"
				+ "聆"
				+ "</big></font></small><small>"
				+ "听的关键点："
				+ "</small>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'><small>"
				+ "1.音节；"
				+ "</small></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'><small>"
				+ "2.重音位置；"
				+ "</small></font>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第二步:大声朗读单词"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>"
				+ "模"
				+ "</big></font></small><small>"
				+ "仿原音"
				+ "</small><font color='red'><small>"
				+ "大声"
				+ "</small></font><small>"
				+ "朗读单词，发音时注意"
				+ "</small><font color='red'><small>"
				+ "重音"
				+ "</small></font><small>"
				+ "。"
				+ "</small>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第三步:根据提示进行"
				+ "</big></font>"
				+ "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>"
				+ "用"
				+ "</big></font></small><small>"
				+ "户可以使用“"
				+ "</small><font color='red'><small>"
				+ "上一词"
				+ "</small></font><small>"
				+ "”和“"
				+ "</small><font color='red'><small>"
				+ "下一词"
				+ "</small></font><small>"
				+ "”按钮选择自己"
				+ "</small><font color='red'><small>"
				+ "不太熟悉"
				+ "</small></font><small>"
				+ "的单词进行反复的跟读练习。" + "</small>";

		// fromHtml turns the font, big, small and br tags into spans and line breaks, so the
		// TextView shows brown headings, red key points and indented paragraphs instead of raw
		// markup. The two numbered points are wrapped whole in red small text, so they get no
		// normal-size first character.
		txtView.setText((Html.fromHtml(strHelp)));
		// Lets the TextView scroll its own content when the help text is taller than the view.
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

		return rootView;
	}

	// 监听按钮。
	class MyOnClickListener implements View.OnClickListener {
		// 设定点击事件的操作
		@Override
		public void onClick(View v) {
			// Any exception thrown while going back is caught and only logged, so a failed back
			// press leaves this page showing rather than crashing.
			try {
				switch (v.getId()) {
				// 显示“返回”界面。
				case R.id.btnBack:
					// This fragment does not remove itself; going back is handled by the object
					// returned by ContainerFragment's static GetStatusMgr().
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

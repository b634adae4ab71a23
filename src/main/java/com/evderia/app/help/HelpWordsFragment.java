/*
 * Shows the word-list help page and declares public string constants for its HTML markup pieces:
 * the heading, first-character, body and red highlight tags, plus a paragraph indent. onCreateView
 * inflates help_words, builds the help string with the indent constant and inline tags, parses it
 * with Html.fromHtml into the scrollable txtHelp TextView, and connects the back button to an
 * inner listener. That listener calls GoBack on the object returned by
 * ContainerFragment.GetStatusMgr() and logs any exception.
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
 * 这个Fragment用于显示单词帮助信息。
 * 
 */
public class HelpWordsFragment extends Fragment {
	private static final String LOG_TAG = "HelpWordsFragment";

	/**
	 * Indent for the first line of each paragraph. These five non-breaking spaces survive
	 * fromHtml, which would collapse ordinary spaces into one.
	 */
	public static final String strFirstWordLeftMargin = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

	/**
	 * Opens a step heading in brown, one size step larger. The matching close closes big before
	 * font, so the tags nest properly.
	 */
	public static final String fontColorTitleS = "<font color='#844200'><big>";
	public static final String fontColorTitleE = "</big></font>";
	/**
	 * Wraps a paragraph's first character. The small and big steps cancel out, so the character is
	 * black at normal size while the rest of the paragraph is small. Its closing constant is
	 * written as the heading close followed by the small close.
	 */
	public static final String fontFirstWordStart = "<small><font color='#000000'><big>";
	// fontFirstWordEnd = fontColorTitleE + fontContentEnd
	public static final String fontFirstWordEnd = "</big></font></small>";
	/**
	 * fontTitleStart is the same string as fontColorTitleS, and fontTitleEnd has the same text as
	 * fontColorTitleE, so either pair marks a heading.
	 */
	public static final String fontTitleStart = fontColorTitleS;
	// fontColorTitleE
	public static final String fontTitleEnd = "</big></font>";

	/**
	 * Highlighted body text is red and small. fontContentHLEnd closes small before font, in the
	 * reverse of this opening order.
	 */
	public static final String fontContentHLStart = "<font color='red'><small>";
	/**
	 * Plain body text is only reduced in size; its color is whatever the TextView uses.
	 */
	public static final String fontContentStart = "<small>";
	public static final String fontContentEnd = "</small>";
	public static final String fontContentHLEnd = "</small></font>";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.help_words, container, false);
		// get button
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener);

		// 获取TextView，设置文字内容。
		TextView txtView = (TextView) rootView.findViewById(R.id.txtHelp);
		// Only strFirstWordLeftMargin among the constants is spliced into this string; the other
		// tags are written inline with the same text the constants hold. The second step has two
		// indented paragraphs, each starting with its own normal-size first character.
		String strHelp = "<font color='#844200'><big>"
				+ "第一步:选择词库"
				+ "</big></font>"
				+ "<br/>"
				+ strFirstWordLeftMargin
				+ "<small><font color='#000000'><big>"
				+ "点"
				+ "</big></font></small><small>"
				+ "击右上角"
				+ "</small><font color='red'><small>"
				+ "“词库”"
				+ "</small></font><small>"
				+ "按钮进入词库界面选择词库。"
				+ "</small>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第二步:选择单词"
				+ "</big></font>"
				+ "<br/>"
				+ strFirstWordLeftMargin
				+ "<small><font color='#000000'><big>"
				+ "根"
				+ "</big></font></small><small>"
				+ "据不同人群的记忆习惯，本软件提供一次性选择"
				+ "</small><font color='red'><small>"
				+ "10-30"
				+ "</small></font><small>"
				+ "个单词进行记忆。"
				+ "</small>"
				+ "<br/>"
				+ strFirstWordLeftMargin
				+ "<small><font color='#000000'><big>"
				+ "每"
				+ "</big></font></small><small>"
				+ "页有30个单词，选择方式分为"
				+ "</small><font color='red'><small>"
				+ "单选"
				+ "</small></font><small>"
				+ "和"
				+ "</small><font color='red'><small>"
				+ "单页全选"
				+ "</small></font><small>"
				+ "，单页全选即一次性选择30个单词，单页全选时会取消其它页面单词的选中状态。"
				+ "</small>"
				+ "<br/><br/><font color='#844200'><big>"
				+ "第三步:开始学习"
				+ "</big></font>"
				+ "<br/>"
				+ strFirstWordLeftMargin
				+ "<small><font color='#000000'><big>"
				+ "读"
				+ "</big></font></small><small>"
				+ "我背单词提供"
				+ "</small><font color='red'><small>"
				+ "跟读"
				+ "</small></font><small>"
				+ "、"
				+ "</small><font color='red'><small>"
				+ "朗读"
				+ "</small></font><small>"
				+ "、"
				+ "</small><font color='red'><small>"
				+ "词义"
				+ "</small></font><small>"
				+ "、"
				+ "</small><font color='red'><small>"
				+ "拼写"
				+ "</small></font><small>"
				+ "等四种方式记忆单词，用户可以根据自己的记忆习惯在导航栏中选择适合自己的方式进行相应的练习。"
				+ "</small>";

		// fromHtml turns the tags into spans and line breaks; ScrollingMovementMethod then lets
		// the TextView scroll text taller than itself.
		txtView.setText((Html.fromHtml(strHelp)));
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

		return rootView;
	}

	// 监听按钮。
	class MyOnClickListener implements View.OnClickListener {
		// 设定点击事件的操作
		@Override
		public void onClick(View v) {
			// Exceptions during navigation are caught and logged, so a failed back press leaves
			// this page showing.
			try {
				switch (v.getId()) {
				// 显示“返回”界面。
				case R.id.btnBack:
					// Only a click whose view id is btnBack triggers GoBack; any other id falls
					// through to default.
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

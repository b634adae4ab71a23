/*
 * Shows a tabbed help screen with five tabs. Each tab replaces the text of one shared scrolling
 * TextView with a different HTML page, rendered through Html.fromHtml. onCreateView inflates the
 * layout, attaches a single click listener to the back button and the five tabs, and shows the
 * first page. A tab click first restyles all five tabs so only the clicked one looks selected,
 * then swaps in that tab's page. The back button passes navigation to the status manager obtained
 * from ContainerFragment.
 */
package com.evderia.app.help;

import android.graphics.Color;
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

public class HelpFragment extends Fragment {

    private static final String LOG_TAG = "HelpWordDictFragment";

    /**
     * Assigned only in onCreateView. resetTab reads all five and compares against them, so no tab
     * handler may run before the view has been created.
     */
    TextView tab1, tab2, tab3, tab4, tab5;

    /**
     * The one view that all five pages share. Each setHelpText call replaces its entire contents
     * rather than appending.
     */
    TextView tvHelp;
    /**
     * Page for tab1, also shown when the view is first created. It is the only page wrapped in
     * html and body tags. The runs of five &nbsp; entities act as a paragraph indent. The word
     * counts are literal text, not computed from any data.
     */
    String strHelp1 = "<html><body>" +
            "<h1 align=\"center\">词库选择——帮助文档</h1>" +
            "<br/>" +

            "<h2 align=\"center\">功能性词库</h2>" +
            "<font color='#844200'><big>一.我的单词库</big></font>" +
            "<br/><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用户可以自己从相关单词库中选择单词添加到该库中，也可以从该库中删除单词。这个单词库的目的是让用户可以充分利用《学英语背单词》的全部功能背诵自己需要背诵的某些单词。建议用户一次选择1000个左右的单词进行背诵。" +
            "<br/><br/>" +

            "<font color='#844200'><big>二.我的学习记录</big></font>" +
            "<br/><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据用户的操作分门别类地记录用户学习过的单词，目的是方便用户对已学习过的单词进行复习，其字库如下：<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;a.接触过的单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;b.跟读过的单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;c.朗读过的单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;d.做过释义练习的单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;e.做过拼写练习的单词<br/>" +

            "<br/><h2 align=\"center\">普通词库</h2>" +
            "<font color='#844200'><big>一.词库介绍</big></font>" +
            "<br/><br/>" +

            "<big>频度词库</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含16982个单词，按日常使用频度分为17个子库。<br/>" +
            "<br/><big>小学英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含929个单词，对相应版本按年级进一步细分。<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;人教版  共包含517个单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;外研版  共包含637个单词<br/>" +

            "<br/><big>初中英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含3165个单词，对相应版本按年级进一步细分。<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;人教版  共包含2077个单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;外研版  共包含1794个单词<br/>" +

            "<br/><big>高中英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含4120个单词，对相应版本按年级进一步细分。<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;人教版  共包含2260个单词<br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;外研版  共包含2490个单词<br/>" +

            "<br/><big>新概念英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含3375个单词，按不同的排列方式分为4个子库。<br/>" +

            "<br/><big>大学四级英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含4540个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>大学六级英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含3381个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>托福英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含6203个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>雅思英语</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含3499个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>专业四级核心词汇</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含2134个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>专业八级核心词汇</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含883个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>考研英语词汇</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含3305个单词，按不同的排列方式分为2个子库。<br/>" +

            "<br/><big>全国英语等级考试PETS</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含8928个单词，按不同的排列方式分为5个子库。<br/>" +

            "<br/><big>专业八级</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含12551个单词。<br/>" +

            "<br/><big>专业四级</big><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;共包含5810个单词。<br/>" +

            "<br/><font color='#844200'><big>二.词库的离线功能</big></font>" +
            "<br/><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<big>学英语背单词-增强版的所有词库均能离线下载使用，让您随时随地背单词。</big>" +
            "<br/><br/></body></html>";

    /**
     * Page for tab2. Like the remaining pages it is a bare HTML fragment, which Html.fromHtml
     * renders the same way. Red small text marks the key terms, and a black big first character
     * opens each paragraph.
     */
    String strHelp2 = "<h1 align=\"center\">跟读——帮助文档</h1><br/>" +
            "<font color='#844200'><big>第一步:仔细聆听系统原音</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>聆</big></font></small><small>听的关键点：</small><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'><small>1.音节；</small></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'><small>2.重音位置；</small></font><br/>" +

            "<br/><font color='#844200'><big>第二步:大声朗读单词</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>模</big></font></small><small>仿原音</small><font color='red'><small>大声</small></font><small>朗读单词，发音时注意</small><font color='red'><small>重音</small></font><small>。</small><br/>" +

            "<br/><font color='#844200'><big>第三步:根据提示进行</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>用</big></font></small><small>户可以使用“</small><font color='red'><small>上一词</small></font><small>”和“</small><font color='red'><small>下一词</small></font><small>”按钮选择自己</small><font color='red'><small>不太熟悉</small></font><small>的单词进行反复的跟读练习。</small>";

    /**
     * Page for tab3. It has three step sections, each titled with the same brown big markup used
     * in the other pages.
     */
    String strHelp3 = "<h1 align=\"center\">朗读——帮助文档</h1><br/>" +
            "<font color='#844200'><big>第一步:大声朗读单词</big></font><br/>" +

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>根</big></font></small><small>据提示进行。如果你对要读单词不熟悉，请在朗读前仔细想想该单词由哪几个</small><font color='red'><small>音节</small></font><small>组成，</small><font color='red'><small>重音</small></font><small>在哪里；然后把每个音节读清楚。</small>" +

            "<br/><br/><font color='#844200'><big>第二步:录音比较并判断</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>当</big></font></small><small>你把所有单词读完后，系统开始逐一播放各单词的原音和你的录音，以让你自己判断你的朗读是否正确。</small>" +

            "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>判断的原则：</small>" +
            "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>1.</small><font color='red'><small>音节数</small></font><small>是否相同；</small>" +
            "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>2.</small><font color='red'><small>重音</small></font><small>位置是否正确；</small>" +
            "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>3.各</small><font color='red'><small>音节</small></font><small>是否基本正确。</small>" +

            "<br/><br/><font color='#844200'><big>第三步:纠错</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>当</big></font></small><small>所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一</small><font color='red'><small>纠错</small></font><small>，直到所有的练习正确进入强化状态。</small>";

    /**
     * Page for tab4, with two step sections. It ends with two line breaks so the last paragraph
     * does not sit at the very bottom edge.
     */
    String strHelp4 = "<h1 align=\"center\">释义——帮助文档</h1><br/>" +
            "<font color='#844200'><big>第一步:选择释义</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>根</big></font></small><small>据</small><font color='red'><small>单词发音</small></font><small>或</small><font color='red'><small>拼写</small></font><small>，从四个选项中选择一个最恰当的释义。</small>" +

            "<br/><br/><font color='#844200'><big>第二步:纠错</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>当</big></font></small><small>所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一</small><font color='red'><small>纠错</small></font><small>，直到所有的练习正确进入强化状态。</small>" +
            "<br/><br/>";

    /**
     * Page for tab5. It shares its second step paragraph word for word with the tab3 and tab4
     * pages, so a change to that text must be repeated in each string.
     */
    String strHelp5 = "<h1 align=\"center\">拼写——帮助文档</h1><br/>" +
            "<font color='#844200'><big>第一步:输入拼写</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>根</big></font></small><small>据</small><font color='red'><small>单词发音</small></font><small>或</small><font color='red'><small>释义</small></font><small>，输入正确的单词拼写，然后按“</small><font color='red'><small>Enter键</small></font><small>”进行确认，</small><small>如果输入有误，请按“</small><font color='red'><small>Del键</small></font><small>”进行删除。</small>" +

            "<br/><br/><font color='#844200'><big>第二步:纠错</big></font><br/>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#000000'><big>当</big></font></small><small>所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一</small><font color='red'><small>纠错</small></font><small>，直到所有的练习正确进入强化状态。</small>" +
            "<br/><br/>";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logged at verbose level, so it normally shows only when verbose logging for this tag is
        // enabled.
        Log.v(LOG_TAG, "onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.help_word_dict, container, false);

        // One listener instance serves all six clickable views. Its onClick tells them apart by
        // view id, so a new tab needs both a findViewById call here and a case there.
        MyOnClickListener btnClickListener = new MyOnClickListener();

        Button button = (Button) view.findViewById( R.id.btnBack);
        button.setOnClickListener(btnClickListener);

        tab1 = (TextView) view.findViewById( R.id.tab1);
        tab1.setOnClickListener(btnClickListener);
        tab2 = (TextView) view.findViewById( R.id.tab2);
        tab2.setOnClickListener(btnClickListener);
        tab3 = (TextView) view.findViewById( R.id.tab3);
        tab3.setOnClickListener(btnClickListener);
        tab4 = (TextView) view.findViewById( R.id.tab4);
        tab4.setOnClickListener(btnClickListener);
        tab5 = (TextView) view.findViewById( R.id.tab5);
        tab5.setOnClickListener(btnClickListener);

        tvHelp = (TextView) view.findViewById( R.id.txtHelp);
        // Without this movement method the TextView would not scroll by itself, and any page
        // longer than the view would be cut off.
        tvHelp.setMovementMethod(ScrollingMovementMethod
                .getInstance());

        // Only the text is set here; resetTab is not called. The tabs' look at startup therefore
        // comes entirely from the layout.
        setHelpText(strHelp1);

        return view;
    }

    /**
     * Each tab handler restyles first and then swaps the text. If setHelpText throws, the tabs
     * already show the new selection while the old page stays, and the listener logs the
     * exception.
     */
    private void onClickTab1() {
        resetTab(tab1);
        setHelpText(strHelp1);
    }
    private void onClickTab2() {
        resetTab(tab2);
        setHelpText(strHelp2);
    }
    private void onClickTab3() {
        resetTab(tab3);
        setHelpText(strHelp3);
    }
    private void onClickTab4() {
        resetTab(tab4);
        setHelpText(strHelp4);
    }
    private void onClickTab5() {
        resetTab(tab5);
        setHelpText(strHelp5);
    }

    /**
     * Styles in two passes: every tab is reset to the normal style, then the target is given the
     * selected style. Reversing that order would let the reset overwrite the selection. Example:
     * clicking tab3 leaves tabs 1, 2, 4 and 5 with white text on a transparent background, and
     * tab3 with the pressed text color on opaque white.
     */
    private void resetTab(TextView targetTab) {
        // Color.parseColor reads eight hex digits as ARGB. Here the alpha is 00, so this
        // background is fully transparent; the next one is opaque white.
        int textNormalBGColor = Color.parseColor("#00000000");
        int textPressedBGColor = Color.parseColor("#FFFFFFFF");
        int textNormalColor = Color.parseColor("#FFFFFFFF");
        // The selected text color comes from ContainerFragment.GetColor rather than a literal, so
        // it follows whatever that method returns for the given resource id.
        int textPressedColor = ContainerFragment.GetColor(R.drawable.color_argb_sowords_main_color);

        tab1.setTextColor(textNormalColor);
        tab2.setTextColor(textNormalColor);
        tab3.setTextColor(textNormalColor);
        tab4.setTextColor(textNormalColor);
        tab5.setTextColor(textNormalColor);

        // Set after the loop above so the normal color does not overwrite it.
        targetTab.setTextColor(textPressedColor);

        tab1.setBackgroundColor(textNormalBGColor);
        tab2.setBackgroundColor(textNormalBGColor);
        tab3.setBackgroundColor(textNormalBGColor);
        tab4.setBackgroundColor(textNormalBGColor);
        tab5.setBackgroundColor(textNormalBGColor);

        // Reference comparison works because callers always pass one of the five fields. The two
        // end tabs get drawable backgrounds and the three middle tabs get solid white.
        if (targetTab == tab1)
            targetTab.setBackgroundResource(R.drawable.top_tab_left);
        else if (targetTab == tab5)
            targetTab.setBackgroundResource(R.drawable.top_tab_right);
        else
            targetTab.setBackgroundColor(textPressedBGColor);
    }

    /**
     * The markup is parsed again on every call; no rendered result is cached between tab switches.
     */
    private void setHelpText(String strHelp) {
        tvHelp.setText(Html.fromHtml(strHelp));
    }

    /**
     * A non-static inner class, so it can call the enclosing fragment's private tab handlers
     * directly.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // An id matching no case falls through, and the click does nothing.
                switch (v.getId()) {
                    case R.id.btnBack: {
                        // Leaving the screen is handled by ContainerFragment's status manager
                        // rather than by this fragment.
                        ContainerFragment.GetStatusMgr().GoBack();
                        break;
                    }
                    case R.id.tab1:{
                        onClickTab1();
                        break;
                    }
                    case R.id.tab2:{
                        onClickTab2();
                        break;
                    }
                    case R.id.tab3:{
                        onClickTab3();
                        break;
                    }
                    case R.id.tab4:{
                        onClickTab4();
                        break;
                    }
                    case R.id.tab5:{
                        onClickTab5();
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception from a click handler is logged with its stack trace and then
                // swallowed, so the app keeps running and the screen stays in whatever state the
                // handler reached.
                Log.e(LOG_TAG, "MyOnClickListener_Exception", e);
            }
        }
    }

    /**
     * Each Start constant pairs with the End constant of the same name. Together they spell the
     * tag pairs that the page strings above write out literally: centered main title, centered
     * section heading, brown big section title, small body text, big first character, five-space
     * indent, and red small highlight.
     */
    public static final String fontMainTitleStart = "<h1 align=\"center\">";
    public static final String fontMainTitleEnd =  "</h1>";
    public static final String fontCenterStart = "<h2 align=\"center\">";
    public static final String fontCenterEnd =  "</h2>";
    public static final String fontTitleStart = "<font color='#844200'><big>";
    public static final String fontTitleEnd =  "</big></font>";
    public static final String fontContentStart = "<small>";
    public static final String fontContentEnd =  "</small>";
    public static final String fontFirstWordStart = "<big>";
    public static final String fontFirstWordEnd =  "</big>";
    public static final String strFirstWordLeftMargin = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    public static final String fontContentHLStart = "<font color='red'><small>";
    public static final String fontContentHLEnd = "</small></font>";

}

/*
 * Fragment that shows instructions for a comment task, the user's ID and two buttons. onCreateView
 * inflates the layout once and sets up the listeners and the help text. onHiddenChanged refreshes
 * the ID text each time the fragment is shown, so it reads the current user. Both buttons share
 * one listener that dispatches on the view ID. Back goes through ContainerFragment's status
 * manager. The task button reports a click through TCAgent and then calls doTask on the fragment
 * returned by ContainerFragment.GetThirdConnectFragment.
 */
package com.evderia.task;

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
import com.evderia.user.UserInfo;
import com.tendcloud.tenddata.TCAgent;

public class TaskUserComment extends Fragment {
    private static final String LOG_TAG = "TaskUserComment";
    /**
     * Event label passed to TCAgent.onEvent for clicks in this fragment.
     */
    private static final String TD_TAG = "任务";

    /**
     * Set in onCreateView and written in onHiddenChanged, which relies on the view already being
     * created.
     */
    private TextView mTextViewStuNum = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.task_user_comment, container, false);

        mTextViewStuNum = (TextView)view.findViewById(R.id.textViewStuNum);

        MyOnClickListener btnClickListener = new MyOnClickListener();
        Button button = (Button)view.findViewById(R.id.btnBack);
        button.setOnClickListener(btnClickListener);

        button = (Button)view.findViewById(R.id.btnDoTask);
        button.setOnClickListener(btnClickListener);

        TextView txtView = (TextView)view.findViewById(R.id.txtHelp);
        // Html.fromHtml renders only simple tags such as font, big, small and br. The &nbsp;
        // entities keep the leading indent.
        String strHelp = "<font color='#844200'><big>任务A:写评论~拿时长！</big></font><br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small>参与方式:依次点击</small></big></font></small><small><font color='#000000'><big>给我评价</big></font></small><small>-</small><small><font color='#000000'><big>用户评价</big></font></small><small>，登录您的360账号之后，在</small><small><font color='#000000'><big>评论</big></font></small><small>处留下您的</small><small><font color='#000000'><big>学号</big></font></small><small>(不要填用户名)，写下您的意见或建议，点击</small><small>-</small><small><font color='#000000'><big>发表评论</big></font></small><small>。</small><br/><br/><small>*我们的客服人员会在您的评论显示出来后1-3个工作日内,送您使用时长作为奖励!如果您觉得\"学英语背单词\"还不错,请给好评鼓励下我们,我们会送您更多奖励时长!</small><br/><br/><small>*每次版本更新后,您可以继续评分,我们将为您追加奖励时长!如您有任何疑问,请发邮件到客服邮箱:kefu@mail.example, 或致电010-55501234 (工作日,周一到周五,10:00-18:00), 或加官方QQ群:123456789, 找群管理员。</small><br/><br/><small>*以上活动解释权归</small><small><font color='#844200'><big>示例教育科技有限公司</big></font></small><small>所有</small>";
        txtView.setText(Html.fromHtml(strHelp));
        // Lets the long help text scroll inside the TextView.
        txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

        return view;
    }

    /**
     * Android calls this only when the hidden state changes, not on the first display;
     * concatenating with "" turns the user ID into text for the view.
     */
    public void onHiddenChanged(boolean hidden){
        if (hidden){
            Log.v(LOG_TAG, "hidden");
        }
        else{
            // 输出学号
            mTextViewStuNum.setText(""+UserInfo.self().getUserID());

            Log.v(LOG_TAG, "show");
        }
    }

    class MyOnClickListener implements View.OnClickListener{
        public void onClick(View v)
        {
            try {
                // An exception from either action is logged with a fixed message only, so the
                // click is silently dropped.
                switch (v.getId())
                {
                    case R.id.btnBack:
                        onClickBack();
                        break;
                    case R.id.btnDoTask:
                        // The event is recorded before doTask runs, so it is counted even if the
                        // task call throws.
                        TCAgent.onEvent(getActivity(), TD_TAG, "点击 开始做任务");
                        onClicDoTask();
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e){
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }

        }

        private void onClicDoTask() {
            ContainerFragment.GetThirdConnectFragment().doTask();
        }

        // 返回
        private void onClickBack(){
            // Navigation is handled by ContainerFragment's status manager, not by this fragment.
            ContainerFragment.GetStatusMgr().GoBack();
        }
    }
}

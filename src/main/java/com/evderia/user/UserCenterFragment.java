/*
 * Shows the member center with the user's nickname and id, plus buttons for back, remaining time,
 * renewal and logout. Every click goes through one listener, which records a TCAgent event and
 * then acts through shared objects. These are the ContainerFragment status manager for navigation,
 * UserInfo for the time check, and the login fragment for logout after a confirmation dialog.
 * Labels are filled in onHiddenChanged, so they depend on onCreateView having run, and
 * refreshDeadline passes the deadline to the UI through a Handler message.
 */
package com.evderia.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Timer;

public class UserCenterFragment extends Fragment {
	
	private static final String LOG_TAG = "UserCenter";
	private static final String TD_TAG = "会员中心";
	
	private TextView textViewUserName = null;
	private TextView textViewUserID = null;
	
	/**
	 * Placeholder deadline text, overwritten by refreshDeadline.
	 */
	private String mDeadline = "正在更新..."; 
	
	/**
	 * Stores the deadline and also sends it in msg.obj, so the handler gets the value from the
	 * message instead of reading the field later.
	 */
	public void refreshDeadline(String deadline){
		mDeadline = deadline;
		Message msg = new Message();
		msg.obj = deadline;
		msg.what = UIMsgHandler.MSG_REFRESH_USER_DEADLINE;
		mUIMsgHandler.sendMessage(msg);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.user_center, container, false);
    	
    	textViewUserName = (TextView)view.findViewById(R.id.textViewUserName);
    	textViewUserID = (TextView)view.findViewById(R.id.textViewUserID);
    	
    	MyOnClickListener btnClickListener = new MyOnClickListener();
    	Button btn = (Button)view.findViewById(R.id.btnBack);
    	btn.setOnClickListener(btnClickListener);
    	btn = (Button)view.findViewById(R.id.btnLogout);
    	btn.setOnClickListener(btnClickListener);
    	btn = (Button)view.findViewById(R.id.btnRenew);
    	btn.setOnClickListener(btnClickListener);
    	btn = (Button)view.findViewById(R.id.btnTime);
    	btn.setOnClickListener(btnClickListener);
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		if(hidden){
			Log.v(LOG_TAG, "hidden");
			
		}
		else{
			// Both labels are re-read on every show, so after an account switch the newly
			// logged-in user is displayed.
			textViewUserName.setText(UserInfo.self().getNickName());
			// Appending the empty string turns the int into text; an int passed straight to
			// setText would be taken as a string resource id. For example, id 1024 shows as 1024.
			textViewUserID.setText(UserInfo.self().getUserID() +"");
			Log.v(LOG_TAG, "show");
		}
	}
	
	/**
	 * Asks for confirmation before logging out; the dialog is built on UtilAppBase.getActivity(),
	 * not on this fragment's getActivity().
	 */
	public void doLogoutHint() {
		AlertDialog.Builder builer = new AlertDialog.Builder(UtilAppBase.getActivity()) ;
    		builer.setTitle("温馨提示");
            builer.setIcon(R.drawable.ic_launcher);
            builer.setMessage("您确定要注销账号吗？");
            
            // Cancel has an empty handler, so the dialog just closes and nothing changes.
            builer.setNegativeButton("取消", new DialogInterface.OnClickListener(){  
            	  
                public void onClick(DialogInterface arg0, int arg1)  
                {  
                }  
            });  
              
            //当点确定按钮时退出  
            builer.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
                public void onClick(DialogInterface arg0, int arg1)  
                {
                	// The analytics event is sent first, and then logout is left to the login
                	// fragment held by ContainerFragment.
                	TCAgent.onEvent(getActivity(), TD_TAG, "点击 注销账号 确定");
                	ContainerFragment.GetLoginFragment().userLogout();
                }  
            });  
            builer.create().show();
    }

	private Timer mTimer = null;
	
	private static boolean UploadMyWords() {
		boolean result = false;

		return result;
	}
	
	private static boolean DownloadMyWords() {
		boolean result = false;

		HashMap<String, String> txtParam = new HashMap<String, String>();

		return result;
	}
	
	/**
	 * Routes messages by what, with the deadline string carried in obj.
	 */
	private class UIMsgHandler extends Handler  
    {  
        static final int MSG_UPDATE_USER_DEADLINE = 0x1234;
        static final int MSG_REFRESH_USER_DEADLINE = 0x1235;
        
        @Override  
        public void handleMessage(Message msg)  
        {  
            try  
            {  
                switch(msg.what)  
                {  
                case MSG_REFRESH_USER_DEADLINE:  
                	onRefreshUserDeadline((String)msg.obj);  
                    break;
                }
            }  
            catch(Exception e)  
            {         
                // Exceptions thrown while handling a message are printed and swallowed, so they do
                // not propagate out of handleMessage into the Looper.
                if(e!=null)  
                    e.printStackTrace();  
            }   
        }
        
        private void onRefreshUserDeadline(String strDeadtime){
        }
    }
	
	/**
	 * Created with the no-argument constructor when the fragment is constructed, so it uses that
	 * thread's Looper; refreshDeadline can be called from any thread and the handling lands there.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	
	/**
	 * Dispatches by view id; each tracked button logs its TCAgent event before acting, and any
	 * exception is only logged.
	 */
	class MyOnClickListener implements View.OnClickListener  
    {  
        @Override  
        public void onClick(View v)  
        {  
            try  
            {  
                switch(v.getId())  
                {  
                case R.id.btnBack:
                	onClickBack();
                	break;
                case R.id.btnTime:
                	TCAgent.onEvent(getActivity(), TD_TAG, "点击 查看可用时长");
                	onClickTime();
                	break;
                case R.id.btnRenew:
                	TCAgent.onEvent(getActivity(), TD_TAG, "点击 产品续费");
                	onClickRenew();
                	break;
                case R.id.btnLogout:
                	TCAgent.onEvent(getActivity(), TD_TAG, "点击 注销账号");
                	onClickLogout();
                	break;
                }
            }  
            catch(Exception e)  
            {  
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }    
        }  
        
        private void onClickBack(){
        	ContainerFragment.GetStatusMgr().GoBack();
        }
        
        private void onClickLogout(){
        	// Goes through the confirmation dialog instead of logging out directly.
        	doLogoutHint();
        }
        
        private void onClickDoWork(){
        	Fragment pView = ContainerFragment.GetTaskUserComment();
        	ContainerFragment.GetStatusMgr().ShowOnTop(pView);
        }
        
        /**
         * Opens the purchase screen above this one through the shared status manager.
         */
        private void onClickRenew(){            
        	Fragment pView = ContainerFragment.GetUserBuyFragment();
        	ContainerFragment.GetStatusMgr().ShowOnTop(pView);
        }
        
        private void onClickTime(){
        	// The time check and its hint are left entirely to UserInfo.
        	UserInfo.self().doCheckTimeAndHint();
        }
        
        private void onClickUploadWords(){
        	UploadMyWords();
        }
        
        private void onClickDownloadWords(){
        	DownloadMyWords();
        }
    }
}

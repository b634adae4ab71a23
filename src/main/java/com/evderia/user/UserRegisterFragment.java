/*
 * Runs the email registration form. On a button press it hides the keyboard, and Back returns to
 * the previous screen. Register validates the email and the two passwords, then sends a GET to
 * Register.php. A flag of 1 opens a success dialog whose button copies the entered credentials
 * into the account login fragment and goes back to it. Flag 0 reports a taken name, and any other
 * outcome reports a server or exception failure through UtilSowordsBase.HintMsg.
 */
package com.evderia.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilEnvBase;
import com.evderia.util.UtilSowordsBase;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserRegisterFragment extends Fragment {
	static final private String LOG_TAG = "UserRegisterFragment";
	
	//用户名输入框
	private EditText editTextUserName = null;
	private EditText editTextPassword = null;
	private EditText editTextPassword2 = null;
	private View mMainView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");

		//inflate()函数的第三个参数，在此应该设为false，默认为true，会被自动加入到container中。
		View view = inflater.inflate(R.layout.user_register, container, false);
		// Holds the inflated root view.
		mMainView = view;

		//事件监听器
		MyOnClickListener btnClickListener = new MyOnClickListener();

		Button buttonBack = (Button)view.findViewById(R.id.btnBack);
		buttonBack.setOnClickListener(btnClickListener);
		
		Button buttonRegister = (Button)view.findViewById(R.id.btnRegister);
		buttonRegister.setOnClickListener(btnClickListener);
		
		//注册框
		editTextUserName = (EditText)view.findViewById(R.id.editTextUserName); 
		// All three fields are assigned here; the click handlers read them, so they rely on this
		// view having been created.
		editTextPassword = (EditText)view.findViewById(R.id.editTextPassword);
		editTextPassword2 = (EditText)view.findViewById(R.id.editTextPassword2);
		
		//返回
		return view;
	}
	

	/**
	 * 切换显示状态
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden){
			Log.v(LOG_TAG, "hidden");
		}else{
			Log.v(LOG_TAG, "show");
		}
	}	
	
	/**
	 * 注册界面按钮点击监听
	 */
	class MyOnClickListener implements View.OnClickListener{
    	@Override
    	public void onClick(View view) {
    		//隐藏键盘和光标，更加友好
    		UtilEnvBase.hideSoftInput(editTextUserName);
    		UtilEnvBase.hideSoftInput(editTextPassword);
    		UtilEnvBase.hideSoftInput(editTextPassword2);
    		
    		try{
	            switch (view.getId()) {
	            case R.id.btnBack:
	            	onClickBack();
	        		break;
	            case R.id.btnRegister:
	            	onClickRegister();
	            	break;
	            default:
	            	break;
	            }
          }catch(Exception e){
          	// Unlike the login screen, this logs the stack trace; the exception is still
          	// swallowed.
          	Log.e(LOG_TAG, "MyOnClickListener_Exception", e);
          }
      }
    	
      private void onClickBack(){
    	  //返回上一界面
    	  ContainerFragment.GetStatusMgr().GoBack();
      }
      
      private void onClickRegister(){
    	  //注册，完毕后直接显示登录界面
    	  
    	  String userName = editTextUserName.getText().toString();
    	  String password = editTextPassword.getText().toString();
    	  String password2 = editTextPassword2.getText().toString();
    	  String emailRegular = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    	  
    	  // The checks run in order and the first failure sets the hint; an empty hint means every
    	  // check passed. For example, a valid email with passwords "abc" and "abd" yields the
    	  // mismatch hint.
    	  String hint = "";
    	  if (userName.length() == 0)
			  hint = "请您输入电子邮箱作为用户名！";
    	  else if (!userName.matches(emailRegular))
    		  hint = "请输入正确的电子邮箱！";
    	  else if (password.length() == 0)
			  hint = "请您输入密码！";
    	  else if (password2.length() == 0)
			  hint = "请您再次输入密码！";
    	  else if (!password.equals(password2))
			  hint = "两次密码不一致！";

    	  if (hint.length() == 0){
    		  DoRegister(userName, password);
    	  }else{
    		  UtilSowordsBase.HintMsg(hint, "温馨提示");
    	  }
      }
      
      private void DoRegister(String userName, String password){
    	  String url = "";
    	  String hint = "";
    	  
    	  	try{
		        // Both values are URL-encoded before formatting, so characters such as @ or &
		        // cannot break the query string.
		        String usernamePost = URLEncoder.encode(userName, "utf-8");
		        String passwordPost = URLEncoder.encode(password, "utf-8");
		        
		    	Random random = new Random();
		    	// The encoded username doubles as the display name; third=0 is sent and search is
		    	// omitted.
		    	url = String.format("http://api.example/ios/Register.php"
		        		+ "?username=%s&pwd=%s&name=%s&third=0&time=%d", 
		        		usernamePost, passwordPost, usernamePost, random.nextLong());
		    	
		    	HttpClient client = new DefaultHttpClient();
			    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			    HttpGet get = new HttpGet(url);
			    HttpResponse response = client.execute(get);
			    
			    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			        String retSrc = EntityUtils.toString(response.getEntity()); 
			        // Wraps the body so a top-level array parses: [{"flag":1}] becomes
			        // {"result":[{"flag":1}]}.
			        retSrc = "{\"result\":" + retSrc + "}";
			        JSONObject json = new JSONObject(retSrc);
			        JSONArray jsonArr = json.getJSONArray("result");
			        // -1 covers an empty array or a null flag and falls to the
			        // communication-failure hint.
			        int ret = -1;
			        
			        if (jsonArr.length() > 0){
					    JSONObject object = jsonArr.getJSONObject(0);
					    if (object.isNull("flag") == false){
					    	ret = object.getInt("flag");
					    }
			        }
			        
			        // Flag 1 means created, flag 0 means the name exists, and anything else is
			        // treated as a communication failure.
			        if (ret == 1){
			        	TCAgent.onEvent(getActivity(), "注册");
			        	
			        	//注册读取用户用户名和密码后直接返回登录界面，直接登录
			        	AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
				        dialog.setTitle("提示");
				        
				        dialog.setIcon(R.drawable.ic_launcher);
		                dialog.setMessage("注册成功");
				        
		                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// The fields are read again when the button is pressed, so the
		                    	// login fragment receives whatever they hold at that moment.
		                    	ContainerFragment.GetUserLoginETFragment().setUserName(editTextUserName.getText().toString());
		                    	ContainerFragment.GetUserLoginETFragment().setPassword(editTextPassword.getText().toString());
		                        //返回登录界面
		                    	ContainerFragment.GetStatusMgr().GoBack();
		                    }
		                });
		                dialog.create().show();
			        }
			        else if (ret == 0){
			        	hint = "该用户名已经存在！";
			        }else{
			        	hint = "糟糕，与服务器通信失败！";
			        }
			    }else{
			    	hint = "糟糕，与服务器通信失败！";
			    }
		    }catch(Exception e) {
		        e.printStackTrace();
		        TCAgent.onError(getActivity(), e);
		        
		        hint = "糟糕，与服务器通信发生异常！";
		    }
    	  
    	  	// The success path leaves hint empty, so only the dialog appears and no hint message
    	  	// is shown with it.
    	  	if (hint.length() != 0)
    	  		UtilSowordsBase.HintMsg(hint, "温馨提示");
      }
    }
}

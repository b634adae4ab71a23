/*
 * Drives the login screen: it sizes the header image, routes the QQ, Sina and account buttons, and
 * performs automatic login over HTTP from a stored user ID. The automatic path and the third-party
 * callback both end in onLoginOK, which sets mUserIsLogin and saves UserInfo's user ID under
 * KEY_LOGIN_USER_ID. It then starts UserKeepAlive, hides the loading and login fragments, and
 * shows the word-book fragment on first use or the container otherwise. userLogout reverses this
 * by clearing that key and resetting UserInfo. Failures map a LOGIN_FAILD value to a hint text.
 */
package com.evderia.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;
import com.evderia.widget.ThirdConnectFragment;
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

public class UserLoginFragment extends Fragment {
	static final private String LOG_TAG = "LoginFragment";
	static final private String TD_TAG = "登录";
	
	//for easy login
	private EasyLoginCallback mEasyLoginCallback;
	
	//用户名输入框	
	private EditText editTextAccount = null;
	/**
	 * Holds the root view inflated in onCreateView.
	 */
	private View mMainView = null;
	
	//use for notify other module
	private boolean mUserIsLogin = false;


	/**
	 * 判断用户是否已经登陆
	 * @return
	 * 	true 用户已经登陆
	 *  false 用户未登陆
	 */
	public boolean isUserLogin(){
		// Only onLoginOK sets this to true and only userLogout sets it to false, so it reflects
		// this fragment's in-memory state rather than the stored user ID.
		return mUserIsLogin;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		
		//inflate()函数的第三个参数，在此应该设为false，否则loginView会被自动加入到container中
		View view = inflater.inflate(R.layout.user_login, container, false);
		mMainView = view;
		
		//针对View做处理
		MyOnClickListener btnClickListener = new MyOnClickListener();
		
		Button buttonQQ = (Button)view.findViewById(R.id.btnQQ);
		buttonQQ.setOnClickListener(btnClickListener);
		
		Button buttonSina = (Button)view.findViewById(R.id.btnSina);
		buttonSina.setOnClickListener(btnClickListener);
		
		Button buttonEvderia = (Button)view.findViewById(R.id.btnEvderia);
		buttonEvderia.setOnClickListener(btnClickListener);
			
		// 改变BG的尺寸以适应屏幕	
		ImageView imageViewTopBG = (ImageView)view.findViewById(R.id.imageViewTopBG);
		int SCREEN_WIDTH = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The height is the width times a fixed 0.834 factor, truncated to int: a 720-pixel-wide
		// display gives 600 (600.48 cast down).
		int SCREEN_HEIGHT = (int)(0.834 * SCREEN_WIDTH); 
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SCREEN_WIDTH, SCREEN_HEIGHT);
		// Replaces the image's layout params so it takes the computed pixel size instead of the
		// size from the layout file.
		imageViewTopBG.setLayoutParams(params);
		return view;
	}
	
	/**
	 * 登录失败类型
	 * 
	 */
	private enum LOGIN_FAILD{
		/**
		 * The declaration order matters: UIMsgHandler turns Message.arg1 back into a value with
		 * values()[index], so reordering or inserting constants changes which failure a given
		 * index means.
		 */
		FAILD_NON,
		FAILD_NO_NICKNAME,
		FAILD_NO_USERNAME,
		FAILD_NO_PASSWORD,
		FAILD_MIX_LEN,
		FAILD_MAX_LEN,
		FAILD_USERNAME_PASSWORD,
		FAILD_NETWORK,
		FAILD_EXCEPTION,
		FAILE_THIRD_LOGIN, //第三方登陆失败
	}
	
	/**
	 * 加解密
	 * @param pwEncode
	 */
	private void PasswordEn_De_Code(byte [] pwEncode){
		// XORs every byte in place with the same constant, so applying it twice restores the input
		// and one method serves to both encode and decode; an empty array is left unchanged.
		for (int i = 0; i < pwEncode.length; ++i)
			pwEncode[i] ^= 0xab;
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

	public void show(boolean bShow){
		// Visibility is delegated to ContainerFragment.ShowFragment rather than handled here.
		ContainerFragment.ShowFragment(this, bShow);
	}
	
	/**
	 * Called once per doEasyLogin, synchronously on the calling thread. On success it runs before
	 * onLoginOK, so the screen switch and mUserIsLogin are not yet updated when it fires.
	 */
	public interface EasyLoginCallback{
		public void onLoginResult(boolean bSuccess);
	}
	
	public void doStartEvderia(EasyLoginCallback callback){
		// The boolean from doEasyLogin is dropped; callers learn the outcome only through the
		// callback.
		doEasyLogin(callback);
	}
	
	/**
	 * 返回设备是否注册过
	 * @return
	 * true 设备已经注册过
	 * false 设备没有注册过
	 */
	public boolean isDeviceRegisted(){
		// Stays false unless the server answers with flag 0; a non-200 status, an empty array, a
		// missing flag or any exception all yield false.
		boolean result = false;
		Random random = new Random();
		String unique_id = UtilAppBase.getUserDID();
		// 登录界面没有账号输入框（editTextAccount 从未赋值），昵称用设备ID，和注册时一样
		String nickname = unique_id;
	
		try {
		    // The device ID serves as username, password and display name, matching what a device
		    // registration would have sent.
		    String usernamePost = unique_id;
		    String passwordPost = unique_id;
		    usernamePost = URLEncoder.encode(usernamePost, "utf-8");
		    passwordPost = URLEncoder.encode(passwordPost, "utf-8");    
		    nickname = URLEncoder.encode(nickname, "utf-8");
		    // Adds search=1, which the registration request in UserRegisterFragment does not send;
		    // the random long in time makes each request URL differ.
		    String url = String.format("http://api.example/ios/Register.php" + 
		    		"?username=%s&pwd=%s&name=%s&third=0&search=1&time=%d", 
		    		usernamePost, passwordPost, nickname, random.nextLong());
	    	
		    HttpClient client = new DefaultHttpClient();
		    // Only the connection timeout (5000 ms) is set on this client.
		    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		    HttpGet get = new HttpGet(url);
		    HttpResponse response = client.execute(get);

		    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
		        String retSrc = EntityUtils.toString(response.getEntity()); 
		        // Wraps the raw body so a top-level array parses as an object: [{"flag":0}]
		        // becomes {"result":[{"flag":0}]}.
		        retSrc = "{\"result\":" + retSrc + "}";
		        JSONObject json = new JSONObject(retSrc);
		        JSONArray jsonArr = json.getJSONArray("result");
		        
		        int ret = -1;
		        if (jsonArr.length() > 0){
				    JSONObject object = jsonArr.getJSONObject(0);
				    if (object.isNull("flag") == false){
				    	ret = object.getInt("flag");
				    }
		        }
		        
		        // Only flag 0 counts as registered; for example [{"flag":1}] returns false.
		        if (ret == 0){
			    	//注册过则专门的标识符
			    	result = true;
			    }
		    }
		} catch (Exception e) {
		    e.printStackTrace(); 
		    // The exception is reported to TCAgent and swallowed, so callers see only false.
		    TCAgent.onError(getActivity(), e);
		}
		
		return result;
	}
	
	/**
	 * 使用已保存的用户ID自动登录
	 * 返回登录是否OK，
	 * @param callback
	 * @return
	 */
	private boolean doEasyLogin(EasyLoginCallback callback) {
		// Stored in a field, so a later call replaces the earlier callback.
		mEasyLoginCallback = callback;
		boolean result = false;
		
        try {
        	// -1 means no saved ID; userLogout and a rejected login write the same value.
        	int user_id = UtilAppBase.DataGetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);
            if (user_id == -1)
            	throw new IllegalArgumentException("User id canot be -1");
            
            Random random = new Random();
            // For a stored ID of 42 this yields login_with_user_id.php?userid=42&time=<random
            // long>.
            String urlLogin = String.format("http://api.example/Recitewords/login_with_user_id.php?userid=%d&time=%d", user_id, random.nextLong());
            
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpGet get = new HttpGet(urlLogin);
            HttpResponse response = client.execute(get);
            // A non-200 status leaves result false but keeps the stored ID, unlike a rejection
            // from the server, which clears it.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(response.getEntity()); 
                JSONObject object = new JSONObject(strResult);
                // Result must be present and exactly 1; 0, another value or a missing key takes
                // the else branch.
                if (!object.isNull("Result") && object.getInt("Result") == 1){
                	result = true;
                	
                	//检查其他信息
                	UserInfo.self().setUserID(user_id);
                	// Optional fields overwrite UserInfo only when present and non-null, so values
                	// already held there survive otherwise.
                	if (object.isNull("Email") == false){
                		String Email = object.getString("Email");
                		UserInfo.self().setUserName(Email);
                	}
                	
                	if (object.isNull("Name") == false){
                    	String Name = object.getString("Name");
                		UserInfo.self().setNickName(Name);
                	}
                	if (object.isNull("LoginNum") == false){
                		int LoginNum = object.getInt("LoginNum");
                		UserInfo.self().setLoginNum(LoginNum);
                	}
                	
                	//第一次使用则显示单词书本界面
                	boolean first_use = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT, true);
                	// onLoginOKDone runs the same first-use check later in this call.
                	if (first_use){
                		ContainerFragment.ShowFragment(ContainerFragment.GetWordsDictFragment(), true);
                	}
                }else{
                	// Clearing the ID makes the next easy login throw early instead of resending
                	// an ID the server rejected.
                	UtilAppBase.DataSetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);
                	TCAgent.onEvent(getActivity(), "自动登陆", "登录失败，UserID:" + user_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TCAgent.onError(getActivity(), e);
        }
        
        // Runs before onLoginOK, whether or not the login succeeded.
        if (mEasyLoginCallback!=null){
        	mEasyLoginCallback.onLoginResult(result);
        }
        
        if (result) onLoginOK();
        return result;
	}

	/**
	 * 用户登出
	 */
	public void userLogout(){
		//clean up login id
		UtilAppBase.DataSetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);
		// The in-memory flag and the stored ID are both reset so neither path treats the user as
		// logged in.
		mUserIsLogin = false;
		
		//TODO: 用户登出后需要清理一些数据，如果用户数据
		UserInfo.self().Reset();
		
		//TODO: popup all
    	ContainerFragment.GetStatusMgr().PopupAll();
		// After every stacked screen is popped, the login fragment is shown again.
		ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), true);
	}
	
    /**
     * 处理登录OK后的逻辑
     */
    public void onLoginOK(){
    	//记录登录状态
    	mUserIsLogin = true;
    	
    	//统计 
    	TCAgent.onEvent(getActivity(), TD_TAG, "登录成功");
    	
    	// Must run after UserInfo holds the user ID, because it persists getUserID() as the ID for
    	// the next automatic login.
    	onLoginOKDone();
    	
    	//do user check
    	onLoginOKHintUserTime();
    }
    
    /**
     * 进行用户登录成功后的时间检查
     */
    private void onLoginOKHintUserTime(){
    	// The time check is delegated to UserInfo and runs after the screens have switched.
    	UserInfo.self().doLoginCheckTime();
    }
    
    /**
     *  登陆成功后的处理流程
     */
    private void onLoginOKDone(){
    	//存储Uid信息避免重复登录
    	UtilAppBase.DataSetInt(UtilAppBase.KEY_LOGIN_USER_ID, UserInfo.self().getUserID());
    	
		//启动用户刷新循环
    	UserKeepAlive.self().keepAlive(true);

    	//隐藏加载画面
    	ContainerFragment.GetWidgetLoadingFragment().show(false);
    	
    	//隐藏登录界面
    	ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), false);
    	
    	//第一次使用显示单词书本界面，否则显示容器
    	boolean first_use = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT, true);
    	// The preference defaults to true, so a device that never wrote it is treated as a first
    	// use.
    	if (first_use){
			ContainerFragment.ShowFragment(ContainerFragment.GetWordsDictFragment(), true);
	    	
		}else{
			ContainerFragment.ShowFragment(ContainerFragment.self(), true);
		}
    }
    
    /**
     * 登录失败
     * @param result
     */
    private void onLoginFaild(LOGIN_FAILD result){
    	//hide loading webview
    	ContainerFragment.GetWidgetLoadingFragment().show(false);
    	
    	//show error reason
    	String hintText = "糟糕，账号或密码错误，登录失败";
		// FAILD_NON and FAILD_USERNAME_PASSWORD fall to the default branch and keep the
		// wrong-account-or-password text.
		switch (result){
		case FAILD_NO_NICKNAME:
			hintText = "请您输入用户名";
			break;
		case FAILD_NO_USERNAME:
			hintText = "请您输入账号名";
			break;
		case FAILD_NO_PASSWORD:
			hintText = "请您输入密码";
			break;
		case FAILD_MIX_LEN:
			hintText = "用户名最少为6个字符";
			break;
		case FAILD_MAX_LEN:
			hintText = "用户名最大长度为20个字符";
			break;
		case FAILD_NETWORK:
			hintText = "糟糕，与服务器连接中断，登录失败";
			break;
		case FAILD_EXCEPTION:
			hintText = "糟糕，登录发生异常，登录失败";
			break;
		case FAILE_THIRD_LOGIN:
			hintText = "糟糕，使用第三方登录失败";
			break;
		default:
			break;
		}

    	// The loading fragment is hidden before the hint is shown, so no spinner remains behind
    	// the message.
    	UtilSowordsBase.HintMsg(hintText);
    }
    
    /**
     * Created during field initialisation, so the no-argument Handler binds to the Looper of the
     * thread that constructs this fragment.
     */
    private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	private class UIMsgHandler extends Handler {
		
		/**
		 * The codes are consecutive (4660, 4661, 4662); only MSG_LOGIN_FAILED is acted on and the
		 * others fall to default and are ignored.
		 */
		static final int MSG_LOGIN_OK = 4660;
		static final int MSG_LOGIN_FAILED = MSG_LOGIN_OK + 1;
		static final int MSG_FREE_INIT_DATA_OK = MSG_LOGIN_FAILED + 1;
		
		@Override        
	    public void handleMessage(Message msg) {			
			switch (msg.what){
			case MSG_LOGIN_FAILED:
				onMsgLoginFailed(msg.arg1);
				break;
			default:
				break;
			};
		}

		private void onMsgLoginFailed(int errorIndex){
			// arg1 is an enum ordinal: 7 gives FAILD_NETWORK, and an index outside 0 to 9 throws
			// ArrayIndexOutOfBoundsException.
			LOGIN_FAILD result = LOGIN_FAILD.values()[errorIndex];
			UserLoginFragment.this.onLoginFaild(result);
		}
	}
	
    /**
     * 登录界面按钮点击监听
     */
    class MyOnClickListener implements View.OnClickListener{
    	@Override
    	public void onClick(View view) {
    		// Any exception from the click handlers is logged without its stack trace and
    		// swallowed, so a failed click does nothing visible.
    		try{
	            switch (view.getId()) {
	            case R.id.btnQQ:
	        		//统计 
	        		TCAgent.onEvent(getActivity(), TD_TAG, "点击 QQ登录");
	        		
	            	onThirdConnect(ThirdConnectFragment.THIRD_TYPE.THIRD_TYPE_QQ);
	        		break;
	            case R.id.btnSina:
	            	//统计 
	        		TCAgent.onEvent(getActivity(), TD_TAG, "点击 新浪登录");
	        		
	            	onThirdConnect(ThirdConnectFragment.THIRD_TYPE.THIRD_TYPE_SINA);
	        		break;
	            case R.id.btnEvderia:
	        		//统计 
	        		TCAgent.onEvent(getActivity(), TD_TAG, "点击 官方账号登录");
	        		
	        		onClickEvderia();
	        		break;
	            }
          }catch(Exception e){
          	Log.e(LOG_TAG, "MyOnClickListener_Exception");
          }
      }
    	
      private void onClickEvderia(){
    	  //显示账号登录界面
    	  Fragment fragment = ContainerFragment.GetUserLoginETFragment();
    	  // The account login fragment is pushed on top through the status manager, leaving this
    	  // fragment beneath it.
    	  ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
      }
      
      private void onThirdConnect(ThirdConnectFragment.THIRD_TYPE third){
    	  // On a true result the listener hides this fragment, shows the word-book on first use,
    	  // then calls onLoginOK; on false it shows the third-party failure hint.
    	  ContainerFragment.GetThirdConnectFragment().thirdLogin(third, 
    			  new ThirdConnectFragment.OnLoginListener(){
					@Override
					public void onLoginReturn(boolean result) {
						if (result){
							//隐藏自己的
							ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), false);
							
							//之后初始化显示单词书本界面
							boolean first_use = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT, true);
							if (first_use){
								//登录OK后，且第一次使用，则显示书本界面
								ContainerFragment.ShowFragment(ContainerFragment.GetWordsDictFragment(), true);
							}
							
							//登录OK
							onLoginOK();
						}else{
							//提示第三方登录失败
							onLoginFaild(LOGIN_FAILD.FAILE_THIRD_LOGIN);
						}
					}
    		  
    	        }
    	  );
      }
      
    }
}

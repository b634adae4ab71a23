/*
 * Drives the username/password login screen: it restores saved credentials into the two fields,
 * checks them on a click or on a one-time auto-login, and runs the HTTP login on a worker thread.
 * The worker never touches the loading widget or the hint text. It posts MSG_LOGIN_OK or
 * MSG_LOGIN_FAILED to mUIMsgHandler, whose handleMessage shows the hint or hides this screen and
 * calls the login fragment's onLoginOK. The field setters and the login paths all read
 * editTextUserName and editTextPassword, so they need onCreateView to have run first.
 */
package com.evderia.user;

import android.graphics.Paint;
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
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilDes;
import com.evderia.util.UtilEnvBase;
import com.evderia.util.UtilSowordsBase;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginETFragment extends Fragment {
    static private final String LOG_TAG = "UserLoginETFragment";
    /**
     * Event label passed to TCAgent.onEvent for the forgot-password and register clicks, so both
     * show up under one category.
     */
    static private final String TD_TAG = "官方登录";

    private EditText editTextUserName = null;
    private EditText editTextPassword = null;
    private View mMainView = null;
    private Thread mMyThread = null;
    private MyRunnable mMyRunnable = null;

    /**
     * Starts true so the first onMainActivityStart tries a login with the restored credentials;
     * onMainActivityStart clears it before trying.
     */
    private boolean mAutoLogin = true; //设置是否需要自动登录

    private boolean mUserIsLogin = false;

    //////////////////////////////////////////////////////////////////
    //global interface, for call from outside

    public void setUserName(String name) {
        // Needs onCreateView to have run; before that editTextUserName is still null and this
        // throws.
        editTextUserName.setText(name);
    }
    public void setPassword(String password) {
        editTextPassword.setText(password);
    }

    /**
     * Passing true re-arms the one-shot auto-login that the next onMainActivityStart will attempt.
     */
    public void setAutoLogin(boolean autoLogin) {
        mAutoLogin = autoLogin;
    }

    public boolean isUserLogin() {
        return mUserIsLogin;
    }

    //////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.user_login_et, container, false);
        mMainView = view;

        MyOnClickListener btnClickListener = new MyOnClickListener();

        Button button = (Button)view.findViewById(R.id.btnLogin);
        button.setOnClickListener(btnClickListener);

        TextView textView = (TextView)view.findViewById(R.id.textViewForgetPassword);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(btnClickListener);
        textView = (TextView)view.findViewById(R.id.textViewRegister);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(btnClickListener);

        editTextUserName = (EditText)view.findViewById(R.id.editTextUserName);
        editTextPassword = (EditText)view.findViewById(R.id.editTextPassword);

        // Fills the fields as soon as they exist, so a later onMainActivityStart auto-login reads
        // the saved values from them.
        RestoreUserLogin();

        return  view;
    }

    /**
     * Reads the stored name and password, using an empty default when a key is missing. If
     * decryption throws, the exception is printed and the stored text is put in the field
     * unchanged.
     */
    public void RestoreUserLogin() {
        String userName = UtilAppBase.DataGetString(UtilAppBase.KEY_LOGIN_USER_NAME, "");
        editTextUserName.setText(userName);
        String password = UtilAppBase.DataGetString(UtilAppBase.KEY_LOGIN_PASSWORD, "");
        String password_dec = password;
        try {
            UtilDes des = new UtilDes();
            password_dec = des.decrypt(password_dec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editTextPassword.setText(password_dec);
    }

    /**
     * Called from the worker thread only after the server has returned a user id, so failed
     * attempts never overwrite what is stored. The password is passed through UtilDes.encrypt
     * before it is saved.
     */
    public void saveUserNameAndPassword(String name, String password) {
        UtilAppBase.DataSetString(UtilAppBase.KEY_LOGIN_USER_NAME, name);

        String password_enc = password;
        try {
            UtilDes des = new UtilDes();
            password_enc = des.encrypt(password_enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilAppBase.DataSetString(UtilAppBase.KEY_LOGIN_PASSWORD, password_enc);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            Log.v(LOG_TAG, "hidden");
        } else {
            Log.v(LOG_TAG, "show");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////

    public void show(boolean bShow) {
        ContainerFragment.ShowFragment(this, bShow);
    }

    public void onMainActivityStart() {
        if (mAutoLogin) {
            // Cleared before the attempt, so an aborted or failed auto-login is not retried on
            // later starts unless setAutoLogin(true) is called.
            mAutoLogin = false; //初始自动登录仅一次

            doAutoLogin();
        }
    }

    private void doAutoLogin() {
        String strUserName = editTextUserName.getText().toString();
        String strPassword = editTextPassword.getText().toString();
        // Unlike onLogin, an empty field here only logs and shows no hint, because the user did
        // not ask for this login.
        if (strUserName == null || strPassword == null ||
                strUserName.length() == 0 || strPassword.length() == 0 ) {
            Log.v(LOG_TAG, "Aoto login with empty user name or password, aborted!");
            return;
        }

        doLogin();
    }

    /**
     * The loading widget is shown first and then a new thread starts for each call. onLoginFaild
     * hides the widget again on failure.
     */
    private void doLogin() {
        ContainerFragment.GetWidgetLoadingFragment().setHintText("正在登录");
        ContainerFragment.GetWidgetLoadingFragment().show(true);

        mMyRunnable = new MyRunnable();
        mMyThread = new Thread(mMyRunnable, "登录线程");
        mMyThread.start();
    }

    /**
     * A value crosses threads as its ordinal in Message.arg1 and is turned back with
     * values()[arg1]. Reordering the constants therefore changes only the meaning, not the code,
     * on both sides at once.
     */
    private enum LOGIN_FAILD {
        FAILD_NON,                  //默认值，不显示
        FAILD_NO_USERNAME,          //没有输入用户名
        FAILD_ERROR_EMAIL,          //用户名格式输入错误
        FAILD_NO_PASSWORD,          //没有输入密码
        FAILD_USERNAME_PASSWORD,    //用户名密码错误
        FAILD_NETWORK,              //登入过程中，与网络断开连接
        FAILD_EXCEPTION,            //出现异常
        FAILE_THIRD_LOGIN,          //第三方登入
    }

    private void onLoginFaild(LOGIN_FAILD result) {
        ContainerFragment.GetWidgetLoadingFragment().show(false);

        // This default text is also used for FAILD_USERNAME_PASSWORD and FAILD_NON, since neither
        // has its own case below.
        String hintText = "糟糕，账号或密码错误，登录失败";
        switch (result) {
            case FAILD_NO_USERNAME:
                hintText = "请您输入账号名";
                break;
            case FAILD_ERROR_EMAIL:
                hintText = "请输入正确的电子邮箱";
                break;
            case FAILD_NO_PASSWORD:
                hintText = "请您输入密码";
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

        UtilSowordsBase.HintMsg(hintText);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //监听事件处理
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Hides the keyboard for every click, before any branch runs.
            UtilEnvBase.hideSoftInput(editTextUserName);
            UtilEnvBase.hideSoftInput(editTextPassword);

            try {
                switch (v.getId()) {
                    case R.id.btnLogin:
                        onLogin();
                        break;
                    case R.id.textViewForgetPassword:
                        TCAgent.onEvent(getActivity(), TD_TAG, "点击 忘记密码");
                        onForgetPassword();
                        break;
                    case R.id.textViewRegister:
                        TCAgent.onEvent(getActivity(), TD_TAG, "点击 注册账号");
                        onRegister();
                        break;
                    case R.id.btnReg:
                        onClickReg();
                        break;
                }
            } catch (Exception e) {
                // Any exception from a click branch is logged and swallowed, so the click cannot
                // crash the activity.
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }
        }

        private void onLogin() {
            String strUserName = editTextUserName.getText().toString();
            String strPassword = editTextPassword.getText().toString();

            LOGIN_FAILD result = LOGIN_FAILD.FAILD_NON;
            // The username is checked first; with both fields empty the user sees only the
            // missing-username hint.
            if (strUserName == null || strUserName.length() == 0) {
                result = LOGIN_FAILD.FAILD_NO_USERNAME;
            } else if (strPassword == null || strPassword.length() == 0) {
                result = LOGIN_FAILD.FAILD_NO_PASSWORD;
            } else {
                doLogin();
            }

            // Validation failures go through mUIMsgHandler, like worker failures, so every hint is
            // produced by the same handler path.
            if (result != LOGIN_FAILD.FAILD_NON) {
                Message msg = new Message();
                msg.what = UIMsgHandler.MSG_LOGIN_FAILED;
                msg.arg1 = result.ordinal();
                mUIMsgHandler.sendMessage(msg);
            }
        }

        //忘记密码
        private void onForgetPassword() {
            ContainerFragment.GetThirdConnectFragment().forgetPassword();
        }

        //注册账号
        private void onRegister() {
            Fragment fragment = ContainerFragment.GetUserRegisterFragment();
            ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
        }

        private void onClickReg() {
            Fragment fragment = ContainerFragment.GetUserRegisterFragment();
            ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
        }
    }

    //////////////////////////////////////////////////////////////////
    //登录处理线程

    private class MyRunnable implements Runnable{
        private boolean running = true;

        public MyRunnable(){}

        public void Cancel() {
            running = false;
        }

        @Override
        public void run() {
            // Reads the fields again rather than taking them from onLogin, so auto-login and
            // manual login share this one path.
            String strUserName = editTextUserName.getText().toString();
            String strPassword = editTextPassword.getText().toString();

            LOGIN_FAILD result = LOGIN_FAILD.FAILD_NON;
            // Both values are checked again here; if either is empty, result stays FAILD_NON and
            // nothing is posted.
            if (strUserName != null && strUserName.length() != 0 && strPassword != null && strPassword.length() != 0 ) {
                try {
                    String strNameEncode = URLEncoder.encode( strUserName );
                    String strPasswordEncode = URLEncoder.encode( strPassword );

                    Random random = new Random();
                    String strTime = String.format("time=%d", random.nextLong());
                    // Name and password are URL-encoded into the query string of a GET request. A
                    // random long is added as the time parameter, so no two request URLs are the
                    // same. The connection timeout is 5000 ms.
                    String strURL = String.format("%s?username=%s&passcode=%s&%s",
                            "http://login-server.example/Recitewords/login_new.php",
                            strNameEncode, strPasswordEncode, strTime);

                    //1.创建HttpClient,对象相当于一个浏览器
                    HttpClient httpClient = new DefaultHttpClient();
                    // 超时设置
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    // 2.创建HttpGet对象,相当与在浏览器中输入地址
                    HttpGet httpGet = new HttpGet(strURL);
                    // 3.执行HTTPGET请求,相当于在敲完地址后按下回车
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // 联网成功
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // 4.获得返回结果
                        String retSrc = EntityUtils.toString(httpResponse.getEntity());
                        // 5.解析Json格式的数据
                        retSrc = "{\"result\":" + retSrc + "}";

                        // The body is wrapped as the value of "result" so that a top-level JSON
                        // array can be read through JSONObject. For example,
                        // [{"id":7,"name":"n","LoginNum":3}] becomes {"result":[...]} and gives
                        // userId 7.
                        JSONObject json = new JSONObject(retSrc);
                        JSONArray jsonArr = json.getJSONArray("result");
                        int userId = -1;
                        // An empty array, or a first item with a null "id", leaves userId at -1.
                        // Only the first array element is looked at.
                        if (jsonArr.length() > 0) {
                            JSONObject item = jsonArr.getJSONObject(0);
                            if (!item.isNull("id")) {
                                userId = item.getInt("id");
                            }

                            // UserInfo is filled in and the credentials are saved before
                            // MSG_LOGIN_OK is posted, so the handler sees a complete user.
                            if (userId != -1) {
                                UserInfo.self().setUserID(userId);
                                UserInfo.self().setUserName(strUserName); //账号
                                UserInfo.self().setNickName(item.getString("name"));//昵称
                                UserInfo.self().setLoginNum(item.getInt("LoginNum"));

                                //保存用户名密码
                                saveUserNameAndPassword(strUserName, strPassword);
                            }
                        }

                        // The -1 sentinel covers both the empty-array and the null-id case and
                        // reports them as a wrong username or password.
                        if (userId == -1) { //账号或密码不正确
                            result = LOGIN_FAILD.FAILD_USERNAME_PASSWORD;
                        } else {
                            Message msg = new Message();
                            msg.what = UIMsgHandler.MSG_LOGIN_OK;
                            mUIMsgHandler.sendMessage(msg);
                        }
                    } else {
                        // Any status other than 200 counts as a lost connection, even when the
                        // server was reached.
                        result = LOGIN_FAILD.FAILD_NETWORK;
                    }
                } catch (Exception e) {
                    // 发送登录异常统计
                    e.printStackTrace();
                    TCAgent.onError(getActivity(), e);
                    // Timeouts, JSON errors and a missing "name" or "LoginNum" key all end up
                    // here; TCAgent.onError also receives the exception.
                    result = LOGIN_FAILD.FAILD_EXCEPTION;
                }
            }

            // Only failures post a message here. On success, result stays FAILD_NON and
            // MSG_LOGIN_OK has already been sent.
            if (result != LOGIN_FAILD.FAILD_NON) {
                Message msg = new Message();
                msg.what = UIMsgHandler.MSG_LOGIN_FAILED;
                msg.arg1 = result.ordinal();
                mUIMsgHandler.sendMessage(msg);
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////
    //界面消息处理程序

    private class UIMsgHandler extends Handler {
        /**
         * These ids only need to differ from each other, because this handler receives nothing
         * else.
         */
        static final int MSG_LOGIN_OK       = 0x1234; //登录成功
        static final int MSG_LOGIN_FAILED   = 0x1235; //登录失败

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_OK:
                    onMsgLoginOK();
                    break;
                case MSG_LOGIN_FAILED:
                {
                    // arg1 holds a LOGIN_FAILD ordinal set either by onLogin or by the worker.
                    onMsgLoginFailed(msg.arg1);
                }
                break;
            }//end of switch()
        }//end of handleMessage()

        /**
         * Hides both this screen and the login fragment before calling onLoginOK, which then takes
         * over from the login screen.
         */
        private void onMsgLoginOK() {
            Fragment fragment = ContainerFragment.GetUserLoginETFragment();
            ContainerFragment.ShowFragment(fragment, false);
            ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), false);

            //管理界面需要处理
            ContainerFragment.GetLoginFragment().onLoginOK();
        }

        private void onMsgLoginFailed(int result) {
            // Decodes the ordinal. A value outside the enum's range would throw
            // ArrayIndexOutOfBoundsException here.
            onLoginFaild(LOGIN_FAILD.values()[result]);
        }
    };//end of UIMsgHandler

    /**
     * The Handler is created with the fragment, and without a Looper argument it binds to the
     * thread that built the fragment. Messages posted from the login thread are therefore handled
     * on that thread.
     */
    private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
}

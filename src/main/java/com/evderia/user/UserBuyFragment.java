/*
 * Shows the purchase screen and runs the whole purchase. A buy click records an analytics event,
 * then DoBuy asks the server for an order number through GetOrderNum and hands it to AliSecurePay.
 * On a successful payment, UpdateUserOrder tells the server to process that order. UI work from
 * the payment callback and from doUpdateUserDeadline is posted to mUIMsgHandler. The name label is
 * filled in onHiddenChanged, so onCreateView must have run first. checkVIPDate queries the user's
 * purchase status and ends the session when the server reports the user as no longer valid.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.pay.AliSecurePay;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserBuyFragment extends Fragment {
	
	private static final String LOG_TAG = "UserBuyFragment";
	
	private TextView textViewUserName = null;
	
	/**
	 * Deadline text for this screen; it starts as a placeholder until setDeadline or
	 * doUpdateUserDeadline replaces it.
	 */
	private String mDeadline = "正在更新..."; 
	
	public void setDeadline(String deadline){
		mDeadline = deadline;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.user_buy, container, false);
				
    	MyOnClickListener btnClickListener = new MyOnClickListener();
    	Button btn = (Button)view.findViewById(R.id.btnBack);
    	btn.setOnClickListener(btnClickListener);
    	btn = (Button)view.findViewById(R.id.btnBuy3);
    	btn.setOnClickListener(btnClickListener);
    	btn = (Button)view.findViewById(R.id.btnBuy30);
    	btn.setOnClickListener(btnClickListener);
    	
    	textViewUserName = (TextView)view.findViewById(R.id.textViewUserName);
			
		return view;
	}
	
	/**
	 * Stores the new deadline, then posts MSG_UPDATE_USER_STATUS so the UI-side work runs in
	 * handleMessage on the handler's thread rather than on the caller's.
	 */
	public void doUpdateUserDeadline(String deadline){
		mDeadline = deadline;
		Message msg = new Message();
		msg.what = UIMsgHandler.MSG_UPDATE_USER_STATUS;
		mUIMsgHandler.sendMessage(msg);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		if(hidden){
			Log.v(LOG_TAG, "hidden");
		}
		else{
			// The nickname is read each time the fragment becomes visible, so a name changed while
			// hidden shows up; textViewUserName is only set in onCreateView, which must have run
			// before this.
			textViewUserName.setText(UserInfo.self().getNickName());
			Log.v(LOG_TAG, "show");
		}
	}
	
	/**
	 * Turns message codes into UI work; the two what values only need to differ from each other
	 * within this handler.
	 */
	private class UIMsgHandler extends Handler  
    {  
        static final int MSG_UPDATE_USER_STATUS = 0x1234;
        static final int MSG_HINT_INFO = 0x1235;
        
        @Override  
        public void handleMessage(Message msg)  
        {  
            try  
            {  
                switch(msg.what)  
                {  
                case MSG_UPDATE_USER_STATUS:
                	onUpdateUserStatus();
                	break;
                case MSG_HINT_INFO:
                	// obj carries the payment failure text posted from the callback in DoBuy.
                	onHintInfo((String)msg.obj);
                	break;
                }
            }  
            catch(Exception e)  
            {         
                if(e!=null)  
                    e.printStackTrace();  
            }   
        }
        
        private void onUpdateUserStatus(){
        }
        
        private void onHintInfo(String str){
        	// getActivity() is read when the message is handled, so the toast uses whatever
        	// activity the fragment is attached to at that moment.
        	Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Built by the no-argument Handler constructor while the fragment is constructed, so it is
	 * bound to the Looper of that thread; every post from this class goes through this one
	 * instance.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	
	/**
	 * One listener serves all three buttons and chooses the action by view id; any exception from
	 * an action is caught and only logged, so a failing purchase step never leaves the click
	 * handler.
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
                case R.id.btnBuy3:
                	// The analytics event is recorded before the purchase starts, so it counts
                	// clicks even when DoBuy returns early.
                	TCAgent.onEvent(getActivity(), "购买", " 点击购买3天");
                	onClickBuy3();
                	break;
                case R.id.btnBuy30:
                	TCAgent.onEvent(getActivity(), "购买", " 点击购买30天");
                	onClickBuy30();
                	break;
                }
            }  
            catch(Exception e)  
            {  
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }    
        }  
        
        private void onClickBuy3(){
        	doBuy3Days();
        }
        
        private void onClickBuy30(){
        	doBuy30Days();
        }
        
        private void onClickBack(){
        	// Pops this screen through the shared status manager rather than closing the activity.
        	ContainerFragment.GetStatusMgr().GoBack();
        }
        
    }

	/**
	 * Buys the 3-day package as product number 4 at 6.00, which GetOrderNum sends as
	 * ProductNum=4&ProductPrice=6.000000 because %f prints six decimals.
	 */
	public void doBuy3Days() {
		DoBuy("【学英语背单词 】3天使用时长" , "购买3天使用时长", 4, 6.00);
	}

	/**
	 * Buys the 30-day package as product number 3 at 30.00.
	 */
	public void doBuy30Days() {
		DoBuy("【学英语背单词 】30天使用时长" , "购买30天使用时长", 3, 30.00);
	}
	
	/**
	 * Steps run in a fixed order: check for a positive user id, get a server order number, then
	 * pay. Failing either check stops before any payment UI starts.
	 */
	private void DoBuy(String productName, String productDesc, int productNum, final double money) {
		int user_id = UserInfo.self().getUserID();
		// A user id of zero or less means no logged-in user, and the purchase is dropped with only
		// a log line.
		if (user_id <= 0){
			Log.e(LOG_TAG, "User id invalid:" + user_id);
			return;				
		}
		
		final String order_num = GetOrderNum(productNum, money);
		// GetOrderNum returns the empty string on every failure, so an empty order means the
		// server could not be reached or refused the order.
		if (null == order_num || 0 == order_num.length()){
			UtilSowordsBase.HintMsg("抱歉，与服务器通信发生异常，请您稍后试试哟！");
			return;
		}
		
		final AliSecurePay ali_sec_pay = new AliSecurePay(getActivity(), user_id, order_num, productName, productDesc);
		// Registered before pay(), so the payment result has a receiver; order_num is final
		// because this callback captures it, and the confirmation then uses the same order.
		ali_sec_pay.setPayCallback(new AliSecurePay.PayCallback() {
			@Override
			public void onPayReturn(boolean SUCCESS, String STR) {
				if (SUCCESS){
					// Marks a new purchase in app storage before confirming the order with the
					// server.
					UtilAppBase.DataSetBoolean(UtilAppBase.KEY_USER_BUY_NEW_ONE, true);
					UpdateUserOrder(order_num);
				}
				else{
					// Failure text from the payment side goes to the handler, which shows it as a
					// toast.
					Message msg = new Message();
					msg.what = UIMsgHandler.MSG_HINT_INFO;
					msg.obj = STR;
					mUIMsgHandler.sendMessage(msg);
				}
			}
		});
		
		ali_sec_pay.pay(money);
		
	}
	
	private void sendUIMsg(int msgType) {
		Message msg = new Message();
		msg.what = msgType;
		mUIMsgHandler.sendMessage(msg);
	}
	
	/**
	 * Asks the server to build an order for this product, price, user and install channel. It
	 * returns the OrderNum field only when the response is HTTP 200 and its result field is 1. Any
	 * other status, any other result value or any exception leaves the empty string; exceptions
	 * are also reported through TCAgent.onError.
	 */
	private String GetOrderNum(int productNum, double money) {
		String order_num = "";
		int user_id = 0;
		String strURL = "";
		try{
			String channel_id = UtilAppBase.getAppMetaData("TD_CHANNEL_ID");
			// A missing channel meta-data value becomes empty, so %s does not put the word null
			// into the query.
			if(null == channel_id){
				channel_id = "";
			}
			user_id = UserInfo.self().getUserID();
			strURL = String.format("http://api.wordstudy.example/ET100/pay/user_order/build_order.php?ProductNum=%d&ProductPrice=%f&UserID=%d&Channel=%s", productNum , money, user_id, channel_id);
			// A new client is made for each call with a 5000 ms connect timeout, and the request
			// runs synchronously on the calling thread.
			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object  
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); //Timeout Limit

			HttpGet httpget = new HttpGet(strURL);

			HttpResponse response;
			response = httpclient.execute(httpget);

			if(response.getStatusLine().getStatusCode() == 200){
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject result = new JSONObject(retSrc);
				int nResult = result.getInt("result");
				if (nResult == 1){
					order_num = result.getString("OrderNum");
				}	
			}

		}
		catch(Exception e){
			TCAgent.onError(UtilAppBase.getActivity(), e);
		}
		return order_num;
	}
	
	/**
	 * Asks the server to process a paid order. It returns true only for HTTP 200 with result 1;
	 * everything else gives false, including exceptions, which are reported to TCAgent.onError.
	 */
	private boolean UpdateUserOrder(String order_num) {
		boolean result = false;
		String strURL = "";
		try{
			strURL = String.format("http://api.wordstudy.example/ET100/pay/user_order/deal_order.php?OrderNum=%s", order_num);
			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object  
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); //Timeout Limit

			HttpGet httpget = new HttpGet(strURL);

			HttpResponse response;
			response = httpclient.execute(httpget);

			if(response.getStatusLine().getStatusCode() == 200){
				String retSrc = EntityUtils.toString(response.getEntity());
				JSONObject objResult = new JSONObject(retSrc);
				int nResult = objResult.getInt("result");
				if (nResult == 1){
					result = true;
				}	
			}

		}
		catch(Exception e){
			TCAgent.onError(UtilAppBase.getActivity(), e);
		}
		return result;
	}
	
	/**
	 * Queries purchase status for the current user id and login count; the reply body is a plain
	 * number rather than a JSON object.
	 */
	public boolean checkVIPDate(){
		boolean isVIP = false;
        String strURL = "";
        try{
        	strURL = String.format("http://api.wordstudy.example/ios/Purchase.php?userid=%d&loginnum=%d&value=0", UserInfo.self().getUserID(), UserInfo.self().getLoginNum());
            
        	HttpClient httpclient = new DefaultHttpClient();
            // Prepare a request object 
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

            HttpGet httpget = new HttpGet(strURL);
 
            HttpResponse response;
            response = httpclient.execute(httpget);

            if(response.getStatusLine().getStatusCode() == 200){
				String retSrc = EntityUtils.toString(response.getEntity());
				// the server returns a bare number; wrap it so it can be read as JSON
				retSrc = "{\"result\":"+ retSrc + "}";
		        JSONObject objResult = new JSONObject(retSrc);
		        // For example, a body of -2 becomes {"result":-2}, which reads back as -2 and ends
		        // the session.
		        int vipCode = objResult.getInt("result");
				// Both -1 and 0 are treated as a failed exchange and show a hint, -2 ends the
				// user's session, and any other value passes silently.
				if (vipCode != -1 && vipCode != 0){
					if (vipCode == -2){
			            //用户失效，注销用户
						UserInfo.self().doSessionended();
					}
		        }
				else{
		            UtilSowordsBase.HintMsg("抱歉，与服务器通信失败。");
		        }
			}
			else{
				// A non-200 status shows a network hint; an exception shows a separate hint after
				// being reported to TCAgent.
				UtilSowordsBase.HintMsg("与服务器连接失败，请您检查网络状态。");
			}
        }
        catch(Exception e){
        	TCAgent.onError(UtilAppBase.getActivity(), e);
        	UtilSowordsBase.HintMsg("抱歉，与服务器通信发生异常！");
        }
        
        return isVIP;
    }
}

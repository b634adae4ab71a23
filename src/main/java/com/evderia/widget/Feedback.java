/*
 * A feedback form fragment: the user picks one of three categories by tapping an icon or its
 * label, types a message and optional phone, QQ and email values, and sends them as an HTTP GET
 * query. A single inner listener routes every click by view id and keeps the chosen category in
 * mSelect, which the send path later uses to pick the title. Sending checks field lengths,
 * URL-encodes each value, issues the request and then shows a success or failure hint. A text
 * watcher keeps a live character count of the message.
 */
package com.evderia.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainFragment;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilEnvBase;
import com.evderia.util.UtilSowordsBase;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Feedback extends Fragment{
	
	private final static String LOG_TAG = "AboutUsFeedback";  
	/**
	 * Category icons indexed 0 to 2; SwitchSelectStatus uses mSelect as the index here, so this
	 * array and the three titles in onClickSend must stay the same length.
	 */
	private ImageView[] imageView=new ImageView[3];
	private EditText editText=null;
	private TextView txtCount=null;
	private EditText etPhoneNum=null;
	private EditText etQQ=null;
	private EditText etEmail=null;
	
	//mSelect为反馈意见的选项
	private int mSelect=0;
	
	public Feedback() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.about_us_feedback, container, false);
		
		// One listener instance serves the back and send buttons, the icons and the labels.
		MyOnClickListener btnClickListener=new MyOnClickListener();  
		
		Button btnBack =(Button)view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnClickListener); 
		Button btnSend =(Button)view.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(btnClickListener); 
		
		imageView[0]=(ImageView)view.findViewById(R.id.img1);
		imageView[0].setOnClickListener(btnClickListener); 
		imageView[1]=(ImageView)view.findViewById(R.id.img2);
		imageView[1].setOnClickListener(btnClickListener); 
		imageView[2]=(ImageView)view.findViewById(R.id.img3);
		imageView[2].setOnClickListener(btnClickListener); 
	    
		// Each label is routed to the same handler as its icon, so tapping the text selects the
		// same category.
		TextView txt1=(TextView)view.findViewById(R.id.txt1);
		txt1.setOnClickListener(btnClickListener); 
		TextView txt2=(TextView)view.findViewById(R.id.txt2);
		txt2.setOnClickListener(btnClickListener); 
		TextView txt3=(TextView)view.findViewById(R.id.txt3);
		txt3.setOnClickListener(btnClickListener); 
		
		txtCount=(TextView)view.findViewById(R.id.txtCount);
		editText=(EditText)view.findViewById(R.id.editText);
		etPhoneNum = (EditText) view.findViewById(R.id.etPhoneNum);
		etQQ = (EditText) view.findViewById(R.id.etQQ);
		etEmail = (EditText) view.findViewById(R.id.etEmail);
		
		  TextWatcher tw = new TextWatcher (){

			@Override
			public void afterTextChanged(Editable s) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the field's total length rather than the callback's count, e.g. pasting 5
				// characters into a 10-character message displays 15.
				txtCount.setText(""+editText.getText().length());	
			}};

		  editText.addTextChangedListener(tw);
		return view;
	}
	
	/**
	 * When the fragment is shown again (hidden is false), the message field takes focus and the
	 * keyboard opens; hiding only logs.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			Log.v(LOG_TAG, "hidden");
		}else{
			editText.requestFocus();
			UtilEnvBase.showSoftInput();
			Log.v(LOG_TAG, "show");
		}
	}
	
	
	/**
	 * Closes the keyboard for each of the four inputs, since any one of them may hold focus when
	 * Send is tapped.
	 */
	private void hideSoftInput(){
			UtilEnvBase.hideSoftInput(editText);
			UtilEnvBase.hideSoftInput(etPhoneNum);
			UtilEnvBase.hideSoftInput(etQQ);
			UtilEnvBase.hideSoftInput(etEmail);
	}
	
	
	class MyOnClickListener implements View.OnClickListener {  		
		public void onClick(View v) {
			// Any exception from a handler is caught and only logged, so a failed click leaves the
			// form unchanged.
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					UtilEnvBase.hideSoftInput(editText);
					// Pops the top entry of the shared fragment stack and shows the screen below
					// it.
					ContainerFragment.GetStatusMgr().GoBack();;
					break;
				case R.id.txt1:
				case R.id.img1:
					onClick1();
					break;
				case R.id.txt2:
				case R.id.img2:
					onClick2();
					break;
				case R.id.txt3:
				case R.id.img3:	
					onClick3();	
					break;
				case R.id.btnSend:				
					onClickSend();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
		
		private void onClick1(){
			SwitchSelectStatus(0);
		}
		
		private void onClick2(){
			SwitchSelectStatus(1);
		}

		private void onClick3(){
			SwitchSelectStatus(2);
		}

		//3个选择的选择状态：选中、非选中
		private void SwitchSelectStatus(int select){
			// Stored before the icons are redrawn because the send path reads mSelect as the title
			// index.
			mSelect=select;
			
			//123图标全部设置为“非选中状态”
		    Drawable  bk = ContainerFragment.GetDrawable(R.drawable.words_unselect);
		    // Resetting all three icons and then marking one leaves exactly one highlighted, e.g.
		    // select 1 leaves img1 and img3 unselected and img2 selected.
		    imageView[0].setBackgroundDrawable(bk);
		    imageView[1].setBackgroundDrawable(bk);
		    imageView[2].setBackgroundDrawable(bk);
		    
		    //重新将选择的设置为“选中状态”
		    Drawable  bkSelected = ContainerFragment.GetDrawable(R.drawable.words_selected);
			imageView[mSelect].setBackgroundDrawable(bkSelected);
		}
		
		private void onClickSend(){
			hideSoftInput();
			// Stays false unless the server answers 200; an exception at any later step lands in
			// the catch and ends in the failure hint, while validation failures return early and
			// show only their own hint.
			boolean  reportOK=false;//发送建议到服务器
			try{
				String[] title = {"建议", "bug", "咨询"  };
	            // mSelect 0, 1 and 2 map to the three titles in order; it starts at 0, so sending
	            // without tapping a category uses the first.
	            String titleSel=title[mSelect];
				String text = editText.getText().toString();
				assert(mSelect < title.length);
				if(text.length()==0){
					UtilSowordsBase .HintMsg("请您输入反馈信息");
					return;
				}
				// Limits count characters: message 1000, phone 30, QQ 20, email 100; the first
				// field over its limit stops the send with its own hint.
				if(text.length()>1000){
					MainFragment.HintMsg("您输入的反馈意见太长了，请精简一下吧");
					return;
				}
				
				String PhoneNum= etPhoneNum.getText().toString();
				String QQ= etQQ.getText().toString();
				String Email= etEmail.getText().toString();
				
				if(PhoneNum.length()>30){
					MainFragment.HintMsg("您输入的手机号码太长了，请换一个吧");
					return;
				}
				if(QQ.length()>20){
					MainFragment.HintMsg("您输入的QQ号码太长了，请换一个吧");
					return;
				}
				if(Email.length()>100){
					MainFragment.HintMsg("您输入的Email太长了，请换一个吧");
					return;
				}
				
				// The app version is appended to the message before encoding, so the server
				// receives it inside the body parameter.
				text=URLEncoder.encode(text+"--From android,version:"+UtilAppBase.getAppVersion(),"utf-8");
				titleSel=URLEncoder.encode(titleSel, "utf-8");
				
				String reportURL= String.format("http://app.example/feedback/index.php?title=%s&body=%s", titleSel,text);
				// Empty contact fields are still sent, as empty parameters.
				reportURL+= "&PhoneNum="+URLEncoder.encode(PhoneNum, "utf-8");
				reportURL+= "&QQ="+URLEncoder.encode(QQ, "utf-8");
				reportURL+= "&Email="+URLEncoder.encode(Email, "utf-8");
				
				HttpClient client = new DefaultHttpClient();
				// Sets the connection timeout to 5000 ms.
				client.getParams().setParameter("http.connection.timeout", 5000);
				
				HttpGet get = new HttpGet(reportURL);
				HttpResponse response;

				response = client.execute(get);
				// Any status other than 200 counts as a failure, and the analytics event is
				// recorded only on success.
				if(response.getStatusLine().getStatusCode()==200){
					reportOK=true;//提交服务器成功
					TCAgent.onEvent(getActivity(), "反馈");//TD统计
				}
			}catch(Exception ex){ex.printStackTrace();}
			HintReportResult(reportOK);
		}
		
		private void HintReportResult(boolean reportOK){
			if(reportOK)
				UtilSowordsBase .HintMsg("反馈成功");
			else
				UtilSowordsBase .HintMsg("糟糕，与服务器连接中断，反馈失败");	
		}	
		
	}
}

/*
 * A word lookup screen: a search first fills two buttons with the phonetic and explanation of the
 * first matching row in a bundled database, then loads an online result page into a web view
 * behind a loading view. Each page start arms a timer that, if progress has not reached 100 within
 * timeout ms, posts a message so onTimeOut runs on the UI thread, stops the load and shows
 * failure. mIsReceivedError is cleared per search, set by errors and timeouts, and decides whether
 * a finished page counts as success. Web view timers are paused by each new search and by a
 * timeout, and resumed before loading and on destroy.
 */
package com.evderia.widget;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.evderia.R;
import com.evderia.helper.HelperMd5Util;
import com.evderia.main.MainFragment;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.sqlite.SQLiteHelper;
import com.evderia.util.UtilEnvBase;
import com.view.DataLoadingView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Activity {
	
	 private String LOG_TAG="LOG_TAG";
     /**
      * Milliseconds a page may take to reach 100% progress before the load is treated as failed.
      */
     private long timeout=5000;//ms
     
	 EditText etSearch;
	 Button btnSearch;
	 Button btnPhonic;
	 Button btnMeaning;
	 ScrollView scrollView;
	 WebView webView;
	 private int mProgress;
	 private Timer   timer;  
	 private class UIMsgHandler extends Handler{
		 /**
		  * Posted from the timer thread; mHandler is created with the activity on the main thread,
		  * so onTimeOut runs there instead of on the timer thread.
		  */
		 final static int MSG_TIME_OUT=0x1234;
		 @Override  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	                 case MSG_TIME_OUT: 
	            	       onTimeOut();
	            	       break;
	                 default:  
	                  break;  
	            }  
	        }
	 }
	 //处理超时消息
	 private   Handler mHandler =new UIMsgHandler();   
	 private DataLoadingView dataLoadingView=null;
	 /**
	  * True once the current load has errored or timed out; onPageFinished then skips the success
	  * path.
	  */
	 boolean mIsReceivedError=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Replaces the placeholder tag with the class name before the first log call.
		 LOG_TAG = getClass().getName();
		 Log.v(LOG_TAG, "onCreateView");
		 
		 setContentView(R.layout.activity_search);
		 dataLoadingView = (DataLoadingView)findViewById(R.id.dataLoadingView);
		 etSearch=(EditText)findViewById(R.id.etSearch);
		 btnSearch=(Button)findViewById(R.id.btnSearch);
		 btnPhonic=(Button)findViewById(R.id.btnPhonic);
		 btnMeaning=(Button)findViewById(R.id.btnMeaning);
		 scrollView=(ScrollView)findViewById(R.id.scrollView);
		 webView=(WebView)findViewById(R.id.webView);
		 
		 // Both buttons stay empty until a search finds a local match.
		 btnPhonic.setText("");;
		 btnMeaning.setText("");
		 
		 MyOnClickListener btnClickListener=new MyOnClickListener();  
		 Button btnBack=(Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(btnClickListener); 
			btnSearch.setOnClickListener(btnClickListener); 
			
		 initView();	    
	}
	
	 private void initView() {
		 initWebView();
		
	}
	
	private void initWebView() {
		 //页面载入完成且未出错时调用dataLoadingView.onDataDownOK();
		 //进度未到100%时由timer超时，显示下载失败
		 webView.setWebChromeClient(new WebChromeClient() {
			  public void onProgressChanged(WebView view, int newProgress) {  
				  Log.v(LOG_TAG, "onProgressChanged");
				  // Latest progress, 0 to 100; the timer task reads it from its own thread.
				  mProgress=newProgress;
	              super.onProgressChanged(view, newProgress);  
	          }			 
		 }); 
		 
		 webView.setWebViewClient(new WebViewClient(){
			// 网页开始载入
	          @Override  
	          public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	        	  Log.d(LOG_TAG, "onPageStarted..........."); 
	              super.onPageStarted(view, url, favicon);  
	              // A redirect starts a page again; the earlier page's timer goes with it.
	              if(timer!=null)
	            	  timer.cancel();
	              timer = new Timer();   
	              TimerTask tt = new TimerTask(){   
	                  public void run(){   
	                      if(mProgress<100){   
	                    	  Log.d(LOG_TAG, "SearchActivity timeout..........."); 
                        	Message msg =new Message();
                        	msg.what=UIMsgHandler.MSG_TIME_OUT;
                        	mHandler.sendMessage(msg);                        	
	                    	timer.cancel();   
	                    	timer.purge();   
	                      }   
	                    }   
	                  };   
	                // First check after timeout ms, then repeated every 1 ms until a cancel; the
	                // task cancels itself on timeout, otherwise onPageFinished cancels it.
	                timer.schedule(tt, timeout, 1);   
	          }  
	          

	      	// 网页载入完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.v(LOG_TAG, "onPageFinished");
				// The flag keeps a load that already errored or timed out from being reported as
				// success here.
				if(!mIsReceivedError)
				  doDataDownOK();
				// Stops the pending timeout check once the page has finished.
				timer.cancel();   
              timer.purge();   
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.v(LOG_TAG, "onReceivedError");
				mIsReceivedError=true;
			    dataLoadingView.onDataDownFailed();
			}
			 
		 });  
		
	}
	
	/**
	 * Stops the abandoned page and pauses web view timers so it makes no further progress, then
	 * marks the load failed before updating the loading view.
	 */
	private void onTimeOut(){
		timer.cancel();   
        timer.purge();   
		webView.stopLoading();
		webView.pauseTimers();
		mIsReceivedError=true;
        dataLoadingView.onDataDownFailed();
	}
	
	private void doDataDownOK(){
		dataLoadingView.onDataDownOK();
        
        // Posted rather than run now, so the scroll to the top happens after the current callback
        // returns.
        new Handler().post(new Runnable() {
			@Override
			public void run() {			
				scrollView.fullScroll(View.FOCUS_UP);					
			}
		});
	}

	@Override
	protected void onDestroy(){
		if(timer!=null)
			timer.cancel();
		// A timeout paused the timers of every web view in the app.
		webView.resumeTimers();
		super.onDestroy();
	}

	@Override
	public void onStart(){
		super.onStart();
		delayShowInput();
	}
	
	//界面启动以后，延迟显示输入法
	private void delayShowInput(){
		   // Waits 1000 ms after the screen starts before focusing the search field and opening
		   // the keyboard.
		   new Handler().postDelayed(new Runnable(){  
                    @Override  
                    public void run() {  
                        etSearch.requestFocus();  
                        UtilEnvBase.showSoftInput();
                    }  
              }, 1000); 
	}
	
    private void hideSoftInput(){
    	MainFragment.hideSoftInput(etSearch);
	}
    
	class MyOnClickListener implements View.OnClickListener {  		
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnBack:
					finish();    
					break;
				case R.id.btnSearch:
					onClickSearch();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
	}

	
	
	private void onClickSearch(){
		hideSoftInput();
		btnPhonic.setText("");;
		btnMeaning.setText("");
		
		String searchString=etSearch.getText().toString();
		// Empty input or input longer than 500 characters stops here with a hint; otherwise the
		// local lookup runs first and the online load second.
		if(searchString.isEmpty()){
			MainFragment.HintToastMsg("请您输入");	
		}else if(searchString.length()>500){
			MainFragment.HintMsg("您输入的内容过长（最长500字符）， 请精简一些");
		}else{
			doSearchLocal(searchString);	
			doSearchOnLine();
		}
	}
	
	private void doSearchLocal(String searchString){
		Map<String, String> map=getSerchResult(searchString);
		// null means no row matched, so the buttons stay cleared from onClickSearch.
		if(map==null){
			MainFragment.HintToastMsg("很抱歉，在本地词库未找到结果，希望您在意见反馈里面将此问题反馈给我们");
		}else{
			String Phonics_usa=map.get("Phonics_usa");
			String ExPlanation_CH=map.get("ExPlanation_CH");
			
			btnPhonic.setText(Phonics_usa);
			btnMeaning.setText(ExPlanation_CH);
		}		
	}
	
	private void  doSearchOnLine(){
		// Stops any load in progress and clears the error flag before the loading view calls back
		// to start the new download.
		webView.stopLoading();
		webView.pauseTimers();		
		mIsReceivedError=false;
		dataLoadingView.doDownload(new DataLoadingView.MyCallback(){

			@Override
			public void doDownloadData() {
				doDownloadDataFromServer();
			}});
	}
	
	//访问服务器请求数据，超时由timer处理
	private void doDownloadDataFromServer(){
		   mProgress=0;
		   String url="http://app.example/appsearch/?kw=";
			try{	
				String time=""+new Random().nextInt();//同一个Word，尽量避免得到相同的链接id
				String searchString=etSearch.getText().toString();
				
				// The signature is the lowercase MD5 of a fixed prefix, the search text and the
				// same random value that is also sent as the time parameter.
				String s = HelperMd5Util.MD5("SIGN_SALT_PLACEHOLDER"+searchString+time);
				s = s.toLowerCase();
		        url+= URLEncoder.encode(searchString, "utf-8");
		        url+= "&s="+s;
			    url+= "&time="+time;
			}catch(Exception ex){ }
			
			// The web view timers are global and a new search or a timeout paused them; the page
			// needs them to load.
			webView.resumeTimers();
			webView.loadUrl(url);
	}
	
	
	private Map<String,String>  getSerchResult(String searchString){
		Map<String,String> map=null;
		final String dbName = "Dow1.sql";
		// 第一点 使用的表名
		final String tableName = "db_table";
		// 第二点 得到数据库管理器
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager(); 
		// 第三点 得到相应的数据库对象
		SQLiteDatabase db = mg.getDatabase(dbName);
		// No wildcards are added, so like matches the escaped text as a whole; SQLite's like
		// ignores ASCII case, so a search for Apple also finds apple.
		String sqlWhere =   " where Spelling like '"+SQLiteHelper.sqliteEscape(searchString)+"'";
		// limit 1 keeps only the first matching row.
		String sqlString = String.format("select * from %s %s limit 1 ",tableName,sqlWhere);
		Cursor c = db.rawQuery(sqlString, null);
		if(c.moveToNext()){
			map=new HashMap<String,String> ();
			// Each column is looked up by name, so the table must have all six; the two integers
			// are stored in the map as strings.
			int wordID=c.getInt(c.getColumnIndex("WordID"));
			String Spelling=c.getString(c.getColumnIndex("Spelling"));
			String Phonics_usa=c.getString(c.getColumnIndex("Phonics_usa"));
			String Phonice_eng=c.getString(c.getColumnIndex("Phonice_eng"));
			String ExPlanation_CH=c.getString(c.getColumnIndex("ExPlanation_CH"));
			int reserved=c.getInt(c.getColumnIndex("reserved"));
			
			map.put("WordID",Integer.toString(wordID));
			map.put("Spelling",Spelling);
			map.put("Phonics_usa",Phonics_usa);
			map.put("Phonice_eng",Phonice_eng);
			map.put("ExPlanation_CH",ExPlanation_CH);
			map.put("reserved", ""+reserved);
		}
		// Closed on both paths, whether or not a row was found.
		c.close();
		return map;
	}
	

  
}

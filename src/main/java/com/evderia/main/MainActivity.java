/*
 * Hosts every screen of the app as fragments declared in one layout, hiding them all at start so
 * other code can show them through a status manager. It publishes itself through a static field
 * for helpers, holds a screen wake lock between onResume and onPause, and saves app state through
 * the settings fragment on stop and destroy. The back key is routed to the fragment history. It
 * also launches the search and QR scan activities and, for a scan result, offers to open the
 * scanned text as a URI.
 */
package com.evderia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.scan.CaptureActivity;
import com.evderia.R;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.util.UtilEnvBase;
import com.evderia.widget.FragmentStatusManager;
import com.evderia.widget.SearchActivity;
import com.evderia.widget.SettingFragment;
import com.tendcloud.tenddata.TCAgent;

public class MainActivity extends FragmentActivity 
{
	/**
	 * Request codes for startActivityForResult; only the scan code is acted on in
	 * onActivityResult.
	 */
	public static final int  ActivityResult_SEARCH = 123;	
	public static final int  ActivityResult_SCANNIN_GREQUEST_CODE = 124;	
	private static final String LOG_TAG = "MainActivity";
	private	boolean		  mAotoLogin = true;
	
	/**
	 * Set in onCreate and read by getActivity; until then it is null, so callers such as AppHelper
	 * must run after creation.
	 */
	static   MainActivity   activity = null;
	/**
	 * Holds the last scanned text so the dialog's open button, which runs later, can read it.
	 */
	private  String   		mScanUrl = "";	
	private  static final String	LOCK_TAG="EvderiaLockTag";				/*唤醒锁的标签*/
	PowerManager.WakeLock mWakeLock;  /*唤醒锁*/
	
	public static MainActivity getActivity()
	{
		return activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.v(LOG_TAG,"onCreate");
		super.onCreate(savedInstanceState);
		// Published before the layout is inflated, so fragments created by setContentView can
		// already reach the activity through getActivity.
		activity = this;
		setContentView(R.layout.activity_main);
		

		//放开主线程的StrictMode限制
		if (Build.VERSION.SDK_INT > 9) 
		{
		    // permitAll lifts every thread policy check, so network and disk work on the main
		    // thread is neither flagged nor blocked.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		            .permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}

		//隐藏所有的Fragment
		FragmentManager 		fm = this.getSupportFragmentManager();
		FragmentTransaction 	ft = fm.beginTransaction();
		Fragment 				fragment;
		// Every fragment declared in the layout is hidden in a single transaction; each id must
		// resolve to a fragment in activity_main, since the result goes straight to hide.
		fragment = fm.findFragmentById(R.id.fragment_container); ft.hide(fragment);	
		
		//隐藏主页面的东西
		fragment = fm.findFragmentById(R.id.fragment_words); ft.hide(fragment);	
		fragment = fm.findFragmentById(R.id.fragment_meaning); ft.hide(fragment);	
		fragment = fm.findFragmentById(R.id.fragment_follow); ft.hide(fragment);	
		fragment = fm.findFragmentById(R.id.fragment_speak); ft.hide(fragment);	
		fragment = fm.findFragmentById(R.id.fragment_spell); ft.hide(fragment);
		
		//隐藏云服务的东西
		fragment = fm.findFragmentById(R.id.fragment_words_download_sound); ft.hide(fragment);
		fragment = fm.findFragmentById(R.id.fragment_words_dict); ft.hide(fragment);
		
		//其他的东西
		fragment = fm.findFragmentById(R.id.fragment_setting); ft.hide(fragment);  //设置界面
		fragment = fm.findFragmentById(R.id.fragment_widget_loading); ft.hide(fragment);  //加载界面
		
		//隐藏关于用户的Fragment
		fragment = fm.findFragmentById(R.id.fragment_user_center); ft.hide(fragment);
		fragment = fm.findFragmentById(R.id.fragment_user_buy); ft.hide(fragment);
		
		fragment = fm.findFragmentById(R.id.fragment_user_login); ft.hide(fragment);
		fragment = fm.findFragmentById(R.id.fragment_user_login_et); ft.hide(fragment);
		fragment = fm.findFragmentById(R.id.fragment_user_register); ft.hide(fragment);
		fragment = fm.findFragmentById(R.id.fragment_user_third_bind_email); ft.hide(fragment);
		
		//隐藏关于任务的
		fragment = fm.findFragmentById(R.id.fragment_task_user_comment); ft.hide(fragment); 
		
		//隐藏帮助的Fragment
		fragment = fm.findFragmentById(R.id.fragment_help_words); ft.hide(fragment);  
		fragment = fm.findFragmentById(R.id.fragment_help_follow); ft.hide(fragment);  
		fragment = fm.findFragmentById(R.id.fragment_help_speak); ft.hide(fragment);  
		fragment = fm.findFragmentById(R.id.fragment_help_meaning); ft.hide(fragment);  
		fragment = fm.findFragmentById(R.id.fragment_help_spell); ft.hide(fragment);  
		fragment = fm.findFragmentById(R.id.fragment_help_about_us); ft.hide(fragment);  
		fragment = fm.findFragmentById(R.id.fragment_help_word_dict); ft.hide(fragment); 
		
		//隐藏关于我们中的意见反馈,第三方
		fragment = fm.findFragmentById(R.id.fragment_about_us_feedback); ft.hide(fragment);	
		fragment = fm.findFragmentById(R.id.fragment_third_connect); ft.hide(fragment);	
		
		//隐藏全透明
		fragment = fm.findFragmentById(R.id.fragment_view_full_transparent); ft.hide(fragment);	
		
		// commit schedules the transaction rather than running it at once, so the fragments become
		// hidden shortly after onCreate returns.
		ft.commit();   //提交隐藏保存的Fragment
		
		//初始化数据库管理
		AssetsDatabaseManager.initManager(getApplication());
		
		Log.v(LOG_TAG,"Created");
	}	
	
	public void toNotFullScreen() 		//退出全屏
	{
		  WindowManager.LayoutParams params =getWindow().getAttributes();
	      // Clears only the full-screen bit with AND NOT, keeping every other window flag as it
	      // was.
	      params.flags&=(~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	      getWindow().setAttributes(params); 
	      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
	 }  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode ==KeyEvent.KEYCODE_MENU) 
		{
			// Returning true consumes the menu key, so no options menu opens from it.
			return true;
		}
		else if(keyCode ==KeyEvent.KEYCODE_BACK)
		{
			FragmentStatusManager  mStatusMgr = ContainerFragment.GetStatusMgr(); 
			// When the history is locked or empty, the app is sent to the background rather than
			// finished; moveTaskToBack(false) only acts when this activity is the root of its
			// task.
			if(mStatusMgr.isLocked() || mStatusMgr.GetSize() <=0 )  //如果被锁定或栈为空，就转到后台
			{
				this.moveTaskToBack(false);
			}
			else
			{
				mStatusMgr.GoBack();
			}
			// The back key is always consumed, so the default finish behaviour never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
		Log.i(LOG_TAG,"onStart");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		TCAgent.onResume(this);
		//申请设备电源锁
		PowerManager pm=(PowerManager)getSystemService (Context.POWER_SERVICE);
		
		// A fresh lock is created and acquired on every resume and released in onPause, keeping
		// the screen on and bright while the activity is in front; ON_AFTER_RELEASE keeps the
		// screen lit a little longer after release.
		mWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,LOCK_TAG);
		mWakeLock.acquire();
	}
	
	@SuppressLint("Wakelock")
	@Override
	protected void onPause()
	{
		super.onPause();
		
		TCAgent.onPause(this);
		
		//释放电源锁
		if(mWakeLock!=null)  
			mWakeLock.release();
		
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		// State is saved on every stop as well as on destroy, so it is kept even if the process is
		// later killed before onDestroy runs.
		SaveStatus();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.e(LOG_TAG, "onDestroy!!!");
		this.SaveStatus();
		
		UtilEnvBase.unregisterSDCardListener();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.v("onActivityResult-----------","requestCode:"+requestCode+",requestCode:"+resultCode);
		// Results for other request codes, including search, are ignored here.
		if(requestCode == ActivityResult_SCANNIN_GREQUEST_CODE)
		{
			onActivityResultScanningQRCode(requestCode, resultCode, data);
		}
	}	
	
	private void SaveStatus()
	{
		SettingFragment settingFragment = ContainerFragment.GetSettingFragment();
		// Relies on ContainerFragment returning its settings fragment; the saving itself is done
		// there.
		settingFragment.SaveStatus(); //保存app内部的状态值
	}
	
	private void onExitHint() //预留
	{
		//显示退出
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);   
        dialog.setTitle("退出提示");  
        dialog.setIcon(R.drawable.ic_launcher);  
        dialog.setMessage("您确定要退出吗？");  
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1) {  
            	// Confirming exit sets RESULT_OK, finishes, then ends the whole process with
            	// System.exit(0).
            	MainActivity.this.setResult(Activity.RESULT_OK);  
                MainActivity.this.finish();           
                System.exit(0);
            }  
        });  
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
  
			@Override  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();  
			}  
		});  
        dialog.create().show();  
	}
	
	public void showSearchActivity(String param)  //打开搜索
	{
    	Intent intent = new Intent();  	      
		intent.setClass(this, SearchActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target by clearing the
		// activities above it in the task, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清理栈中其上的Activity
		Bundle bundle = new Bundle();
		// The search text travels under the extra key param.
		bundle.putString("param", param);
		intent.putExtras(bundle);
		startActivityForResult(intent, ActivityResult_SEARCH);
	}
	
	public void showScanActivity()
	{
    	Intent intent = new Intent();          	      
		intent.setClass(this, CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清理栈中其上的Activity
		startActivityForResult(intent, ActivityResult_SCANNIN_GREQUEST_CODE);	
	}
	
	//扫描结果功能
	protected void onActivityResultScanningQRCode(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) 
		{
            try 
            {
                // data or its extras can be null; any exception here is caught below and only
                // printed, so no dialog appears.
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                mScanUrl = result;
                
              	//显示扫描结果
        		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);  
                String msg = result + "\n\n扫描到如上内容，是否打开？";
                String title = "扫描结果";
                dialog.setTitle(title);  
                dialog.setIcon(R.drawable.logo_48); 
                dialog.setMessage(msg);  
                dialog.setPositiveButton("打开", new DialogInterface.OnClickListener() {   
                    @Override  
                    public void onClick(DialogInterface arg0, int arg1) {  
                    	Intent intent = new Intent();          	      
                		// ACTION_VIEW lets the system choose an app for the URI, e.g. a browser
                		// for a web address.
                		intent.setAction("android.intent.action.VIEW");    
                		Uri content_url = Uri.parse(mScanUrl);   
                		intent.setData(content_url);  
                		// startActivity throws when no installed app handles the URI; the error is
                		// printed and the dialog closes with nothing opened.
                		try
                		{
                			startActivity(intent); 
                		}
                		catch (Exception e)  //没有能打开该内容的应用
                		{
                			e.printStackTrace();
                		}
                    }  
                });  
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
          
					@Override  
					public void onClick(DialogInterface dialog, int id) {  
						
					}  
				});  
                dialog.create().show();               
                               
            } 
            catch (Exception e) 
            {
            	if(e!=null)
            		e.printStackTrace();
            }
        }
	}
}

/*
 * Runs one HTTP GET at a time on a background thread through MainFragment.MyHttpGet and hands the
 * response text to a callback through a Handler. The callback runs on the thread whose Looper the
 * Handler was bound to when this object was built. A request made while another is running is
 * dropped, not queued, and stopGetTask clears mContinue so a response that arrives later is not
 * delivered.
 */
package com.evderia.helper;

import android.os.Handler;
import android.os.Message;

import com.evderia.main.MainFragment;

public class HelperHttp {
	
	private MyTaskCallback mCallback = null;
	String mFullUrl = "";

	private class UIMsgHandler extends Handler {
	    final static int MSG_TASK_DONE = 0x1234; 
			
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			case MSG_TASK_DONE:
				doTaskDone(msg);
				break;
			}
			} catch (Exception e) {
				if(e != null) {
					e.printStackTrace();
				}
			}
		}
		
		private void doTaskDone(Message msg)
		{
			if (mCallback != null) {
				String ret_src = (String)msg.obj;
				mCallback.onCallback(ret_src);
			}
		}
	}
	
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	Thread mThread = null;
	
	
	public interface MyTaskCallback {
	    void onCallback(String json);
	}
	
	volatile boolean mWorking = false;
	volatile boolean mContinue = false;
	
	public void postHttpGetTask(String full_url, MyTaskCallback callback) {
		
		if (mWorking == false) {
			mWorking = true;
			mContinue = true;
			mCallback = callback;
			mFullUrl = full_url;
			
			doHttpGet();
		}
	}
	
	public void stopGetTask() {
		
		mContinue = false;
		
		try {
			mThread.stop();
		} catch(Exception e) {
			if(e != null) {
				e.printStackTrace();
			}
		}
	}
	
	private void doHttpGet() {
		// An empty or null URL starts no thread and clears mWorking, so the next request is not
		// blocked.
		if (mFullUrl != null && mFullUrl.length() > 0) {
			mThread = new Thread(new Runnable(){

				@Override
				public void run() {

					mWorking = true;
					String ret_src = MainFragment.MyHttpGet(mFullUrl);
					
					if (mContinue) {
						Message message = new Message();
						message.obj = ret_src;
						message.what = UIMsgHandler.MSG_TASK_DONE;
						mUIMsgHandler.sendMessage(message);
					}
					
					// Resetting here lets the next postHttpGetTask() start; mContinue first, so that
					// a request taken once mWorking is clear keeps its own.
					mContinue = false;
					mWorking = false;
				}
				
			}, this.getClass().getName());
			
			mThread.start();
		} else {
			mWorking = false;
		}
	}

}

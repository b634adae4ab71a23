/*
 * Downloads an image into a cache file named by the MD5 of its URL and, when run by start, shows
 * it in an ImageView. A worker thread reuses an existing cache file or downloads through
 * HelperDownloadFile, polling its status. On success it posts a message to a Handler, which
 * decodes the file and sets it on the view on the Handler's thread. Both callbacks are called on
 * the worker thread after mWorking has been cleared, and startAndOnFinishCallback performs the
 * same download but leaves the view untouched.
 */
package com.evderia.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.evderia.main.MainFragment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class HelperTaskDownImgAndDisplay {
	
	private String mImageUrl = "";
	private ImageView mImageView = null;
	private String mImageFullPath = "";
	private MyTaskStopCallback mCallback = null;
	
	public interface MyTaskStopCallback {
	    void onStop(boolean success, String image_full_path);
	}
	
	public HelperTaskDownImgAndDisplay(String image_url, ImageView image_view) {
		mImageUrl = image_url;
		mImageView = image_view;
	}
	
	public HelperTaskDownImgAndDisplay(String image_url, ImageView image_view,
			MyTaskStopCallback callback) {
		mImageUrl = image_url;
		mImageView = image_view;
		mCallback = callback;
	}
	
	HelperDownloadFile download = null;
	boolean mWorking = false;
	
	private static Bitmap mBm;
	
	public static Bitmap getMBM()
	{
		return mBm;
	}
	
	/**
	 * Gives the same path that start and startAndOnFinishCallback compute, so callers can find a
	 * cached image without downloading.
	 */
	public static String getImageFullPath(String image_url) {
		String img_url_md5 = HelperMd5Util.MD5(image_url);
		return MainFragment.getProductImagesAppTempDir() + "/" + img_url_md5;
	}
	
	public void stop()
	{
		download.cancel();
	}
	
	public boolean isWorking() {
		return mWorking;
	}
	
	public void start() {
		// A null or empty URL returns before mWorking is set, so no callback is called.
		if (mImageUrl == null || mImageUrl.length() == 0)
			return;
		
		mWorking = true;
		final Thread thread = new Thread(new Runnable(){
			
			@Override
			public void run() {
				
				String img_url_md5 = HelperMd5Util.MD5(mImageUrl);
				mImageFullPath = MainFragment.getProductImagesAppTempDir() + "/" + img_url_md5;
				
				boolean bSuccess = true;
				
				boolean mFileExists = MainFragment.isFileOrDirExists(mImageFullPath);
				// A file already at the path counts as success and skips the network.
				if (!mFileExists) {
					
					bSuccess = doDownloadFile(mImageUrl, mImageFullPath);
				}
				
				mWorking = false;
				
				if (bSuccess) {
					Message message = new Message();
					message.what = UIMsgHandler.MSG_UPDATE_IMAGE;
					mUIMsgHandler.sendMessage(message);
				}
				
				if (mCallback != null)
					mCallback.onStop(bSuccess, mImageFullPath);
			}
			
		}, this.getClass().getName());
		
		thread.start();
	}
	
	/**
	 * Polls download.getStatus until it reports finished (true), error or stopped (false). On
	 * stopped, the file at file_full_path is deleted so a later start does not find it and treat
	 * it as cached. A malformed URL returns false.
	 */
	private boolean doDownloadFile(String file_full_url, String file_full_path) {
		
		boolean result = false;
		boolean running = true;
		
		try {
			download = new HelperDownloadFile( 
					new URL(file_full_url), file_full_path );
			download.setBufferSize(128);
			
			//download task in cycle
	        while( running )
	        {
	        	int status = download.getStatus();
	            if( status == 4 ) // stopped
	            {
	            	File down_file = new File(file_full_path);
	            	if (down_file.exists())
	            		down_file.delete();
	            	return result;
	            }
	            else if( status == 0 ) // downloading
	            {
	                download.getProgress();
	            }
	            else if( status == 2 ) // finished
	            {
	            	return true;
	            }
	            else if( status == 3 ) // error
	            {
	                return result;
	            }
	        }
	           
	        // Cancel download task
	        download.cancel();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private class UIMsgHandler extends Handler {
	    final static int MSG_UPDATE_IMAGE = 0x1234; 
			
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				doUpdateUI();
				break;
			}
			} catch (Exception e) {
				if(e != null) {
					e.printStackTrace();
				}
			}
		}
		
		private void doUpdateUI()
		{
			if (mImageView != null && mImageFullPath != null && mImageFullPath.length() != 0)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
		        // Decodes at half width and height, a quarter of the pixels; an 800 by 600 file
		        // becomes a 400 by 300 bitmap.
		        options.inSampleSize = 2;
		        Bitmap bm = BitmapFactory.decodeFile(mImageFullPath, options); 
				mImageView.setImageBitmap(bm);
				// The bitmap and its path are stored as view tags under MainFragment's keys, for
				// later lookup from the view itself.
				mImageView.setTag(MainFragment.sImageBitmapTag, bm);
				mImageView.setTag(MainFragment.sImagePathTag, mImageFullPath);
			}
		}
	}
	
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	
	public interface FinishCallback {
	    void onDownFinish(Object param, boolean success);
	}
	
	FinishCallback mFinishCallback = null;
	Object mFinishParam = null;
	
	/**
	 * param is handed back unchanged to onDownFinish, letting one callback tell several downloads
	 * apart.
	 */
	public void startAndOnFinishCallback(FinishCallback callback, Object param) {
		
		mFinishCallback = callback;
		mFinishParam = param;
		
		mWorking = true;
		final Thread thread = new Thread(new Runnable(){
			
			@Override
			public void run() {
				
				String img_url_md5 = HelperMd5Util.MD5(mImageUrl);
				mImageFullPath = MainFragment.getProductImagesAppTempDir() + "/" + img_url_md5;
				
				boolean mFileExists = MainFragment.isFileOrDirExists(mImageFullPath);
				boolean bSuccess = true;
				
				if (!mFileExists) {
					
					bSuccess = doDownloadFile(mImageUrl, mImageFullPath);
				}
				
				mWorking = false;
				
				if (mFinishCallback != null)
					mFinishCallback.onDownFinish(mFinishParam, bSuccess);
			}
			
		}, this.getClass().getName());
		
		thread.start();
	}
}

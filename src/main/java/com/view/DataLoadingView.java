/*
 * Shows a looping loading animation with a status line while a caller-supplied callback fetches
 * data, and turns into an error message with a reload button on failure. onFinishInflate builds
 * the child views and the animation, so doDownload may only run after inflation. The caller then
 * reports the outcome through onDataDownOK or onDataDownFailed. The stored callback is shared with
 * the reload button, which calls doDownload again with it.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderia.R;

//数据正在加载视图
public class DataLoadingView extends RelativeLayout {
	
	/**
	 * Looping frame animation taken from the image view's background; it stays null until
	 * inflation finishes.
	 */
	private AnimationDrawable mAnimatoin=null;  
    private ImageView mImageViewLoading=null; 
    private TextView textViewLoading=null;
    private Button    btnReload= null;
    /**
     * Last non-null callback given to doDownload, reused by the reload button.
     */
    private MyCallback myCallback=null;
	
	public DataLoadingView(Context context) {
		super(context);
	}
	
	public DataLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	//开始下载数据
	public void doDownload(MyCallback myCallback) {
		if (myCallback !=null) {
			this.myCallback =  myCallback;
		} else { //数据下载回调函数不存在，则不提示数据加载
			// A null callback leaves visibility, text and the previously stored callback
			// unchanged.
			return ;
		}
		this.setVisibility(View.VISIBLE);
		this.btnReload.setVisibility(View.INVISIBLE);
		this.textViewLoading.setText("正在加载数据，请稍后...");
		this.startImgLoading();
		// The callback runs synchronously after the loading UI is shown; it must later lead to
		// onDataDownOK or onDataDownFailed, or the animation keeps running.
		this.myCallback.doDownloadData();
	}
	
	//数据下载OK		
    public void onDataDownOK() {		    		
    	this.stopImgLoading();
		this.setVisibility(View.INVISIBLE);
    }

	//数据下载异常
    public void onDataDownFailed() {
    	this.stopImgLoading();
		this.setVisibility(View.VISIBLE);
    	this.textViewLoading.setText ("加载数据失败，请您检查网络设置");
    	this.btnReload.setVisibility(View.VISIBLE);
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			LayoutInflater.from(this.getContext()).inflate(R.layout.data_loading_view, this);
			
			this.textViewLoading = (TextView)this.findViewById(R.id.textViewLoading);
			this.btnReload = (Button)this.findViewById(R.id.btnReload);
			
			mImageViewLoading = (ImageView)this.findViewById(R.id.imageViewLoading);
			mImageViewLoading.setBackgroundResource(R.drawable.animation_loading);		  
			mAnimatoin = (AnimationDrawable)mImageViewLoading.getBackground();  	
	        mAnimatoin.setOneShot(false);
	        
	        this.btnReload.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					//重新下载
					doDownload(myCallback);					
				}
			});			
		} catch(Exception e) {
			if (null != e) {
				e.printStackTrace();
			}
		}
		
	}
	
    //开始播放动画
    private void startImgLoading(){
	    mImageViewLoading.setVisibility(View.VISIBLE);
	    // start alone does nothing on an AnimationDrawable that is already running, so stopping
	    // first makes a reload restart it.
	    mAnimatoin.stop();
	    mAnimatoin.start();
	    return;
    }
    
    //停止动画
    private void stopImgLoading(){
	    mImageViewLoading.setVisibility(View.INVISIBLE);
	    mAnimatoin.stop();
  
	    return;
    }

    //自定义回调函数
    public interface MyCallback {
    	//加载数据
    	public void doDownloadData();
    }

}

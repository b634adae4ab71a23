/*
 * Shows short user messages through the activity returned by MainActivity.getActivity(), either as
 * a modal dialog with one confirm button or as a brief toast. Both need MainActivity.onCreate to
 * have run so that activity is set, and both must be called on the main thread.
 */
package com.evderia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evderia.R;

public class AppHelper
{
	public static void HintMsg(String msg)
	{
		MainActivity mainActivity = MainActivity.getActivity(); 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);   
        dialog.setTitle("温馨提示");  
        dialog.setIcon(R.drawable.logo_48);  
        dialog.setMessage(msg);  
        // The empty listener still lets the button close the dialog, since AlertDialog dismisses
        // itself after a button click.
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1) {            
            }  
        });  
        dialog.create().show();  
	}
	
	public static void HintToastMsg(String msg)
	{
		MainActivity mainActivity = MainActivity.getActivity(); 
		
		Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Shows one MyDialog with a message, button text and an optional click listener. The latest dialog
 * is kept in a static field so that dismiss can close it.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.view.View;

import com.solvemex.gamesdk.MyDialog;

public class DialogUtils {
	
	/**
	 * Each showDialog call overwrites this field, so dismiss only reaches the most recent dialog.
	 */
	static MyDialog dialog;
	
	public static MyDialog showDialog(Context context,String messege,String pText,View.OnClickListener pListener){
		  dialog = new MyDialog(context, RHelper.getStyleResIDByName(context, "MyDialog"));
			//初始化dialog提示信息
		 if( messege != null && !messege.equals("")){
			 dialog.tv_mydialog_message.setText(messege);
		 }
		 
		  dialog.btn_mydialog_ok.setText(pText);
		  if( pListener != null)
			  dialog.btn_mydialog_ok.setOnClickListener(pListener);
		  //显示dialog
		  dialog.show();
		  return dialog;
	}
	
	public static void dismiss(){
		if(dialog != null)
			dialog.dismiss();
	}
}

/*
 * Shows a title-less progress dialog with a transparent window background and an optional message.
 * Back presses and touches outside cannot cancel it, so the caller has to dismiss it. Call
 * setMessage before the view is created, because the text is applied only in onCreateView, and an
 * empty or null message keeps the layout's own title text.
 */
package com.dalnotra.qob.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalnotra.qob.R;

public class LoadingDialogFragment extends DialogFragment{
	
	private String message;

	public LoadingDialogFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getDialog().setCancelable(false);
		this.getDialog().setCanceledOnTouchOutside(false);
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = inflater.inflate(R.layout.normal_progress_dialog, container);
		TextView titleView = (TextView)view.findViewById(R.id.txt_progress_title);
		if(!TextUtils.isEmpty(message)){
			titleView.setText(message);
		}
		return view;
	}
	
	public void setMessage(String msg){
		this.message = msg;
	}
	
}

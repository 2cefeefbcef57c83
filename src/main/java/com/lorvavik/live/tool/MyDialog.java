/*
 * A dialog with a title, a message and one button, all taken from whatever layout is passed to
 * setContentView. onCreate is empty, so setContentView must be called before setMyTitle,
 * setMyMessage, setOnKeyListener, setOnClickListener or show. Those methods use fields that only
 * setContentView assigns. The dialog is 750×450 when LiveActivity.mWidth equals 1920, and 500×300
 * otherwise.
 */
package com.lorvavik.live.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvavik.live.activity.LiveActivity;
import com.nornevio.activity.R;

public class MyDialog extends Dialog {

	private TextView myTitle;
	private TextView myMessage;
	private Button button;
	Context context;

	public void setMyTitle(String myTitle) {
		this.myTitle.setText(myTitle);
	}

	public void setMyMessage(String myMessage) {
		this.myMessage.setText(myMessage);
	}

	public MyDialog(Context context) {

		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void setContentView(int layoutResID) {
	
		View myView = LayoutInflater.from(context).inflate(layoutResID, null);
		ViewGroup.LayoutParams param = null;
		// This is an exact float comparison. A width of 1919.5 or 2560 gets the smaller 500×300
		// size.
		if (LiveActivity.mWidth==1920.0f) {
			param = new ViewGroup.LayoutParams(750, 450);
		} else {
			param = new ViewGroup.LayoutParams(500, 300);
		}
		super.setContentView(myView, param);
		
		myTitle = (TextView) myView.findViewById(R.id.tv_mydialog_title);
		myMessage = (TextView) myView.findViewById(R.id.tv_mydialog_message);
		button = (Button) myView.findViewById(R.id.mydialog_btn);
	}

	@Override
	public void setOnKeyListener(final DialogInterface.OnKeyListener l) {
		// The button takes focus in show, so key events reach it first. The listener is therefore
		// attached to the button too, with this dialog passed as the DialogInterface argument. A
		// null listener clears both the button listener and the dialog listener.
		button.setOnKeyListener(l == null ? null : new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return l.onKey(MyDialog.this, keyCode, event);
			}
		});
		super.setOnKeyListener(l);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		button.setOnClickListener(onClickListener);
	}

	@Override
	public void show() {
		super.show();
		// Focus is requested after super.show(), once the window exists, so that key presses go
		// straight to the button.
		button.requestFocus();
	}

}

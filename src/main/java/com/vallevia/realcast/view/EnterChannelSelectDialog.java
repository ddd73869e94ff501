/*
 * Dialog that shows a centred message, picture and two buttons whose text callers can set.
 * onCreate inflates the layout and looks up the four child views, and the setters then write into
 * those views, so the dialog must be created (for example by show()) before any setter is called.
 */
package com.vallevia.realcast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevia.realcast.R;

public class EnterChannelSelectDialog extends Dialog{

	private TextView msg;
	private ImageView dialogPic;
	private Button dialogCancel;
	private Button dialogConfig;

	public EnterChannelSelectDialog(Context context) {
		// A theme of 0 makes Dialog use the default dialog theme from the context.
		this(context,0);
	}

	public EnterChannelSelectDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background and shape show instead
		// of the default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		setContentView(R.layout.enter_channel_select_dialog);
		msg = (TextView)findViewById(R.id.enter_channel_select_dialog_msg);
		dialogPic=(ImageView)findViewById(R.id.enter_channel_select_dialog_pic);
		dialogCancel=(Button) findViewById(R.id.enter_channel_select_dialog_cancel);
		dialogConfig=(Button) findViewById(R.id.enter_channel_select_dialog_config);
	}
	/**
	 * msg is null until onCreate has run, so calling this before the dialog is created throws a
	 * NullPointerException.
	 */
	public void setDialogMsg(String msgStr){
		msg.setText(msgStr);
	}
	public void setDialogPic(int id){
		dialogPic.setImageResource(id);
	}
	/**
	 * The right-hand label goes on the confirm button, and setDialogLeft below sets the cancel
	 * button.
	 */
	public void setDialogRight(String text){
		dialogConfig.setText(text);
		
	}
	public void setDialogLeft(String text){
		dialogCancel.setText(text);
		
	}

}

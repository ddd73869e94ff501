package com.vallevia.realcast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallevia.realcast.R;

/**
 * A question with a confirm button (dialog_btn_config) and a cancel button (dialog_btn_cancel);
 * the caller finds the buttons after show().
 */
public class BindDialog extends Dialog {

	private TextView msg;

	public BindDialog(Context context) {
		super(context, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		setContentView(R.layout.bind_dialog);
		msg = (TextView) findViewById(R.id.bind_dialog_msg);
	}

	/**
	 * Uses the view bound in onCreate, so call it after show().
	 */
	public void setDialogMsg(String msgStr) {
		msg.setText(msgStr);
	}

}

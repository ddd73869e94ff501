/*
 * Base class for the app's message dialogs. The subclass passes a layout and the id of its message
 * TextView. onCreate, which Dialog runs during the first show(), installs that layout in a
 * centred, title-less window with a transparent background.
 */
package com.vallevia.realcast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A dialog with no title showing a layout with a message; the caller finds its buttons after
 * show(). BindDialog, UploadFailDialog and UploadSuccessDialog name the layout.
 */
class MessageDialog extends Dialog {

	private final int mLayout;
	private final int mMsgId;
	private TextView msg;

	MessageDialog(Context context, int layout, int msgId) {
		// Theme 0 selects the default dialog theme.
		super(context, 0);
		mLayout = layout;
		mMsgId = msgId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		setContentView(mLayout);
		msg = (TextView) findViewById(mMsgId);
	}

	/**
	 * Uses the view bound in onCreate, so call it after show().
	 */
	public void setDialogMsg(String msgStr) {
		msg.setText(msgStr);
	}
}

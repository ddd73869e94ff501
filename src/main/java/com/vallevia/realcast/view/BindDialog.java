/*
 * Confirmation dialog built on MessageDialog from the bind_dialog layout, with bind_dialog_msg as
 * the text that setDialogMsg changes.
 */
package com.vallevia.realcast.view;

import android.content.Context;

import com.vallevia.realcast.R;

/**
 * A question with a confirm button (dialog_btn_config) and a cancel button (dialog_btn_cancel);
 * the caller finds the buttons after show().
 */
public class BindDialog extends MessageDialog {

	public BindDialog(Context context) {
		super(context, R.layout.bind_dialog, R.id.bind_dialog_msg);
	}
}

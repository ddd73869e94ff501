/*
 * Failure dialog built on MessageDialog from the upload_fail_dialog layout; upload_fail_dialog_msg
 * is the text that setDialogMsg replaces.
 */
package com.vallevia.realcast.view;

import android.content.Context;

import com.vallevia.realcast.R;

/**
 * A failure message with a confirm button (upload_fail_btn_config) and a cancel button
 * (upload_fail_btn_cancel); the caller finds the buttons after show().
 */
public class UploadFailDialog extends MessageDialog {

	public UploadFailDialog(Context context) {
		super(context, R.layout.upload_fail_dialog, R.id.upload_fail_dialog_msg);
	}
}

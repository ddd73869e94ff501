/*
 * Success dialog built on MessageDialog from the upload_success_dialog layout, whose
 * upload_success_dialog_msg text setDialogMsg sets.
 */
package com.vallevia.realcast.view;

import android.content.Context;

import com.vallevia.realcast.R;

/**
 * A success message with one button (upload_success_ok); the caller finds it after show().
 */
public class UploadSuccessDialog extends MessageDialog {

	public UploadSuccessDialog(Context context) {
		super(context, R.layout.upload_success_dialog, R.id.upload_success_dialog_msg);
	}
}

/*
 * Error-dialog button listener: any button click, whatever its which value, forwards to
 * PayResultActivity.returnResult, so confirming hands the result back and closes the screen.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

/**
 * 把支付结果交回调用方
 */
final class ErrorDialogConfirmListener implements DialogInterface.OnClickListener {

	private final PayResultActivity activity;

	ErrorDialogConfirmListener(PayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.returnResult();
	}
}

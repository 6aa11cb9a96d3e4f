/*
 * Error-dialog cancel listener: backing out of the dialog forwards to
 * PayResultActivity.returnResult, so cancelling ends the screen just as confirming does.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

/**
 * 把支付结果交回调用方
 */
final class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

	private final PayResultActivity activity;

	ErrorDialogCancelListener(PayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.returnResult();
	}
}

/*
 * Done-button listener for the portrait layout; a click calls PayResultActivity.returnResult, the
 * same exit the landscape layout uses.
 */
package com.brivofen.nfc.ui;

import android.view.View;

/**
 * 把支付结果交回调用方
 */
final class PortraitFinishClickListener implements View.OnClickListener {

	private final PayResultActivity activity;

	PortraitFinishClickListener(PayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.returnResult();
	}
}

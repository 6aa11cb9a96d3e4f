/*
 * Base activity that stores itself as context before calling the initActivity hook from onCreate,
 * so subclasses can use context there, and keeps at most one alert dialog to close.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 界面基类
 */
public abstract class BaseActivity extends Activity {

	protected Context context;

	protected Dialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initActivity(savedInstanceState);
	}

	/**
	 * 初始化界面, 在 onCreate 中调用
	 */
	protected void initActivity(Bundle savedInstanceState) {
	}

	protected void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later call never acts on a dialog
		// that was already closed.
		alertDialog = null;
	}
}

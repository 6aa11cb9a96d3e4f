/*
 * Stand-in for Risetek's common library (outside code that can't be had here): hands a result
 * back to the caller and closes the page.
 */
package com.risetek.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ResultNotifier {

	public static void notifyResult(Activity activity, int code, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		activity.setResult(code, intent);
		activity.finish();
	}
}

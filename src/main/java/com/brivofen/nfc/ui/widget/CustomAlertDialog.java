/*
 * Builds its whole untitled layout in code: a centred message above a fixed-height row of
 * equal-width buttons. Each button dismisses the dialog before calling its listener with
 * BUTTON_NEGATIVE or BUTTON_POSITIVE, so listeners run after the dialog has closed. Backing out,
 * and optionally touching outside, cancels instead, which reaches a cancel listener set on the
 * dialog, not the click listeners.
 */
package com.brivofen.nfc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.risetek.common.util.CommonUtils;

/**
 * 提示对话框: 一条消息, 确定按钮, 可选的取消按钮
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * @param cancelOnTouchOutside 点击对话框外部是否取消; 返回键总是取消
	 */
	public CustomAlertDialog(Context context, String message, String confirmText,
			String cancelText, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener, boolean cancelOnTouchOutside) {
		super(context);
		// Must run before setContentView, because Android rejects window features requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(cancelOnTouchOutside);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setMinimumWidth(CommonUtils.dip2px(context, 280));

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(0xff333333);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setPadding(CommonUtils.dip2px(context, 20),
				CommonUtils.dip2px(context, 30), CommonUtils.dip2px(context, 20),
				CommonUtils.dip2px(context, 30));
		layout.addView(messageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A null cancelText leaves out the cancel button, and the confirm button then takes the
		// whole row.
		if (cancelText != null) {
			buttonLayout.addView(createButton(context, cancelText, 0xff999999,
					DialogInterface.BUTTON_NEGATIVE, cancelListener));
		}
		// Added last, so the confirm button always sits to the right of the cancel button.
		buttonLayout.addView(createButton(context, confirmText, 0xffff6307,
				DialogInterface.BUTTON_POSITIVE, confirmListener));
		layout.addView(buttonLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.dip2px(context, 50)));

		setContentView(layout);
	}

	private Button createButton(Context context, String text, int color, final int which,
			final DialogInterface.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setBackgroundColor(color);
		// Zero width with weight 1 splits the row evenly among however many buttons were added.
		button.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire a cancel listener, so a button click reaches only its own
				// listener; a null listener just closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onClick(CustomAlertDialog.this, which);
				}
			}
		});
		return button;
	}
}

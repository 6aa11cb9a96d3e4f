/*
 * Wraps a Dialog inflated from layout_material_dialog, looking up the title and message views once
 * in the constructor. The setters return this so calls can be chained before show, and show and
 * dismiss pass straight to the inner Dialog.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

/**
 * A plain card dialog with a title and a message.
 */
public class MaterialDialog {

    private Dialog mDialog;
    private TextView mTitleView;
    private TextView mMessageView;

    public MaterialDialog(Activity activity) {
        mDialog = new Dialog(activity);
        // Must come before setContentView, since Android rejects window features requested once
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.layout_material_dialog);
        // The views are looked up only once, so the setters below assume the layout holds title
        // and message views with these ids.
        mTitleView = (TextView) mDialog.findViewById(R.id.title);
        mMessageView = (TextView) mDialog.findViewById(R.id.message);
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageView.setText(message);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

/*
 * Stand-in for the billing SDK (a billing service that is not rebuilt here): keeps the listener
 * where SdkActivity reports, and answers unpaid. Only a test's own call to setAnswerPaid may
 * make it answer paid.
 */
package com.dorrevik;

import android.app.Activity;
import android.util.Log;

import com.dorrevik.data.to.PayTo;

public class Dorrevik {

    private static final Dorrevik INSTANCE = new Dorrevik();

    private boolean answerPaid = false;

    public static Dorrevik getInstance() {
        return INSTANCE;
    }

    public void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void pay(Activity activity, PayTo payTo, OnPayResultListener listener) {
        ConstantsListener.resultListener = listener;
        Log.i("Dorrevik", "pay " + (answerPaid ? "paid" : "not paid"));
        if (answerPaid) {
            listener.paySuccess(payTo);
        } else {
            listener.payFailed(payTo, "未支付");
        }
    }
}

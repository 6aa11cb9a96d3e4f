/*
 * Callbacks that report how a payment ended, each carrying its PayTo; failure also carries a
 * reason.
 */
package com.dorrevik;

import android.app.Activity;

import com.dorrevik.data.to.PayTo;

/**
 * 支付结果监听.
 */
public interface OnPayResultListener {

    public void paySuccess(PayTo payTo);

    public void payFailed(PayTo payTo, String reason);

    public void onPaySms(Activity activity, PayTo payTo, String para, int para2);
}

package com.dorrevik;

/**
 * 支付结果监听的存放处.
 */
public class ConstantsListener {

    /**
     * 当前支付的结果监听.
     */
    public static OnPayResultListener resultListener;
}

/*
 * Stand-in for the payment SDK's screen "选择支付方式" (a billing service that is not rebuilt here).
 */
package com.dorrevik.fragment;

public class MethodFragment extends BaseFragment {

    @Override
    protected String getLine() {
        return "选择支付方式";
    }
}

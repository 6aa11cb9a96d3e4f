/*
 * Stand-in for the payment SDK's screen "选择支付渠道" (a billing service that is not rebuilt here).
 */
package com.dorrevik.fragment;

public class ChannelFragment extends BaseFragment {

    @Override
    protected String getLine() {
        return "选择支付渠道";
    }
}

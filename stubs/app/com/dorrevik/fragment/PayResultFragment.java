/*
 * Stand-in for the payment SDK's result screen (a billing service that is not rebuilt here).
 * Shows the outcome that the PAY_RESULT_FLAG argument gives: 0 paid, 1 not paid, 2 still to be confirmed.
 */
package com.dorrevik.fragment;

public class PayResultFragment extends BaseFragment {

    private static final String[] RESULTS = { "支付成功", "支付失败", "支付结果确认中" };

    @Override
    protected String getLine() {
        return RESULTS[getArguments().getInt("PAY_RESULT_FLAG")];
    }
}

/*
 * Stand-in for the payment SDK's screen "选择游戏及金额" (a billing service that is not rebuilt here).
 */
package com.dorrevik.fragment;

public class DetailFragment extends BaseFragment {

    @Override
    protected String getLine() {
        return "选择游戏及金额";
    }
}

/*
 * Hosts one payment flow screen and picks which fragment to show from an integer position in the
 * launching intent's extras, or forces the quick-pay result path when the activity is opened
 * through a URI that has a scheme. Each show method sets the shared bundle as the fragment's
 * arguments and passes it to showFragment, which swaps out any fragment with the same tag and
 * records the new one as currentFragment. Back presses and activity results are forwarded to that
 * field. The quick-pay path loads a cached PayTo from preferences, checks the callback URI against
 * it and reports success or failure to the global result listener before showing the result
 * fragment.
 */
package com.dorrevik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.dorrevik.ConstantsListener;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.ChannelFragment;
import com.dorrevik.fragment.MethodFragment;
import com.dorrevik.fragment.DetailFragment;
import com.dorrevik.fragment.PayResultFragment;
import com.dorrevik.data.to.PayTo;
import com.dorrevik.util.R;
import com.dorrevik.util.PrefsStore;

public class SdkActivity extends FragmentActivity {

    /**
     * 选择支付渠道.
     */
    public static final int POSITION_1 = 1;

    /**
     * 支付结果展示.
     */
    public static final int POSITION_2 = 2;

    /**
     * 选择支付方式.
     */
    public static final int POSITION_3 = 3;

    /**
     * 选择游戏及金额.
     */
    public static final int POSITION_4 = 4;

    /**
     * 快速支付.
     */
    public static final int POSITION_5 = 5;

    /**
     * 直接显示支付失败.
     */
    public static final int POSITION_6 = 6;

    /**
     * 显示支付结果(标志2).
     */
    public static final int POSITION_7 = 7;

    /**
     * 需要显示的界面.
     */
    public static final String EXTRA_POSITION = "KEY_POSITION";

    /**
     * 是否允许用户取消.
     */
    public static final String EXTRA_CANCELABLE = "KEY_CANCELABLE";

    /**
     * 支付信息.
     */
    public static final String EXTRA_PAY_TO = "PAY_TO";

    /**
     * 支付方式.
     */
    public static final String EXTRA_PAY_CHANNEL = "PAY_CHANNEL";

    /**
     * Set once in onCreate; a value outside 1 to 7, including 0 when the extra is absent, falls to
     * the default branch and no fragment is shown.
     */
    private int position;
    private PayTo payTo;
    /**
     * When false, back presses are ignored completely, so neither the current fragment nor the
     * activity sees them.
     */
    private boolean cancelable = true;

    /**
     * The last fragment handed to showFragment; it stays null until onCreate shows one.
     */
    private BaseFragment currentFragment;

    /**
     * 获得当前Fragment编号.
     * 
     * @return 当前fragment编号.
     */
    public final int getPosition() {
        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dcn_sdk_main);
        setFinishOnTouchOutside(false);

        Bundle bundle = getIntent().getExtras();
        // A URI launch throws away the original extras and builds a non-cancelable quick-pay
        // bundle, so payTo read below is null here and is later replaced from preferences in
        // showQuickPayFragment.
        if (getIntent().getScheme() != null) {
            bundle = new Bundle();
            bundle.putInt(EXTRA_POSITION, POSITION_5);
            bundle.putBoolean(EXTRA_CANCELABLE, false);
        }

        position = bundle.getInt(EXTRA_POSITION);
        payTo = (PayTo) bundle.getSerializable(EXTRA_PAY_TO);
        // Defaults to true when the extra is missing, so screens are cancelable unless the caller
        // says otherwise.
        cancelable = bundle.getBoolean(EXTRA_CANCELABLE, true);

        switch (position) {
        case POSITION_1:
            showChannelFragment(bundle);
            break;

        case POSITION_2:
        	// Positions map to result flags: 2 gives 0, 6 gives 1 and 7 gives 2, all stored under
        	// PAY_RESULT_FLAG.
        	showPayResultFragment(bundle, 0);
            break;

        case POSITION_3:
            showMethodFragment(bundle);
            break;

        case POSITION_4:
            showDetailFragment(bundle);
            break;

        case POSITION_5:
            showQuickPayFragment(bundle);
            break;
        case POSITION_6:
            showPayResultFragment(bundle, 1);
            break;
        case POSITION_7:
            showPayResultFragment(bundle, 2);
            break;

        default:
            break;
        }
    }

    /**
     * 显示第1屏【Fragment】.
     * 
     * @param bundle
     *            参数
     */
    private void showChannelFragment(Bundle bundle) {
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, ChannelFragment.class.getName());
    }

    /**
     * 显示第2屏【Fragment】.
     * 
     * @param bundle
     *            参数
     * @param payResult
     *            支付结果标志
     */
    private void showPayResultFragment(Bundle bundle, int payResult) {
        PayResultFragment fragment = new PayResultFragment();
        // The flag is written into the caller's bundle, which is the same object set as arguments,
        // so the fragment reads it.
        bundle.putInt("PAY_RESULT_FLAG", payResult);
        fragment.setArguments(bundle);
        showFragment(fragment, PayResultFragment.class.getName());
    }

    /**
     * 显示第3屏【Fragment】.
     * 
     * @param bundle
     *            参数
     */
    private void showMethodFragment(Bundle bundle) {
        MethodFragment fragment = new MethodFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, MethodFragment.class.getName());
    }

    /**
     * 显示第4屏【Fragment】.
     * 
     * @param bundle
     *            参数
     */
    private void showDetailFragment(Bundle bundle) {
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, DetailFragment.class.getName());
    }

    /**
     * 显示第5屏【Fragment】.
     * 
     * @param bundle
     *            参数
     */
    private void showQuickPayFragment(Bundle bundle) {
    	// Replaces the payTo field with the cached object; it is null if nothing was cached under
    	// this key.
    	payTo =  (PayTo) PrefsStore.getObject(this, "KEY_PAY_PAYTO_QUICK_CACHE");
    	
    	bundle.putSerializable(EXTRA_PAY_TO, payTo);
        // 判断来源和状态: 只有Alipay和success是正确的。
        Uri uri = getIntent().getData();
        boolean fromAlipay = false;
        boolean correctUrl = false;
        boolean correctSeqId = false;
        boolean success = false;

        if (uri != null) {
            String host = uri.getHost();
            
            String path = uri.getPath();
            String seqId  = uri.getQueryParameter("seqId");
            
            // The URI must pass three checks: host alipay, path /sign, and a seqId query parameter
            // equal to the cached PayTo's seqId; a missing part leaves its flag false.
            if (host != null && host.equals("alipay")) {
                fromAlipay = true;
            }
        	if (path != null && path.equals("/sign")) {
        		correctUrl = true;
        	}
        	if (seqId != null && payTo != null && seqId.equals(payTo.getSeqId())) {
        		correctSeqId = true;
        	}
        }
        	
        // For example, host alipay, path /sign, a matching seqId and trade_status TRADE_SUCCESS
        // give success; a wrong seqId or any other status falls through to failure.
        if (fromAlipay && correctUrl && payTo != null && correctSeqId) {
            String query = uri.getQueryParameter("trade_status");
            if (query != null && query.equals("TRADE_SUCCESS")) {
                success = true;
                if (ConstantsListener.resultListener != null) {
                    ConstantsListener.resultListener.paySuccess(payTo);
                }
                Log.i("alipay------->", query);
                
                // On success two preference values are stored: the sign flag becomes true and
                // pre_pay_channel is set to 6.
                PrefsStore.putBoolean(SdkActivity.this, "KEY_PAY_IS_ALIPAY_SIGN", true);
         		PrefsStore.putInt(SdkActivity.this, "pre_pay_channel", 6);
         		
                bundle.putInt("PAY_RESULT_FLAG", 0);
            }
        }
        // Every path that does not reach TRADE_SUCCESS, including a null URI, calls
        // notifyPayFailed, so each quick-pay entry sends the listener exactly one callback.
        if (!success) {
        	notifyPayFailed(payTo, bundle);
        }
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, PayResultFragment.class.getName());
    }
    /**
     * Tells the listener about the failure with a null second argument and sets result flag 1 in
     * the bundle that becomes the fragment's arguments.
     */
    private static void notifyPayFailed(PayTo payTo, Bundle bundle) {
    	if (ConstantsListener.resultListener != null) {
            ConstantsListener.resultListener.payFailed(payTo, null);
        }
    	 bundle.putInt("PAY_RESULT_FLAG", 1);
	}
    
    /**
     * The old fragment with the same tag is removed in the same transaction, so only one instance
     * per tag exists; fragments with other tags are left in the container.
     */
    private void showFragment(BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            transaction.remove(f);
        }
        transaction.add(R.id.dcn_content, fragment, tag);
        // Allowing state loss lets the commit run even after the activity state was saved, but the
        // change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * 捕获后退键事件，允许取消时先交给当前Fragment处理.
     * {@link com.dorrevik.activity.SdkActivity#showChannelFragment(Bundle)}
     * {@link com.dorrevik.activity.SdkActivity#showMethodFragment(Bundle)}
     * {@link com.dorrevik.activity.SdkActivity#showDetailFragment(Bundle)}
     * {@link com.dorrevik.activity.SdkActivity#showPayResultFragment(Bundle, int)}
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            if (currentFragment == null) {
                super.onBackPressed();

            } else {
                // The fragment returns true when it handled the press; false lets the activity's
                // default back handling run.
                if (!currentFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the current fragment gets the result; earlier fragments still in the container do
        // not.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Robolectric tests for SdkActivity that install a recording pay-result listener before each test.
 * They check which fragment and title each start position shows, and that a payment link returned
 * through the Alipay route counts as success only when every field matches the cached payment,
 * with a failure and reset flags otherwise. They also check when the back key may close the
 * activity.
 */
package com.dorrevik.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.ConstantsListener;
import com.dorrevik.OnPayResultListener;
import com.dorrevik.data.to.PayTo;
import com.dorrevik.fragment.*;
import com.dorrevik.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends "kind:seqId;", so one string shows both which callbacks fired and how
     * many times.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void listen() {
        // Replaced before every test, since the activity reports through this static field and a
        // listener left by another test would write elsewhere.
        ConstantsListener.resultListener = new OnPayResultListener() {
            public void paySuccess(PayTo payTo) {
                calls.append("success:").append(payTo.getSeqId()).append(';');
            }

            public void payFailed(PayTo payTo, String reason) {
                calls.append("failed:").append(payTo == null ? null : payTo.getSeqId()).append(';');
            }

            public void onPaySms(Activity activity, PayTo payTo, String para, int para2) {
            }
        };
    }

    private SdkActivity open(Intent intent) {
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // Idling runs work the activity posts during start-up, such as fragment changes and
        // callbacks, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each screen fragment is expected under a tag equal to its class name.
     */
    private static void assertScreen(SdkActivity activity, Class<?> screen, String text) {
        assertTrue(screen.isInstance(
                activity.getSupportFragmentManager().findFragmentByTag(screen.getName())));
        assertTrue(text, shows(activity.getWindow().getDecorView(), text));
    }

    private void cachePayTo(String seqId) {
        // Clearing the whole DCN file also resets the sign flag and the channel the tests read, so
        // every case starts from nothing.
        app.getSharedPreferences("DCN", Context.MODE_PRIVATE).edit().clear().commit();
        if (seqId != null) {
            PayTo payTo = new PayTo();
            payTo.setSeqId(seqId);
            PrefsStore.putObject(app, "KEY_PAY_PAYTO_QUICK_CACHE", payTo);
        }
    }

    @Test
    public void eachPositionShowsItsScreen() {
        // Positions 5 and 6 both open the failure screen, and 7 opens the pending-confirmation
        // screen.
        Object[][] cases = {
                { 1, ChannelFragment.class, "选择支付渠道" },
                { 2, PayResultFragment.class, "支付成功" },
                { 3, MethodFragment.class, "选择支付方式" },
                { 4, DetailFragment.class, "选择游戏及金额" },
                { 5, PayResultFragment.class, "支付失败" },
                { 6, PayResultFragment.class, "支付失败" },
                { 7, PayResultFragment.class, "支付结果确认中" } };
        for (Object[] c : cases) {
            SdkActivity activity = open(new Intent(app, SdkActivity.class)
                    .putExtra(SdkActivity.EXTRA_POSITION, (Integer) c[0]));
            assertEquals(c[0], activity.getPosition());
            assertScreen(activity, (Class<?>) c[1], (String) c[2]);
        }
    }

    @Test
    public void alipayReturnForTheCachedPaymentSucceeds() {
        cachePayTo("42");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dorrevikpay://alipay/sign?seqId=42&trade_status=TRADE_SUCCESS"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms the manifest routes a browsable VIEW intent with this link to SdkActivity.
        assertEquals(SdkActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        SdkActivity activity = open(intent);

        // Exactly one success callback, with the cached seqId, then the sign flag, channel 6, and
        // the result screen at POSITION_5.
        assertEquals("success:42;", calls.toString());
        assertTrue(PrefsStore.getBooleanOrFalse(app, "KEY_PAY_IS_ALIPAY_SIGN"));
        assertEquals(6, PrefsStore.getInt(app, "pre_pay_channel"));
        assertEquals(SdkActivity.POSITION_5, activity.getPosition());
        assertScreen(activity, PayResultFragment.class, "支付成功");
    }

    @Test
    public void otherAlipayReturnsFail() {
        // Each link breaks one condition: the host is not alipay, the path is not sign, the seqId
        // differs or is missing, or the status is wrong or missing; the last case has no cached
        // payment.
        String[][] cases = {
                { "42", "dorrevikpay://other/sign?seqId=42&trade_status=TRADE_SUCCESS" },
                { "42", "dorrevikpay://alipay/pay?seqId=42&trade_status=TRADE_SUCCESS" },
                { "42", "dorrevikpay://alipay/sign?seqId=43&trade_status=TRADE_SUCCESS" },
                { "42", "dorrevikpay://alipay/sign?trade_status=TRADE_SUCCESS" },
                { "42", "dorrevikpay://alipay/sign?seqId=42&trade_status=WAIT_BUYER_PAY" },
                { "42", "dorrevikpay://alipay/sign?seqId=42" },
                { null, "dorrevikpay://alipay/sign?seqId=42&trade_status=TRADE_SUCCESS" } };
        for (String[] c : cases) {
            cachePayTo(c[0]);
            calls.setLength(0);
            // An explicit component is given, so these links reach SdkActivity without intent
            // resolution.
            SdkActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(c[1]),
                    app, SdkActivity.class));

            // The failure carries the cached payment, so with nothing cached the record reads
            // "failed:null;".
            assertEquals(c[1], "failed:" + c[0] + ";", calls.toString());
            assertFalse(c[1], PrefsStore.getBooleanOrFalse(app, "KEY_PAY_IS_ALIPAY_SIGN"));
            // After any failed return the channel reads as -1 and the sign flag as false.
            assertEquals(c[1], -1, PrefsStore.getInt(app, "pre_pay_channel"));
            assertScreen(activity, PayResultFragment.class, "支付失败");
        }
    }

    @Test
    public void backClosesOnlyWhenCancelable() {
        // EXTRA_CANCELABLE false keeps the activity open on back.
        SdkActivity fixed = open(new Intent(app, SdkActivity.class)
                .putExtra(SdkActivity.EXTRA_POSITION, SdkActivity.POSITION_1)
                .putExtra(SdkActivity.EXTRA_CANCELABLE, false));
        fixed.onBackPressed();
        assertFalse(fixed.isFinishing());

        cachePayTo("42");
        SdkActivity alipay = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("dorrevikpay://alipay/sign?seqId=42&trade_status=TRADE_SUCCESS"),
                app, SdkActivity.class));
        // An Alipay return ignores back as well, though no cancelable extra is given.
        alipay.onBackPressed();
        assertFalse(alipay.isFinishing());

        SdkActivity open = open(new Intent(app, SdkActivity.class)
                .putExtra(SdkActivity.EXTRA_POSITION, SdkActivity.POSITION_1));
        open.onBackPressed();
        // With no extra, back finishes the activity, so cancelable defaults to true.
        assertTrue(open.isFinishing());
    }
}

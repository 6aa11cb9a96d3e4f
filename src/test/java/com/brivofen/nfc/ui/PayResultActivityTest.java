/*
 * Robolectric tests for the payment result screen. Each test opens PayResultActivity with a fixed
 * PayResult, a params JSON string and a card number, then finds text views by exact text. They
 * check the amount and time formats, that rotation keeps the same activity and drops one label in
 * landscape, and that the done button, an unrepeated back key, or either way out of the bad-params
 * error dialog all return the same result and finish.
 */
package com.brivofen.nfc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivofen.nfc.model.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    /**
     * setup drives create, start and resume, so the layout exists when the helper returns; 12345
     * is the amount that should show as "￥123.45".
     */
    private static ActivityController<PayResultActivity> open(String payParams) {
        PayResult payResult = new PayResult();
        payResult.merchantCode = "M1";
        payResult.transType = "T1";
        payResult.instructCode = "I1";
        payResult.outOrderId = "O-1";
        payResult.totalAmount = 12345L;
        payResult.transTime = "20240102030405";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class)
                .putExtra("PAYRESULT_KEY", payResult)
                .putExtra("PAYPARAM_KEY", payParams)
                .putExtra("cardNo", "6200");
        return Robolectric.buildActivity(PayResultActivity.class, intent).setup();
    }

    private static ActivityController<PayResultActivity> open() {
        // The outOrderId here matches the PayResult's, so the screen shows the same order id from
        // both sources.
        return open("{\"merchantName\":\"Shop\",\"goodsName\":\"Goods\",\"outOrderId\":\"O-1\"}");
    }

    /**
     * Depth-first, returning the first TextView whose whole text equals the given text, or null
     * when none does.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertShown(Activity activity, String... texts) {
        for (String text : texts) {
            assertNotNull(text, find(activity.getWindow().getDecorView(), text));
        }
    }

    /**
     * Result code 25 and the extras are what every exit must give: success, code 25, isPay true,
     * and a data JSON echoing each PayResult field plus the cardNo extra.
     */
    private static void assertResultHandedBack(Activity activity) throws Exception {
        assertEquals(25, shadowOf(activity).getResultCode());
        Bundle extras = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("success", extras.getString("result"));
        assertEquals(25, extras.getInt("code"));
        assertTrue(extras.getBoolean("isPay"));
        JSONObject data = new JSONObject(extras.getString("data"));
        assertEquals("M1", data.getString("merchantCode"));
        assertEquals("T1", data.getString("transType"));
        assertEquals("I1", data.getString("instructCode"));
        assertEquals("O-1", data.getString("outOrderId"));
        assertEquals(12345L, data.getLong("totalAmount"));
        assertEquals("20240102030405", data.getString("transTime"));
        assertEquals("6200", data.getString("cardNo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsThePaymentAndKeepsItOnRotation() {
        ActivityController<PayResultActivity> controller = open();
        PayResultActivity activity = controller.get();
        assertShown(activity, "付款金额", "￥123.45", "Shop", "Goods", "O-1", "2024-01-02 03:04:05");

        // The qualifier change has to come before configurationChange so that the new
        // configuration reads landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(
                new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));

        // assertSame proves the activity is not recreated on rotation, so it must swap layouts
        // itself while keeping its data.
        assertSame(activity, controller.get());
        assertNull(find(activity.getWindow().getDecorView(), "付款金额"));
        assertShown(activity, "￥123.45", "Shop", "Goods", "O-1", "2024-01-02 03:04:05");
    }

    @Test
    public void doneHandsBackTheResultInBothOrientations() throws Exception {
        // Qualifiers are set before open, so each pass creates a new activity already in that
        // orientation.
        for (String orientation : new String[] { "+port", "+land" }) {
            RuntimeEnvironment.setQualifiers(orientation);
            PayResultActivity activity = open().get();
            assertShown(activity, "￥123.45", "Shop");
            // The "付款金额" label exists only in the portrait layout.
            assertEquals(orientation.equals("+port"),
                    find(activity.getWindow().getDecorView(), "付款金额") != null);
            find(activity.getWindow().getDecorView(), "完成").performClick();
            assertResultHandedBack(activity);
        }
    }

    @Test
    public void backKeyHandsBackTheResultOnce() throws Exception {
        PayResultActivity activity = open().get();
        // This event has repeat count 1 and must be ignored; only the later event, with repeat 0,
        // may hand back the result.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResultHandedBack(activity);
    }

    @Test
    public void unreadableParamsShowAnErrorDialogThatHandsBackTheResult() throws Exception {
        for (boolean confirm : new boolean[] { true, false }) {
            PayResultActivity activity = open("not json").get();
            // Amount and time come from the PayResult, so they still show when the params text
            // cannot be parsed.
            assertShown(activity, "￥123.45", "2024-01-02 03:04:05");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(find(dialog.getWindow().getDecorView(), "数据格式不正确"));
            assertFalse(activity.isFinishing());
            if (confirm) {
                find(dialog.getWindow().getDecorView(), "确定").performClick();
            } else {
                // Back cancels the dialog; the cancel listener runs through a posted message, so
                // the looper is idled before checking.
                dialog.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(dialog.isShowing());
            assertResultHandedBack(activity);
        }
    }
}

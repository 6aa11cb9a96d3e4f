/*
 * Stand-in for the native game engine (not rebuilt here): receives InAppActivity's native calls.
 */
package com.velsavio.engine;

import com.velsavio.nativeJNI.InAppActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppActivity.class)
public class ShadowInAppActivity extends ShadowCocojava {

    @Implementation
    protected static void handlePay(String productId) {
        EngineCalls.record("handlePay", productId);
    }

    @Implementation
    protected static void showScores(String datascore) {
        EngineCalls.record("showScores", datascore);
    }
}

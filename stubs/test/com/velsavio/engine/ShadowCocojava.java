/*
 * Stand-in for the native game engine (not rebuilt here): receives cocojava's native calls.
 */
package com.velsavio.engine;

import com.velsavio.nativeJNI.cocojava;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(cocojava.class)
public class ShadowCocojava extends ShadowActivity {

    @Implementation
    protected static void handleDuihuan(String num) {
        EngineCalls.record("handleDuihuan", num);
    }

    @Implementation
    protected static void handleServiceDiamond(String info) {
        EngineCalls.record("handleServiceDiamond", info);
    }

    @Implementation
    protected static void handleGetCloudInfo(String info) {
        EngineCalls.record("handleGetCloudInfo", info);
    }

    @Implementation
    protected static void setHMD(String state) {
        EngineCalls.record("setHMD", state);
    }

    @Implementation
    protected void inAppResponce(int result, String productId) {
        EngineCalls.record("inAppResponce", result + "," + productId);
    }
}

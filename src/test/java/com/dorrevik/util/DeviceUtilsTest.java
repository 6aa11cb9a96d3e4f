/*
 * Robolectric tests for three utilities: network state counts as connected when any network is
 * connected, a package counts as installed only when it is known, and screen size reports the
 * smaller side as width in either orientation.
 */
package com.dorrevik.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void networkConnectedWhenAnyNetworkIs() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Both networks are set to disconnected, so no network is connected.
        assertFalse(NetworkUtil.isNetworkConnected(app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One connected network is enough.
        assertTrue(NetworkUtil.isNetworkConnected(app));
        shadowOf(cm).setDefaultNetworkActive(false); // no network list at all
        assertFalse(NetworkUtil.isNetworkConnected(app));
    }

    @Test
    public void packageInstalledOnlyWhenKnown() {
        // The app's own package is always known to the package manager.
        assertTrue(PackageUtil.isPackageInstalled(app, app.getPackageName()));
        assertFalse(PackageUtil.isPackageInstalled(app, "com.example.absent"));
        assertFalse(PackageUtil.isPackageInstalled(app, ""));
    }

    @Test
    public void screenWidthIsTheSmallerSideInBothOrientations() {
        RuntimeEnvironment.setQualifiers("w240dp-h400dp-port-mdpi");
        // Resetting the static fields to -1 makes the next get recompute instead of reusing a
        // value cached by an earlier read.
        ScreenUtil.screenWidth = ScreenUtil.screenHeight = -1;
        // mdpi makes one dp one pixel, so the qualifier sizes show as pixel counts.
        assertEquals(240, ScreenUtil.getScreenWidth(app));
        assertEquals(400, ScreenUtil.getScreenHeight(app));
        assertEquals(50, ScreenUtil.scaleWidth(app, 100)); // 100 * 240 / 480

        RuntimeEnvironment.setQualifiers("+land");
        // Landscape swaps the display's width and height, yet getScreenWidth below still returns
        // the smaller side.
        assertEquals(400, app.getResources().getDisplayMetrics().widthPixels);
        ScreenUtil.screenWidth = ScreenUtil.screenHeight = -1;
        assertEquals(240, ScreenUtil.getScreenWidth(app));
        assertEquals(400, ScreenUtil.getScreenHeight(app));
    }
}

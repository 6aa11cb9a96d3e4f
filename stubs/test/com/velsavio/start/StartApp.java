/*
 * The start: the game server stand-in on 127.0.0.1:80, then the launcher activity of the
 * manifest created and resumed under Robolectric, with the app's log on the console.
 * Run it with the README's start command.
 */
package com.velsavio.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velsavio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = new GameServer().start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
                    launch.getComponent().getClassName());
            System.out.println("Starting " + launcher.getName());
            Robolectric.buildActivity(launcher, launch).setup();
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            System.out.println("Started " + launcher.getName());
        } finally {
            server.stop();
        }
    }
}

/*
 * Drives an InAppActivity through the VelsavioAndroidActivity API using Robolectric's
 * ActivityController. Lifecycle steps and callbacks must reach each registered ActivityListener in
 * order until it is removed. Key and generic motion events must reach InputListeners, except
 * volume keys, which are left unconsumed. queueEvent must run work either on the main looper or on
 * a GL thread. The listeners are dynamic proxies that only log the names of the methods they
 * receive.
 */
package com.velsavio.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velsavio.nativeJNI.InAppActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VelsavioAndroidActivityTest {

    /**
     * Builds the activity without creating it, so a test can add listeners before onCreate runs.
     * It is started with the package's launch intent.
     */
    private static ActivityController<InAppActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(InAppActivity.class, i);
    }

    // Records the names of the listener methods called; hashCode/equals/toString stay those of one object.
    private static <T> T recorder(Class<T> type, List<String> log) {
        Object self = new Object();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> m.getDeclaringClass() == Object.class ? m.invoke(self, a) : log.add(m.getName())));
    }

    @Test
    public void lifecycleReachesEachListenerUntilRemoved() {
        List<String> log1 = new ArrayList<>(), log2 = new ArrayList<>();
        ActivityListener l1 = recorder(ActivityListener.class, log1), l2 = recorder(ActivityListener.class, log2);
        ActivityController<InAppActivity> c = launch();
        VelsavioAndroidActivity a = c.get();
        assertTrue(a.addListener(l1));
        assertTrue(a.addListener(l2));
        // Adding the same listener a second time returns false, and the logs below show each call
        // only once per listener.
        assertFalse(a.addListener(l1));

        c.create();
        // onCreate never shows up in the logs, and the activity reports active only between start
        // and stop.
        assertFalse(a.getIsActive());
        c.start();
        assertTrue(a.getIsActive());
        // This chain produces the onResume through onStop entries of the expected log. visible()
        // adds no entry of its own.
        c.resume().visible().windowFocusChanged(true).newIntent(new Intent()).pause().saveInstanceState(new Bundle()).stop();
        assertFalse(a.getIsActive());
        // These are called directly, with no result Intent, because the controller does not drive
        // them.
        a.onActivityResult(1, 2, null);
        a.onLowMemory();
        // restart() runs onRestart followed by onStart, which is why onStart appears twice in the
        // expected list.
        c.restart();
        List<String> seen = List.of("onStart", "onResume", "onWindowFocusChanged", "onNewIntent", "onPause",
                "onSaveInstanceState", "onStop", "onActivityResult", "onLowMemory", "onRestart", "onStart");
        assertEquals(seen, log1);
        assertEquals(seen, log2);

        log1.clear();
        log2.clear();
        // Once l2 is removed, only l1 hears onDestroy and l2's log stays empty.
        assertTrue(a.removeListener(l2));
        c.destroy();
        assertEquals(List.of("onDestroy"), log1);
        assertEquals(List.of(), log2);
    }

    @Test
    public void keysOtherThanVolumeAndMotionReachInputListeners() {
        List<String> log = new ArrayList<>();
        VelsavioAndroidActivity a = launch().setup().get();
        a.addListener(recorder(InputListener.class, log));
        // A letter key is consumed on both down and up and is forwarded as onKeyDown and onKeyUp.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // Volume keys return false and are not forwarded, so they add nothing to the log.
        assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // A hover move is a generic motion event. It is consumed and forwarded once.
        assertTrue(a.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        assertEquals(List.of("onKeyDown", "onKeyUp", "onGenericMotionEvent"), log);
    }

    @Test
    public void queueEventRunsOnUiOrGlThread() throws Exception {
        VelsavioAndroidActivity a = launch().setup().get();
        Thread[] ran = new Thread[2];
        // queueEvent is called from a background thread. The UiThread work is posted rather than
        // run in place, so ran[0] stays null until the main looper is idled.
        Thread caller = new Thread(() -> a.queueEvent(ThreadingContext.UiThread, () -> ran[0] = Thread.currentThread()));
        caller.start();
        caller.join();
        assertNull(ran[0]);
        // Robolectric's main looper runs posted work only when it is idled, as here.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran[0]);

        CountDownLatch done = new CountDownLatch(1);
        // GL work runs on another thread, so the test waits on a latch rather than idling a
        // looper. It fails after 10 seconds if the work never runs.
        a.queueEvent(ThreadingContext.GlThread, () -> {
            ran[1] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The thread name is passed as the failure message, so a wrong thread shows up in the
        // report.
        assertTrue(ran[1].getName(), ran[1].getName().contains("GLThread"));
    }
}

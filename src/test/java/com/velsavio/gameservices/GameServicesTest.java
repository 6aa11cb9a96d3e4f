/*
 * Checks that each static GameServices call reaches the listener given to setup. The two queries
 * run on the calling thread and return the listener's answer, while every action is posted to the
 * main looper. A proxy listener logs each call with its arguments and whether it ran on the main
 * thread. With a null listener, the queries answer 0 and an empty string and the actions do
 * nothing.
 */
package com.velsavio.gameservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * A created Activity is enough for setup, and both tests pass the same one.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    @Test
    public void everyCallReachesTheListenerActionsOnTheUiThread() throws Exception {
        List<String> log = new ArrayList<>();
        // Logs "method args onUiThread" and answers the two queries with 1 and "Ann".
        GameServices.setup(activity, (GameServices.GameServicesListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {GameServices.GameServicesListener.class}, (p, m, a) -> {
                    // substring(13) drops the first 13 characters of each listener method name, so
                    // the entries match the GameServices call names. Arrays.toString(null) gives
                    // "null" for methods without arguments.
                    log.add(m.getName().substring(13) + " " + Arrays.toString(a) + " " + (Looper.myLooper() == Looper.getMainLooper()));
                    // The int-returning query answers 1 and everything else answers a string. The
                    // Proxy ignores the return value for void action methods.
                    return m.getReturnType() == int.class ? 1 : "Ann";
                }));
        // The calls come from a background thread, so the log can tell calls run in place from
        // calls posted to the main thread.
        Thread caller = new Thread(() -> {
            log.add("=" + GameServices.isSignedIn());
            log.add("=" + GameServices.getCurrentPlayerName());
            GameServices.login();
            GameServices.logout();
            GameServices.updateScore("b", 7);
            GameServices.updateScore("b", 8, "u");
            GameServices.showLeaderboard("b");
            GameServices.showLeaderboards();
            GameServices.loadLeaderboardScores(1, 2, "b", 3, 4, 5);
            GameServices.loadAchievements(6, 7);
            GameServices.updateAchievement("c", 0.5f);
            GameServices.updateAchievement("c", 1f, "u");
            GameServices.showAchievements();
        });
        caller.start();
        caller.join();
        // After join, only the two queries have run: each added a listener entry and a result
        // entry, making 4. The eleven actions are still queued.
        assertEquals(4, log.size());
        shadowOf(Looper.getMainLooper()).idle();
        // The overloads without a last argument pass null for it. Every action logs true, having
        // run on the main thread.
        assertEquals(List.of("isSignedIn null false", "=1", "getCurrentPlayerName null false", "=Ann",
                "login null true", "logout null true", "updateScore [b, 7, null] true", "updateScore [b, 8, u] true",
                "showLeaderboard [b] true", "showLeaderboards null true", "loadLeaderboardScores [1, 2, b, 3, 4, 5] true",
                "loadAchievements [6, 7] true", "updateAchievement [c, 0.5, null] true",
                "updateAchievement [c, 1.0, u] true", "showAchievements null true"), log);
    }

    @Test
    public void withoutListenerQueriesAnswerDefaultsAndActionsAreDropped() {
        // A null listener is accepted. The test passes as long as neither the queries nor the
        // idled actions throw.
        GameServices.setup(activity, null);
        assertEquals(0, GameServices.isSignedIn());
        assertEquals("", GameServices.getCurrentPlayerName());
        GameServices.login();
        GameServices.showAchievements();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

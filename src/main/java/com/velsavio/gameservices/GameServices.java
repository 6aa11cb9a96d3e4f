/*
 * Static bridge that sends game-service requests to one GameServicesListener, kept with an
 * Activity in static fields that setup fills. Requests that show UI or change state are wrapped in
 * Runnables and passed to the activity's runOnUiThread. isSignedIn and getCurrentPlayerName call
 * the listener directly on the caller's thread and return a default when no listener is set. setup
 * must run before any posting method, since those methods use mActivity without a check. Three
 * native methods are declared for passing results into native code.
 */
package com.velsavio.gameservices;

import android.app.Activity;

public class GameServices {

    private static String GAMESERVICES_TAG = "GameServices";
    public static boolean DEBUG = false;

    // Listener for all game services operations
    private static GameServicesListener mListener = null;
    /**
     * Used only for runOnUiThread; while it is null, every posting method throws
     * NullPointerException.
     */
    private static Activity mActivity = null;

    /**
     * A second call replaces both the activity and the listener. A null listener makes later
     * requests no-ops while mActivity stays usable.
     */
    public static void setup (Activity activity, GameServicesListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public static void login() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The listener is read when the Runnable runs, not when login is called. If the
                // Runnable is posted, a setup call in between changes which listener receives it.
                if (mListener != null) {
                    mListener.gameServices_login();
                }
            }
        });
    }

    public static void logout() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_logout();
                }
            }
        });
    }

    /**
     * Returns 0 when no listener is set; otherwise the listener's int is returned unchanged, with
     * no meaning given to it here.
     */
    public static int isSignedIn() {
        if (mListener != null) {
            return mListener.gameServices_isSignedIn();
        }
        return 0;
    }

    public static String getCurrentPlayerName() {
        if (mListener != null) {
            return mListener.gameServices_getCurrentPlayerName();
        }
        // An empty string, not null, when no listener is set.
        return "";
    }

    /**
     * scoreValue is an int widened to the listener's long parameter, so every int value, up to
     * Integer.MAX_VALUE, passes unchanged. userData is passed on without inspection.
     */
    public static void updateScore(final String leaderboardId, final int scoreValue, final Object userData) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_updateScore(leaderboardId, scoreValue, userData);
                }
            }
        });
    }

    /**
     * Same as the three-argument form with null userData.
     */
    public static void updateScore(final String leaderboardId, final int scoreValue) {
        updateScore(leaderboardId, scoreValue, null);
    }

    public static void showLeaderboard(final String leaderboardId) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_showLeaderboard(leaderboardId);
                }
            }
        });
    }

    public static void showLeaderboards() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_showLeaderboards();
                }
            }
        });
    }

    /**
     * All six arguments are final locals captured by the Runnable and passed on unchanged;
     * responseCallback and context are opaque ints here.
     */
    public static void loadLeaderboardScores(final int responseCallback, final int context, final String leaderboardId, final int span, final int leaderboardCollection, final int maxResults) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_loadLeaderboardScores(responseCallback, context, leaderboardId, span, leaderboardCollection, maxResults);
                }
            }
        });
    }

    public static void loadAchievements(final int responseCallback, final int context) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_loadAchievements(responseCallback, context);
                }
            }
        });
    }

    /**
     * progressValue is passed through as given; no range is checked here.
     */
    public static void updateAchievement(final String achievementId, final float progressValue, final Object userData) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_updateAchievement(achievementId, progressValue, userData);
                }
            }
        });
    }

    public static void updateAchievement(final String achievementId, final float progressValue) {
        updateAchievement(achievementId, progressValue, null);
    }

    public static void showAchievements() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.gameServices_showAchievements();
                }
            }
        });
    }

    /**
     * Implemented in native code that must be loaded before these methods are called; otherwise
     * the JVM throws UnsatisfiedLinkError.
     */
    public static native void MonGameServicesLoginComplete();
    public static native void MonGameServicesLeaderboardScoredLoaded (String[] achievementIds, int responseCallback, int context, int playerScore);
    public static native void MonGameServicesAchievementsLoaded (String[] achievementIds, int responseCallback, int context, int playerScore);

    /**
     * Interface which should be implemented by any
     * class which wishes to communicate with GameServices using
     * this plugin.
     */
    public interface GameServicesListener {
        public void gameServices_login();
        public void gameServices_logout();
        public int gameServices_isSignedIn();
        public String gameServices_getCurrentPlayerName();
        public void gameServices_updateScore(String leaderboardId, long scoreValue, Object userData);
        public void gameServices_showLeaderboard(String leaderboardId);
        public void gameServices_showLeaderboards();
        public void gameServices_loadLeaderboardScores(int responseCallback, int context, String leaderboardId, int span, int leaderboardCollection, int maxResults);
        public void gameServices_loadAchievements(int responseCallback, int context);
        public void gameServices_updateAchievement(final String achievementId, final float progressValue, final Object userData);
        public void gameServices_showAchievements();
    }
}

package com.velsavio.framework;

/**
 * Chooses the thread on which VelsavioAndroidActivity.queueEvent runs a Runnable.
 */
public enum ThreadingContext {
    UiThread,
    GlThread
}

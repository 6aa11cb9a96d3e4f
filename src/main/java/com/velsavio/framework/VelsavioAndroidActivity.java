/*
 * Base activity that passes each lifecycle callback to the registered ActivityListeners and each
 * non-volume input event to the registered InputListeners. Both kinds of listener sit in hash
 * sets, so a listener is stored once and the order of calls is not defined. An isActive flag
 * covers the span from onStart to onStop. queueEvent sends work to the UI thread or to cocojava's
 * GL thread.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velsavio.nativeJNI.cocojava;

import java.util.Collection;
import java.util.HashSet;

public class VelsavioAndroidActivity extends Activity{

    /**
     * Changing a HashSet while iterating it throws ConcurrentModificationException, so callbacks
     * must not add or remove listeners of the set being notified.
     */
    private Collection<ActivityListener> activityListeners = new HashSet<ActivityListener>();
    private Collection<InputListener> inputListeners = new HashSet<InputListener>();
    private boolean isActive = false;

    public VelsavioAndroidActivity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false if the listener is already registered, because HashSet.add ignores an element
     * equal to one it holds.
     */
    public boolean addListener (ActivityListener listener) {
        return activityListeners.add(listener);
    }

    public boolean removeListener (ActivityListener listener) {
        return activityListeners.remove(listener);
    }

    public boolean addListener (InputListener listener) {
        return inputListeners.add(listener);
    }

    public boolean removeListener (InputListener listener) {
        return inputListeners.remove(listener);
    }

    @Override
    protected void onDestroy () {
        for (ActivityListener listener : activityListeners) {
            listener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume () {
        for (ActivityListener listener : activityListeners)
        {
            listener.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause () {
        for (ActivityListener listener : activityListeners)
        {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        for (ActivityListener listener : activityListeners)
        {
            listener.onStart();
        }
        super.onStart();
        // Set after super.onStart, so getIsActive reports true only once the platform's start step
        // has finished.
        isActive = true;
    }

    @Override
    protected void onStop() {
        for (ActivityListener listener : activityListeners)
        {
            listener.onStop();
        }
        super.onStop();
        // Cleared only after listeners and the platform have handled the stop, so listeners still
        // read isActive as true inside their onStop.
        isActive = false;
    }

    @Override
    protected void onRestart() {
        for (ActivityListener listener : activityListeners)
        {
            listener.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        for (ActivityListener listener : activityListeners)
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent (Intent intent) {
        for (ActivityListener listener : activityListeners)
        {
            listener.onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        for (ActivityListener listener : activityListeners)
        {
            listener.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory () {
        for (ActivityListener listener : activityListeners)
        {
            listener.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Listeners can write their own keys into outState before the platform saves view state
        // into the same Bundle.
        for (ActivityListener listener : activityListeners)
        {
            listener.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Always returns true, so every generic motion event counts as consumed, even when no
        // listener is registered.
        for (InputListener listener : inputListeners)
        {
            listener.onGenericMotionEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys go to Activity's default handling so the system volume still changes. For
        // example, KEYCODE_VOLUME_UP returns super's result and no listener sees it.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.onKeyDown(keyCode, event);
            default:
            {
                // Every other key, Back included, is reported to the listeners and consumed by
                // returning true, so Activity's default handling never runs for it.
                for (InputListener listener : inputListeners)
                {
                    listener.onKeyDown(keyCode, event);
                }
                return true;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Mirrors onKeyDown: volume key releases reach the platform, and all other releases go
        // only to the listeners.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.onKeyUp(keyCode, event);
            default:
            {
                for (InputListener listener : inputListeners)
                {
                    listener.onKeyUp(keyCode, event);
                }
                return true;
            }
        }
    }

    /**
     * A null thread throws NullPointerException at the enum switch. Activity.runOnUiThread runs r
     * at once when called on the UI thread and posts it otherwise.
     */
    public void queueEvent (ThreadingContext thread, Runnable r) {
        switch (thread) {
            case UiThread:
                runOnUiThread(r);
            break;
            case GlThread:
                // Hands r to cocojava.runOnGlThread, which decides when it runs.
                cocojava.runOnGlThread(r);
            break;
        }
    }

    public boolean getIsActive () {
        return isActive;
    }
}

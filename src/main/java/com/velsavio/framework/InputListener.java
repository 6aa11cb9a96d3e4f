/*
 * Receives the raw motion and key events that VelsavioAndroidActivity forwards after it filters
 * out volume keys.
 */
package com.velsavio.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputListener {
    public void onGenericMotionEvent(MotionEvent event);
    public void onKeyDown(int keyCode, KeyEvent event);
    public void onKeyUp(int keyCode, KeyEvent event);
}

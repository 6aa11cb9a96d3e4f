package com.velsavio.framework;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's lifecycle callbacks. VelsavioAndroidActivity notifies every listener
 * before calling its own super implementation.
 */
public interface ActivityListener {

  public void onDestroy();

  public void onResume();

  public void onPause();

  public void onStart();

  public void onStop();

  public void onRestart();

  public void onActivityResult(int requestCode, int resultCode, Intent data);

  public void onNewIntent(Intent intent);

  public void onWindowFocusChanged(boolean hasFocus);

  public void onLowMemory();

  public void onSaveInstanceState(Bundle outState);

}

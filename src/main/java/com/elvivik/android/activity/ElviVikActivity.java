package com.elvivik.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.elvivik.android.ElviVikAndroid;

/**
 * The ElviVikActivity is the base class to other activities in the ElviVik Android application.
 */
public abstract class ElviVikActivity extends Activity {

  /**
   * Both fields are set only in onCreate and keep their values for the life of this instance.
   */
  private boolean isLandscape;
  private int rotation;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    // One of the Surface.ROTATION_* values, as of activity creation.
    rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
  }

  /**
   *
   * @return true if this activity is in landscape mode
   */
  public boolean isLandscape() {
    return isLandscape;
  }

  /**
   * Returns the rotation mode of the current display (compared to its default)
   * @return an int representing a Surface.ROTATION value
   */
  public int getMyRotation() { return rotation; }

  /**
   * @return the ElviVik application
   */
  public ElviVikAndroid getElviVik() {
    // Holds only when the application class is ElviVikAndroid.
    return (ElviVikAndroid)getApplication();
  }

}

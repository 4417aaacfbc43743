/*
 * Callbacks that an activity forwards one for one to a delegate that builds its screen: lifecycle,
 * touch, context menu and a reload; the activity keeps no screen logic of its own.
 */
package com.elvivik.android.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * What an activity hands on to the delegate that builds its screen.
 */
public interface ActivityDelegator {

    void onCreate(Bundle savedInstanceState);

    void onAttachedToWindow();

    void onResume();

    void onPause();

    boolean onTouchEvent(MotionEvent e);

    /**
     * Reloads what the screen shows
     */
    void refreshView();

    boolean onContextItemSelected(MenuItem item);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
}

/*
 * Activity for one station. onCreate reads the station id into a Controller, then creates a
 * LandscapeDelegate over the application's ClientFactory. It forwards every lifecycle, touch and
 * context-menu callback to that delegate. The options menu handles one item, refresh, by asking
 * the delegate to reload. The progress dialog methods keep the shown dialog in a field, so each
 * show is paired with the next dismiss.
 */
package com.elvivik.android.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.elvivik.android.R;

/**
 * Shows one station, whose id is given by the Intent extra EXTRA_STATION_ID; the screen itself
 * is built by its delegate.
 */
public class StationBrowsingActivity extends ElviVikActivity {

  public static final String EXTRA_STATION_ID = "stationId";

  private Controller controller;
  /**
   * Package-private so that tests can read the delegate's chart state.
   */
  ActivityDelegator delegate;
  private ProgressDialog progressDialog;

  /**
   * Knows which station is browsed.
   */
  public static class Controller {
    private final String currentStationId;

    Controller(String currentStationId) {
      this.currentStationId = currentStationId;
    }

    public String getCurrentStationId() {
      return currentStationId;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the delegate exists, so the station id is already available through
    // getController when the delegate's onCreate runs.
    controller = new Controller(getIntent().getStringExtra(EXTRA_STATION_ID));
    delegate = new LandscapeDelegate(this, getElviVik().getClientFactory());
    delegate.onCreate(savedInstanceState);
  }

  public Controller getController() {
    return controller;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    delegate.onAttachedToWindow();
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPause();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every touch goes to the delegate, whose result is returned as is, so the activity's own
    // default handling never runs.
    return delegate.onTouchEvent(event);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    delegate.onCreateContextMenu(menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The activity's default handling runs only when the delegate does not consume the item.
    return delegate.onContextItemSelected(item) || super.onContextItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.station_landscape, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      delegate.refreshView();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void showProgressDialog() {
    // Indeterminate, with no title and the loading text as message.
    progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_text), true);
  }

  public void dismissProgressDialog() {
    progressDialog.dismiss();
  }
}

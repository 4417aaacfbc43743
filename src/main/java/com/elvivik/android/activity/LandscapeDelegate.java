/*
 * Drives the landscape screen of station browsing, showing either a station's camera images or its
 * wind chart, chosen by the display rotation that the activity read when it was created. onCreate
 * reads the current station from the activity's controller and its cached StationInfo. Rotation
 * 270 loads every camera image into a zoomable TouchImageView; any other rotation draws a
 * ChartView. Horizontal flings move chartDuration and chartReduction together along a fixed ladder
 * from 30 minutes to 2 days, then start a WaitForChart task that loads chart data off the UI
 * thread behind a progress dialog and either redraws or shows an error dialog. The swipe handlers,
 * the task and displayChart all share the chart fields.
 */
package com.elvivik.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elvivik.android.TouchImageView;
import com.elvivik.android.Utilities;
import com.elvivik.android.ElviVikAndroid;
import com.elvivik.android.model.ClientFactory;
import com.elvivik.android.model.StationInfo;
import com.elvivik.android.model.ElviVikException;
import com.elvivik.android.view.ChartView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Acts as the activity's delegate and listens for clicks, so the owning StationBrowsingActivity
 * forwards its lifecycle, touch and menu callbacks here.
 */
public class LandscapeDelegate implements ActivityDelegator, View.OnClickListener {

    private final StationBrowsingActivity activity;
    private final ClientFactory clientFactory;

    String[] directionLabels;
    ChartView chartView;
    String chartTitle;
    String chartStationId;
    /**
     * Each redraw reads this field, which starts at the 30 minute step of the swipe ladder.
     */
    int chartDuration = chart_duration_30_minutes;
    /**
     * Stays paired with chartDuration: 0 for 30 minutes, then 2, 4, 6, 12, 24, 48 and 96 for 1
     * hour through 2 days.
     */
    int chartReduction = 0;
    ImageView info;
    PopupWindow chartDurationButton;

    /**
     * Durations are multiples of 3600 per hour, so 30 minutes is 1800 and 2 days is 172800; the
     * switch statements below match on these exact values.
     */
    public static final int chart_duration_30_minutes = 3600/2;
    public static final int chart_duration_1_hour = 3600;
    public static final int chart_duration_2_hours = 3600*2;
    public static final int chart_duration_3_hours = 3600*3;
    public static final int chart_duration_6_hours = 3600*6;
    public static final int chart_duration_12_hours = 3600*12;
    public static final int chart_duration_1_day = 3600*24;
    public static final int chart_duration_2_days = 3600*24*2;
    
    /**
     * Holds whichever view was last passed to setContentView, either the image view or the chart.
     */
    View currentView = null;
    
    public LandscapeDelegate(StationBrowsingActivity activity, ClientFactory clientFactory) {
        this.activity = activity;
        this.clientFactory = clientFactory;
    }

    public StationBrowsingActivity getActivity() {
        return activity;
    }

    public ClientFactory getClientFactory() {
        return clientFactory;
    }

    /**
     * Runs once per creation; the image or chart choice made here is not revisited until the
     * activity is created again.
     */
    public void onCreate(Bundle savedInstanceState) {
        
        chartStationId = getActivity().getController().getCurrentStationId();
        // The station is expected to be in the client factory's cache already, since its fields
        // are read straight away.
        StationInfo si = getClientFactory().getStationInfoCache(chartStationId);
        String lastUpdate = si.getLastTransmission();
        float avg = si.getWindAverage();
        String units = "km/h";
        int speedPref = ElviVikAndroid.readUnits(activity.getApplicationContext());
        // Preference 1 converts the average to knots and 2 to Beaufort; any other value keeps
        // km/h.
        switch (speedPref) {
            case 1:
                avg = Utilities.toKts(avg);
                units = "kts";
                break;
            case 2:
                avg = Utilities.toBft(avg);
                units = "Bft";
                break;
        }

        // Rotation is read once in ElviVikActivity.onCreate, so only ROTATION_270 shows images
        // and every other rotation shows the chart.
        if ( getActivity().getMyRotation() == Surface.ROTATION_270 ) { // landscape default, showing image

                String path = "http://www.station-images.example/php/images.php?image=capture/" + si.getShortId();
                TouchImageView tiv = new TouchImageView(getActivity());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                
                // Camera slots are numbered from 1 to getNbCamera, so with 3 cameras the URLs end
                // in 1.jpg, 2.jpg and 3.jpg.
                for(int i =1; i <= si.getNbCamera() ; i++) {
                    String imageUrl = path + i + ".jpg" ;

                    InputStream is;
                    try {
                        is = (InputStream) fetch(imageUrl);
                        Bitmap bitmap=BitmapFactory.decodeStream(is);
                        is.close();
                        tiv.set_bitmap(i, bitmap);
                    } catch (MalformedURLException e) {
                        // A slot that fails to load is still filled with null, so the view keeps
                        // one entry per camera.
                        tiv.set_bitmap(i, null);
                        Log.w("LandscapeDelegate","Malformed URL: " + imageUrl, e);
                    } catch (IOException e) {
                        tiv.set_bitmap(i, null);
                        Log.w("LandscapeDelegate","Unable to load Image: " + imageUrl, e);
                    }
                }
                Log.i("LandscapeDelegate", "Images Loaded ");
                // Selects the StationInfo's current camera as the image shown first.
                tiv.set_displayBitmap(si.getCamera());

                tiv.setMaxZoom(4f);
                getActivity().setContentView(tiv);
                currentView = tiv;
        }
        else {
                // The title is built only here, so every later redraw keeps this average, for
                // example "Name - 12.5 kts - 10:42".
                chartTitle = si.getName() + " - " + avg+ " " + units + " - " + lastUpdate;
                chartDuration = chart_duration_30_minutes;
                displayChart(chartDuration, chartReduction);
        }

        
        
        // Gesture detection
        gestureDetector = new GestureDetector(getActivity(), new SwipeGestureDetector());
    }

    /**
     * The attach, pause and resume callbacks have nothing to do in landscape mode.
     */
    public void onAttachedToWindow() {}

    public void onPause() {}

    public void onResume() {}

    
    /**
     * In pixels for distances and pixels per second for velocity; onFling compares against all
     * three.
     */
    private final static int SWIPE_MIN_DISTANCE = 100;
    private final static int SWIPE_MAX_OFF_PATH = 300;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;

    boolean swipeEnabled() {
        return true;
    }
    /**
     * gestureDetector is only assigned at the end of onCreate, so this relies on onCreate having
     * run first.
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (swipeEnabled()) {
            return gestureDetector.onTouchEvent(e);
        }
        else return false;
    }

    /**
     * Gesture detection
     */
    GestureDetector gestureDetector;

    /**
     * Gesture detector: Swipe left/right
     * 
     */
    final class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            try {
                // A fling that drifts more than 300 vertically counts as a scroll, not a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // Right to left moves to a longer chart: a start x of 500 and an end x of 350
                    // gives 150, which is over 100, so with a velocity of 250 the next step is
                    // shown.
                    displayNextChart();
                    Log.w("LandscapeDelegate", "Swipe Left");
                    return true;

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    
                    displayPreviousChart();
                    Log.w("LandscapeDelegate", "Swipe Right");
                    return true;
                }
            } catch (Exception e) {
                // Any failure during the swipe is logged and the fling is reported as unhandled.
                Log.w("LandscapeDelegate.SwipeGestureDetector", "onFling()", e);
            }
            return false;
        }
    }
    
    /**
     * Takes the station id and the duration as an Integer, in that order, and returns null to
     * signal that loading failed.
     */
    final class WaitForChart extends AsyncTask<Object, Void, ClientFactory.WindChartData> {
        private String stationId;
        private int duration;
        private Exception error;

        @Override
        protected void onPreExecute() {
            getActivity().showProgressDialog();
        }

        @Override
        protected ClientFactory.WindChartData doInBackground(Object... params) {
            ClientFactory.WindChartData wcd = null;
            stationId = (String) params[0];
            // The int chartDuration passed to execute arrives autoboxed, so this cast unboxes it.
            duration = (Integer) params[1];
            try {
                wcd = getClientFactory().getWindChart(stationId, duration, 0);
            } catch (Exception e) {
                // The exception is kept so onPostExecute, running on the UI thread, can turn it
                // into a dialog.
                error = e;
            }
            return wcd;
        }

        @Override
        protected void onPostExecute(ClientFactory.WindChartData result) {
            if (result != null) {
                // In image mode the data is not drawn. Otherwise displayChart redraws from the
                // shared chartDuration and chartReduction fields, not from this task's own values.
                if ( getActivity().getMyRotation() != Surface.ROTATION_270 ) {
                    displayChart(chartDuration, chartReduction);
                }
                getActivity().dismissProgressDialog();
            } else {
                getActivity().dismissProgressDialog();

                // No dialog is shown while the activity is finishing, because it would have no
                // window to attach to.
                if (!getActivity().isFinishing()) {
                    ElviVikException clientException =
                        ElviVikAndroid.createException(getActivity(), error);
                    if (clientException.isFatal()) {
                        ElviVikAndroid.buildFatalErrorDialog(getActivity(), clientException).show();
                    } else {
                        ElviVikAndroid.buildErrorDialog(getActivity(), clientException).show();
                    }
                }
            }
        }
    }

    /**
     * Reloads the current chart step for the controller's current station without changing
     * duration or reduction.
     */
    public void updateView() {
        try {
            String stationId = getActivity().getController().getCurrentStationId();
            new WaitForChart().execute(stationId, chartDuration);
        } catch (Exception e) {
            Log.e("LandscapeDelegate", "updateView()", e);
        }
    }
    
    public void refreshView() {
        updateView();
    }
    
    public void onClick(View view) {
        if (view == info) {
            getActivity().openContextMenu(chartView);
        }
    }
    
    /**
     * Rounds down to a multiple of interval and then adds one interval: round(7, 5) is 5 *
     * floor(12 / 5) = 10, and round(10, 5) gives 15.
     */
    double round(double d, int interval) {
    	return interval * Math.floor((d + interval) / interval);
    }

    /**
     * The chart is built even when loading fails, in which case it receives null data.
     */
    void displayChart(int duration, int reduction) {
        ClientFactory.WindChartData wcd = null;
        try {
            wcd = getClientFactory().getWindChart(chartStationId, duration, chartReduction);
        } catch (Exception e) {
        	Log.w("LandscapeDelegate", "Unable to load 'windChartData' ", e);
        }
        this.chartView = new ChartView(getActivity(), chartTitle, wcd, ChartView.ARROW);
        getActivity().setContentView(chartView);
        currentView = chartView;
    }

    /**
     * Steps one rung down the ladder. 30 minutes stays at 30 minutes, and an unknown duration
     * resets to 30 minutes with reduction 0.
     */
    void displayPreviousChart() {
        switch(chartDuration) {
        	case chart_duration_30_minutes:
        		chartDuration = chart_duration_30_minutes;
        		chartReduction = 0;
        		break;
            case chart_duration_1_hour:
                chartDuration = chart_duration_30_minutes;
                chartReduction = 0;
                break;
            case chart_duration_2_hours:
                chartDuration = chart_duration_1_hour;
                chartReduction = 2;
                break;
            case chart_duration_3_hours:
                chartDuration = chart_duration_2_hours;
                chartReduction = 4;
                break;
            case chart_duration_6_hours:
                chartDuration = chart_duration_3_hours;
                chartReduction = 6;
                break;
            case chart_duration_12_hours:
                chartDuration = chart_duration_6_hours;
                chartReduction = 12;
                break;
            case chart_duration_1_day:
                chartDuration = chart_duration_12_hours;
                chartReduction = 24;
                break;
            case chart_duration_2_days:
                chartDuration = chart_duration_1_day;
                chartReduction = 48;
                break;
            default:
                chartDuration = chart_duration_30_minutes;
                chartReduction = 0;
        }
        new WaitForChart().execute(chartStationId, chartDuration);
    }

    /**
     * Steps one rung up the ladder. 2 days is the top, so it stays there with reduction 96, and
     * any unknown duration also jumps to 2 days.
     */
    void displayNextChart() {
        switch(chartDuration) {
            case chart_duration_30_minutes:
                chartDuration = chart_duration_1_hour;
                chartReduction = 2;
                break;
            case chart_duration_1_hour:
                chartDuration = chart_duration_2_hours;
                chartReduction = 4;
                break;
            case chart_duration_2_hours:
                chartDuration = chart_duration_3_hours;
                chartReduction = 6;
                break;
            case chart_duration_3_hours:
                chartDuration = chart_duration_6_hours;
                chartReduction = 12;
                break;
            case chart_duration_6_hours:
                chartDuration = chart_duration_12_hours;
                chartReduction = 24;
                break;
            case chart_duration_12_hours:
                chartDuration = chart_duration_1_day;
                chartReduction = 48;
                break;
            case chart_duration_1_day:
                chartDuration = chart_duration_2_days;
                chartReduction = 96;
                break;
            case chart_duration_2_days:
                chartDuration = chart_duration_2_days;
                chartReduction = 96;
                break;
             default:
                 chartDuration = chart_duration_2_days;
                chartReduction = 96;
        }
        new WaitForChart().execute(chartStationId, chartDuration);
    }
    
    /**
     * Only in chart mode, and only when the windAverage of the data is longer than 3, does this
     * hand new data to the existing ChartView without rebuilding it.
     */
    void updateChart(ClientFactory.WindChartData wcd) {
        int rotation = getActivity().getMyRotation();
        if ( rotation != Surface.ROTATION_270) {
            if (wcd.windAverage.length()>3)
                chartView.setWindChartData(wcd);
        }
    }

    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        Drawable d = null;
        try {
            d = Drawable.createFromStream((InputStream) fetch(url), "src");

        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return d;
    }
    /**
     * Loads "image" with the URL and gets any input stream
     * @param address the URL to load
     * @return the content of the URL
     */
    public Object fetch(String address) throws MalformedURLException,IOException {
       URL url = new URL(address);
       return url.getContent();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves context menu selections to the default handling.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}

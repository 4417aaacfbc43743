/*
 * Robolectric tests that start StationBrowsingActivity against a local stub stations server and
 * drive it by touch, menu and preferences. Each test starts the activity with a station id and
 * sends flings to step the chart duration. It then reads the delegate's fields (chartDuration,
 * chartReduction, chartTitle, chartView) and the text drawn by the content view. The server runs
 * once for the whole class. AsyncTask work runs on the calling thread, but results posted to the
 * main looper arrive only when a test idles it. One test stops the server and restarts it on the
 * same port.
 */
package com.elvivik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.elvivik.android.ElviVikAndroid;
import com.elvivik.android.R;
import com.elvivik.android.TouchImageView;
import com.elvivik.android.view.ChartView;
import com.elvivik.android.view.ChartViewTest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StationsServer;

@RunWith(RobolectricTestRunner.class)
public class StationBrowsingActivityTest {

    /**
     * Shared by all the tests, and replaced with a new instance by the offline test.
     */
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StationsServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void runChartTasksAtOnce() {
        // Runs each AsyncTask's background work at once on the calling thread, so chart requests
        // finish synchronously; only their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static StationBrowsingActivity start(String stationId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationBrowsingActivity.class)
                .putExtra(StationBrowsingActivity.EXTRA_STATION_ID, stationId);
        // setup drives create, start, resume and visible, so the first chart is already loaded
        // when the test gets the activity.
        return Robolectric.buildActivity(StationBrowsingActivity.class, intent).setup().get();
    }

    static View content(StationBrowsingActivity activity) {
        // The first child of the content frame is the view the delegate set: a chart or the camera
        // pictures.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** a horizontal fling across the screen, to the left when dx is negative */
    static void fling(StationBrowsingActivity activity, float dx) {
        long t = SystemClock.uptimeMillis();
        // A leftward fling starts at x 600 and a rightward one at 100, so a 500 pixel fling stays
        // between 100 and 600.
        float x = dx < 0 ? 600 : 100;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        // One move halfway through gives the gesture a velocity over its 40 ms.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 200, 0));
    }

    @Test
    public void opensOnTheThirtyMinuteChartOfTheStation() {
        StationBrowsingActivity activity = start("1");
        LandscapeDelegate delegate = (LandscapeDelegate) activity.delegate;

        assertTrue(content(activity) instanceof ChartView);
        assertEquals(LandscapeDelegate.chart_duration_30_minutes, delegate.chartDuration);
        String average = String.valueOf(activity.getElviVik().getClientFactory().getStationInfoCache("1").getWindAverage());
        // The title starts with the station name and the cached average in km/h, and the message
        // shows the whole title if the check fails.
        assertTrue(delegate.chartTitle, delegate.chartTitle.startsWith("Vik harbour - " + average + " km/h - "));
        List<String> texts = ChartViewTest.drawn(content(activity));
        assertTrue(texts.contains(delegate.chartTitle));
        assertTrue(texts.contains("0 km/h"));
    }

    @Test
    public void flingsStepTheDurationBetweenThirtyMinutesAndTwoDays() {
        StationBrowsingActivity activity = start("2");
        LandscapeDelegate delegate = (LandscapeDelegate) activity.delegate;

        // A rightward fling at the shortest duration changes nothing.
        fling(activity, 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LandscapeDelegate.chart_duration_30_minutes, delegate.chartDuration);

        View before = content(activity);
        fling(activity, -500);
        // The progress dialog is shown before the chart task's result is delivered, and dismissed
        // once the main looper runs that result.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(LandscapeDelegate.chart_duration_1_hour, delegate.chartDuration);
        // One hour is fetched with reduction 2, the same pairing as 3600 seconds in
        // ClientFactoryTest's table.
        assertEquals(2, delegate.chartReduction);
        // A successful load replaces the content with a new chart view, which the delegate keeps
        // as chartView.
        assertNotSame(before, content(activity));
        assertSame(delegate.chartView, content(activity));

        // From one hour, six leftward flings reach two days and the seventh is held there, which
        // shows that two days is the upper bound.
        for (int i = 0; i < 7; i++) {
            fling(activity, -500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(LandscapeDelegate.chart_duration_2_days, delegate.chartDuration);
        fling(activity, 500);
        shadowOf(Looper.getMainLooper()).idle();
        // A rightward fling steps one duration back.
        assertEquals(LandscapeDelegate.chart_duration_1_day, delegate.chartDuration);
    }

    @Test
    public void flingWithoutServerShowsErrorAndKeepsTheChart() throws IOException {
        StationBrowsingActivity activity = start("1");
        View chart = content(activity);
        // With the server stopped, the next chart request fails with a network error.
        server.stop(0);
        StationBrowsingActivity again;
        try {
            fling(activity, -500);
            shadowOf(Looper.getMainLooper()).idle();
            // the station is known, its chart can't be had: the chart shows its title alone
            again = start("1");
        } finally {
            // Restarted in finally so that later tests and the class teardown still find a server.
            server = StationsServer.start(8089);
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The failed chart request is shown under the network error title.
        assertEquals(activity.getText(R.string.network_error), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The error is not fatal: OK closes the dialog and the activity keeps running.
        assertFalse(activity.isFinishing());
        // The chart shown before the fling is still the content.
        assertSame(chart, content(activity));
        // again started without a server, but its station was already cached, so its chart draws
        // only the title.
        assertEquals(List.of(((LandscapeDelegate) again.delegate).chartTitle), ChartViewTest.drawn(content(again)));
    }

    @Test
    public void refreshReloadsTheCurrentDuration() {
        StationBrowsingActivity activity = start("1");
        LandscapeDelegate delegate = (LandscapeDelegate) activity.delegate;
        fling(activity, -500);
        shadowOf(Looper.getMainLooper()).idle();
        View before = content(activity);

        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LandscapeDelegate.chart_duration_1_hour, delegate.chartDuration);
        // Refresh keeps the duration but builds a new view.
        assertNotSame(before, content(activity));
    }

    @Test
    public void unitSettingConvertsTitleAndLabels() {
        // Each pair is the stored unit setting and the label expected in the title and on the
        // axis.
        String[][] units = { { "1", "kts" }, { "2", "Bft" } };
        for (String[] unit : units) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(ElviVikAndroid.PREF_UNITS, unit[0]).commit();
            StationBrowsingActivity activity = start("1");

            assertTrue(((LandscapeDelegate) activity.delegate).chartTitle.contains(" " + unit[1] + " - "));
            assertTrue(ChartViewTest.drawn(content(activity)).contains("0 " + unit[1]));
        }
    }

    /** two fingers moving apart, their span growing from 200 to 3000 pixels */
    static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        PointerProperties[] properties = { new PointerProperties(), new PointerProperties() };
        properties[1].id = 1;
        PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
        // The second pointer's down and up actions carry its index in the pointer index bits.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT };
        for (int i = 0; i < actions.length; i++) {
            // The half span is 100 for the first two events and grows by 200 per event after that.
            // The last move puts the fingers 2600 apart, far beyond a fourfold zoom.
            float half = 100 + 200 * Math.max(0, i - 1);
            coords[0].x = 400 - half;
            coords[1].x = 400 + half;
            coords[0].y = coords[1].y = 200;
            // Only the first event has a single pointer.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 ? 1 : 2,
                    properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    static float scale(View view) {
        float[] values = new float[9];
        ((TouchImageView) view).getImageMatrix().getValues(values);
        // With no rotation in the matrix, MSCALE_X is the current horizontal scale.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void rotation270ShowsTheCameraPicturesZoomedUpToFourTimes() {
        // The test expects rotation 270 to give the camera pictures as content instead of the
        // chart.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        StationBrowsingActivity activity = start("1");
        shadowOf(Looper.getMainLooper()).idle();
        TouchImageView pictures = (TouchImageView) content(activity);

        Bitmap current = ((BitmapDrawable) pictures.getDrawable()).getBitmap();
        float fitted = scale(pictures);
        pinch(pictures);
        // The span grows far more than four times, so the zoom is clamped at four times the fitted
        // scale.
        assertEquals(4 * fitted, scale(pictures), 0.001);

        // Camera 1 differs from the picture shown at first, which follows the station's camera
        // value of 2.
        pictures.set_displayBitmap(1);
        Bitmap first = ((BitmapDrawable) pictures.getDrawable()).getBitmap();
        assertTrue(first != null && current != null && first != current);
    }
}

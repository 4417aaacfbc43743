/*
 * Checks what ChartView draws under Robolectric by rendering it onto an anonymous Canvas subclass
 * that records calls instead of painting. Each test builds wind chart data with data(), which
 * gives points rising by 10 km/h, all from the north. Where needed, a test also sets the unit
 * preference or the view's size, then compares the recorded strings. The recorded list keeps
 * drawing order, and the tests take its last entries to be the arrows of the last points.
 */
package com.elvivik.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;

import com.elvivik.android.ElviVikAndroid;
import com.elvivik.android.model.ClientFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

    /**
     * the texts that a view draws, "arrow" and its colour for each bitmap, and the rounded heights
     * of each bar's top and bottom and of each line's ends
     */
    public static List<String> drawn(View view) {
        final List<String> drawn = new ArrayList<String>();
        // The overrides replace the drawing calls, so nothing is painted and only these four kinds
        // of call are recorded; any other call goes unseen. The view's own size comes from
        // layout(), which only the bar and line test calls.
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // The centre pixel stands for the whole arrow's colour, written as ARGB hex such
                // as ff66ccff, so an arrow bitmap that is blank at its centre would record the
                // wrong colour.
                drawn.add("arrow " + Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Only vertical positions are kept, and rounded, so horizontal placement never
                // affects an assertion.
                drawn.add("bar " + Math.round(top) + " " + Math.round(bottom));
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.add("line " + Math.round(startY) + " " + Math.round(stopY));
            }
        });
        return drawn;
    }

    /** points of 0, 10, 20... km/h, all from the north */
    static ClientFactory.WindChartData data(int points, double max) throws Exception {
        ClientFactory.WindChartData wcd = new ClientFactory.WindChartData();
        wcd.endDate = 7200000;
        wcd.windAverage = new JSONArray();
        wcd.windDirection = new JSONArray();
        for (int i = 0; i < points; i++) {
            // Point i has the value 10 * i, so five points run from 0 to 40 km/h. The max argument
            // is stored separately and is never checked against these values.
            wcd.windAverage.put(new JSONObject().put("value", 10 * i));
            wcd.windDirection.put(new JSONObject().put("value", 0));
        }
        wcd.maxWindAverage = max;
        return wcd;
    }

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scaleTopIsTheNextStepAboveTheMaximumInTheChosenUnit() throws Exception {
        ClientFactory.WindChartData wcd = data(5, 50);
        // 0, 5, 11, 16 and 22 knots: light blue, blue and purple, whatever the unit shown
        List<String> arrows = Arrays.asList("arrow ff66ccff", "arrow ff66ccff", "arrow ff2060ff", "arrow ff2060ff",
                "arrow ffb040e0");

        // Each pair is a PREF_UNITS value and the top-of-scale label expected in that unit for a
        // 50 km/h maximum.
        String[][] tops = { { "0", "60 km/h" }, { "1", "40 kts" }, { "2", "8 Bft" } };
        for (String[] top : tops) {
            // commit() writes synchronously, so the unit is already set when the next ChartView is
            // built.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(ElviVikAndroid.PREF_UNITS, top[0]).commit();
            List<String> drawn = drawn(new ChartView(context, "title", wcd, ChartView.ARROW));
            assertTrue(drawn.toString(), drawn.contains(top[1]));
            // Only the colours depend on speed, so the same five arrows are expected whichever
            // unit is chosen.
            assertEquals(arrows, drawn.subList(drawn.size() - 5, drawn.size()));
        }
    }

    @Test
    public void newDataOfMorePointsAndAHigherMaximumIsDrawnWholeOnANewScale() throws Exception {
        ChartView chart = new ChartView(context, "title", data(5, 50), ChartView.ARROW);
        // The data changes from 5 points with maximum 50 to 8 points with maximum 100, so the top
        // label must move from 60 km/h to 120 km/h.
        chart.setWindChartData(data(8, 100));
        List<String> drawn = drawn(chart);
        assertTrue(drawn.toString(), drawn.contains("120 km/h"));
        // the eighth point, 70 km/h or 38 knots, is the only red one
        assertEquals("arrow ffff2020", drawn.get(drawn.size() - 1));
    }

    @Test
    public void barsAndLinesRiseFromTheBaselineToTheirShareOfTheScale() throws Exception {
        // 480 px high: the baseline is at 480 / 6 + 320 = 400, and 30 km/h of the 60 km/h top is
        // half of the 320 px chart
        for (int type : new int[] { ChartView.BAR, ChartView.LINE }) {
            ChartView chart = new ChartView(context, "title", data(5, 50), type);
            // This gives the view the bitmap's 800 by 480 size, which the expected heights below
            // are worked from.
            chart.layout(0, 0, 800, 480);
            List<String> drawn = drawn(chart);
            // For the 30 km/h bar the top is at 400 - 30 / 60 * 320 = 240 and the bottom at 401,
            // one pixel under the baseline. The line's ends fit the segment from 20 km/h (400 -
            // 106.7 ≈ 293) to 30 km/h (240).
            assertTrue(drawn.toString(), drawn.contains(type == ChartView.BAR ? "bar 240 401" : "line 293 240"));
        }
    }
}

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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

    /** the texts that a view draws, and "arrow" for each bitmap */
    public static List<String> drawn(View view) {
        final List<String> drawn = new ArrayList<String>();
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("arrow");
            }
        });
        return drawn;
    }

    @Test
    public void scaleTopIsTheNextStepAboveTheMaximumInTheChosenUnit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClientFactory.WindChartData wcd = new ClientFactory.WindChartData();
        wcd.endDate = 7200000;
        wcd.windAverage = new JSONArray();
        wcd.windDirection = new JSONArray();
        for (int i = 0; i < 5; i++) {
            wcd.windAverage.put(new JSONObject().put("value", 10 * i));
            wcd.windDirection.put(new JSONObject().put("value", 90 * i));
        }
        wcd.maxWindAverage = 50;

        String[][] tops = { { "0", "60 km/h" }, { "1", "40 kts" }, { "2", "8 Bft" } };
        for (String[] top : tops) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(ElviVikAndroid.PREF_UNITS, top[0]).commit();
            List<String> drawn = drawn(new ChartView(context, "title", wcd, ChartView.ARROW));
            assertTrue(drawn.toString(), drawn.contains(top[1]));
            assertEquals(5, Collections.frequency(drawn, "arrow"));
        }
    }
}

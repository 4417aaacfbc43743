/*
 * Robolectric tests of the application's ClientFactory against the stub server. A station is
 * loaded once and then served from the cache. Every chart duration returns thirty points whose
 * largest value equals maxWindAverage. An unknown station yields a ServerException with the
 * unknown-error title.
 */
package com.elvivik.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elvivik.android.ElviVikAndroid;
import com.elvivik.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StationsServer;

@RunWith(RobolectricTestRunner.class)
public class ClientFactoryTest {

    static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StationsServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static ClientFactory client() {
        // Uses the factory the application built in onCreate, pointed at the first entry of the
        // servers array.
        return ((ElviVikAndroid) RuntimeEnvironment.getApplication()).getClientFactory();
    }

    @Test
    public void loadsStationOnceThenKeepsIt() {
        StationInfo si = client().getStationInfoCache("1");
        assertEquals("Vik harbour", si.getName());
        assertEquals("vik", si.getShortId());
        assertEquals(2, si.getNbCamera());
        assertEquals(2, si.getCamera());
        // The same object comes back, so the second call was served from the cache.
        assertSame(si, client().getStationInfoCache("1"));
    }

    @Test
    public void windChartsHaveThirtyPointsAndTheirMaximum() throws Exception {
        // Each pair is a duration in seconds and the reduction sent with it.
        int[][] durations = { { 1800, 0 }, { 3600, 2 }, { 7200, 4 }, { 10800, 6 }, { 21600, 12 },
                { 43200, 24 }, { 86400, 48 }, { 172800, 96 } };
        for (int[] duration : durations) {
            ClientFactory.WindChartData wcd = client().getWindChart("2", duration[0], duration[1]);
            // Dates are in ms, so the span is the duration times 1000.
            assertEquals(duration[0] * 1000L, wcd.endDate - wcd.startDate);
            assertEquals(30, wcd.windAverage.length());
            assertEquals(30, wcd.windDirection.length());
            double max = 0;
            for (int i = 0; i < 30; i++) {
                max = Math.max(max, wcd.windAverage.getJSONObject(i).getDouble("value"));
            }
            // Compared exactly, so the server's maximum must be one of the returned values.
            assertEquals(max, wcd.maxWindAverage, 0);
        }
    }

    @Test
    public void unknownStationIsAServerError() throws IOException, JSONException {
        try {
            client().getWindChart("nowhere", 1800, 0);
            fail();
        } catch (ServerException e) {
            assertEquals(RuntimeEnvironment.getApplication().getText(R.string.server_unknown_error),
                    e.getLocalizedName());
        }
    }
}

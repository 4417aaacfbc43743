/*
 * Plain JUnit tests of the unit conversions in Utilities; they need no Android runtime.
 */
package com.elvivik.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void beaufortRangesAreHalfOpen() {
        // Each pair marks a boundary: 5.9 km/h is still force 1 while 6 is force 2, and 117.9 is
        // 11 while 118 is 12. So each range includes its lower bound only.
        assertEquals(0, Utilities.toBft(0.9f));
        assertEquals(1, Utilities.toBft(5.9f));
        assertEquals(2, Utilities.toBft(6f));
        assertEquals(11, Utilities.toBft(117.9f));
        assertEquals(12, Utilities.toBft(118f));
        // Negative speeds are not clamped to 0.
        assertEquals(-3, Utilities.toBft(-3.7f));
    }

    @Test
    public void speedPreferenceConvertsOnlyKnotsAndBeaufort() {
        // 20 km/h gives 11 knots. Unit 0 returns the value unchanged, and in the string form, text
        // that is not a number passes through unchanged.
        assertEquals(11, Utilities.toKts(20f));
        assertEquals(11f, Utilities.toSpeedPref(20f, 1), 0);
        assertEquals(4f, Utilities.toSpeedPref(20f, 2), 0);
        assertEquals(20f, Utilities.toSpeedPref(20f, 0), 0);
        assertEquals("11", Utilities.toSpeedPref("20", 1));
        assertEquals("abc", Utilities.toSpeedPref("abc", 0));
    }

    @Test
    public void directionsSnapToSixteenSectors() {
        // Sectors are 22.5 degrees wide and centred on their direction: 11.2 rounds down to 0,
        // 11.25 rounds up to 22.5, and 348.75 rounds up to 360, which is reported as 0.
        assertEquals(0f, Utilities.roundDirection(11.2f), 0);
        assertEquals(22.5f, Utilities.roundDirection(11.25f), 0);
        assertEquals(45f, Utilities.roundDirection(40f), 0);
        assertEquals(337.5f, Utilities.roundDirection(348.7f), 0);
        assertEquals(0f, Utilities.roundDirection(348.75f), 0);
        assertEquals(0f, Utilities.roundDirection(360f), 0);
        // Negative angles are returned as given.
        assertEquals(-10f, Utilities.roundDirection(-10f), 0);
    }
}

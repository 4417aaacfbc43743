/*
 * Checks res/values/public.xml against the built resources. For each public entry, the hexadecimal
 * id must equal the static field of the same name in the nested class R$type, read by reflection.
 * The resources must also name that id back as package:type/name.
 */
package com.elvivik.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void eachPinnedIdIsTheOneOfRAndFindsItsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Matcher pin = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("res/values/public.xml")), "UTF-8"));
        int pins = 0;
        while (pin.find()) {
            // The pattern captures the digits after 0x, so they are parsed as base 16.
            int id = Integer.parseInt(pin.group(3), 16);
            assertEquals(id, Class.forName("com.elvivik.android.R$" + pin.group(1)).getField(pin.group(2)).getInt(null));
            assertEquals("com.elvivik.android:" + pin.group(1) + "/" + pin.group(2), resources.getResourceName(id));
            pins++;
        }
        // The count catches a pattern that matches nothing, and adding or removing a public entry
        // means changing this number.
        assertEquals(22, pins);
    }
}

/*
 * Robolectric tests of ElviVikAndroid's error helpers. Each kind of exception is passed through
 * createException, and its localized title and fatal flag are checked. A fatal dialog is then
 * shown over a real activity, its Quit button is clicked, and the activity is checked to be
 * finishing.
 */
package com.elvivik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.elvivik.android.model.ElviVikException;
import com.elvivik.android.model.ServerException;

import java.io.IOException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElviVikAndroidTest {

    @Test
    public void exceptionsBecomeNamedErrorsAndOnlyUnknownOnesAreFatal() {
        Context context = RuntimeEnvironment.getApplication();
        ServerException server = new ServerException("name", "message");
        // An ElviVikException subclass must come back as the same object, not wrapped.
        assertSame(server, ElviVikAndroid.createException(context, server));

        ElviVikException network = ElviVikAndroid.createException(context, new IOException());
        assertEquals(context.getText(R.string.network_error), network.getLocalizedName());
        assertFalse(network.isFatal());

        ElviVikException data = ElviVikAndroid.createException(context, new JSONException("bad"));
        // A JSON failure is reported as a server error, so the result keeps ServerException's
        // type.
        assertTrue(data instanceof ServerException);
        assertEquals(context.getText(R.string.server_invalid_data), data.getLocalizedName());
        assertFalse(data.isFatal());

        ElviVikException unknown = ElviVikAndroid.createException(context, new IllegalStateException());
        assertEquals(context.getText(R.string.unknown_error), unknown.getLocalizedName());
        // Only the exception of no known kind is fatal.
        assertTrue(unknown.isFatal());
    }

    @Test
    public void fatalDialogQuitsTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = ElviVikAndroid.buildFatalErrorDialog(activity,
                new ElviVikException("Unknown error", "message", true));
        dialog.show();
        // The label comes from the application's resources for the default locale.
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click handling goes through the main looper, so the looper is idled before
        // the activity can be seen finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

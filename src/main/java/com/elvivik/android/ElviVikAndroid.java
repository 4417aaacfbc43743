/*
 * Application object that builds one ClientFactory for the first server listed in the resources,
 * plus static helpers shared by the activities. The helpers read the unit preference, turn any
 * caught exception into an ElviVikException with a localized title, and build the dialog that
 * shows it. createException sets the fatal flag only for exceptions of no known kind, and that
 * flag pairs with buildFatalErrorDialog, whose button finishes the activity.
 */
package com.elvivik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.elvivik.android.model.ClientFactory;
import com.elvivik.android.model.ElviVikException;
import com.elvivik.android.model.ServerException;

import java.io.IOException;

import org.json.JSONException;

/**
 * The ElviVik Android application: holds the one client of the stations' server.
 */
public class ElviVikAndroid extends Application {

	/** the unit setting: "0" km/h, "1" knots, "2" Beaufort */
	public static final String PREF_UNITS = "units";

	/**
	 * Built once in onCreate and handed to every caller of getClientFactory, so its station cache
	 * lasts as long as the application object.
	 */
	private ClientFactory clientFactory;

	@Override
	public void onCreate() {
		super.onCreate();
		// The activities load their station and first chart on the main thread.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		// Only the first entry of the servers array is used, and the factory appends paths such as
		// "stations/1" directly to it.
		clientFactory = new ClientFactory(this, getResources().getStringArray(R.array.servers)[0]);
	}

	/**
	 * @return the client of the stations' server
	 */
	public ClientFactory getClientFactory() {
		return clientFactory;
	}

	/**
	 * @return the unit setting: 0 km/h (when unset), 1 knots, 2 Beaufort
	 */
	public static int readUnits(Context context) {
		// The preference is stored as a string, so it is parsed here; with no saved value the
		// default "0" gives km/h.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_UNITS, "0"));
	}

	/**
	 * Turns any exception into one that can be shown
	 */
	public static ElviVikException createException(Context context, Exception e) {
		// The order of the tests matters: subclasses such as ServerException come back unchanged,
		// network and JSON failures get their own titles and stay non-fatal, and anything else
		// becomes a fatal unknown error whose message is the exception's toString.
		if (e instanceof ElviVikException) {
			return (ElviVikException) e;
		} else if (e instanceof IOException) {
			return new ElviVikException(context.getText(R.string.network_error),
					context.getText(R.string.server_connection_error));
		} else if (e instanceof JSONException) {
			// The JSON parser's message becomes the dialog text, under the invalid-data title.
			return new ServerException(context.getText(R.string.server_invalid_data), e.getMessage());
		}
		return new ElviVikException(context.getText(R.string.unknown_error), String.valueOf(e), true);
	}

	/**
	 * @return a dialog showing the exception, closed by OK
	 */
	public static AlertDialog buildErrorDialog(Activity activity, ElviVikException e) {
		// The OK button has no listener, so pressing it only closes the dialog.
		return new AlertDialog.Builder(activity).setTitle(e.getLocalizedName())
				.setMessage(e.getMessage()).setPositiveButton(R.string.button_ok, null).create();
	}

	/**
	 * @return a dialog showing the exception, whose Quit button finishes the activity
	 */
	public static AlertDialog buildFatalErrorDialog(final Activity activity, ElviVikException e) {
		return new AlertDialog.Builder(activity).setTitle(e.getLocalizedName())
				.setMessage(e.getMessage())
				.setPositiveButton(R.string.button_quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishes the activity captured as final when the dialog was built.
						activity.finish();
					}
				}).create();
	}
}

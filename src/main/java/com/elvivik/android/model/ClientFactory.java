/*
 * HTTP client for the stations' server. get fetches the server address plus a path, requires
 * status 200 and parses the body as one JSON object; any other status raises a ServerException
 * carrying the error body. getStationInfoCache builds a StationInfo from "stations/{id}" and keeps
 * it for the life of the factory. getWindChart requests "stations/{id}/windchart" on every call
 * and copies its fields into a WindChartData.
 */
package com.elvivik.android.model;

import android.content.Context;

import com.elvivik.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the stations' server (HTTP and JSON), with a cache of the stations' data.
 */
public class ClientFactory {

	/**
	 * A wind chart: the values are objects with a "value", newest first.
	 */
	public static class WindChartData {
		/** start and end of the chart, in ms */
		public long startDate;
		/**
		 * endDate minus startDate equals the requested duration, in ms.
		 */
		public long endDate;
		/** km/h */
		public JSONArray windAverage;
		/** degrees */
		public JSONArray windDirection;
		/** the highest windAverage value, in km/h */
		public double maxWindAverage;
	}

	private final Context context;
	private final String server;
	/**
	 * Filled only on success, so a station that failed to load is requested again on the next
	 * call.
	 */
	private final Map<String, StationInfo> stationInfoCache = new HashMap<String, StationInfo>();

	/**
	 * @param context
	 *            gives the names of the server's errors
	 * @param server
	 *            the server's address, ending with a slash
	 */
	public ClientFactory(Context context, String server) {
		this.context = context;
		this.server = server;
	}

	/**
	 * Returns the station's data from the cache, loading it from the server on a miss
	 * 
	 * @param stationId
	 *            the station's id
	 * @return the station's data
	 * @throws IllegalStateException
	 *             when the station can't be loaded
	 */
	public StationInfo getStationInfoCache(String stationId) {
		StationInfo stationInfo = stationInfoCache.get(stationId);
		if (stationInfo == null) {
			try {
				// Any failure is wrapped into an unchecked exception naming the station, and
				// nothing is cached: a network error, a bad status or a missing JSON field.
				stationInfo = new StationInfo(get("stations/" + stationId));
			} catch (Exception e) {
				throw new IllegalStateException("Unable to load station " + stationId, e);
			}
			stationInfoCache.put(stationId, stationInfo);
		}
		return stationInfo;
	}

	/**
	 * Loads a wind chart from the server
	 * 
	 * @param stationId
	 *            the station's id
	 * @param duration
	 *            seconds back from now
	 * @param reduction
	 *            how many one-minute samples make one point (0: none)
	 * @return the chart
	 */
	public WindChartData getWindChart(String stationId, int duration, int reduction)
			throws IOException, ServerException, JSONException {
		// duration and reduction are passed as query parameters unchanged, and the server decides
		// how many points come back.
		JSONObject json = get("stations/" + stationId + "/windchart?duration=" + duration
				+ "&reduction=" + reduction);
		WindChartData windChartData = new WindChartData();
		windChartData.startDate = json.getLong("startDate");
		windChartData.endDate = json.getLong("endDate");
		windChartData.windAverage = json.getJSONArray("windAverage");
		windChartData.windDirection = json.getJSONArray("windDirection");
		// Taken from the server rather than computed from windAverage.
		windChartData.maxWindAverage = json.getDouble("maxWindAverage");
		return windChartData;
	}

	private JSONObject get(String path) throws IOException, ServerException, JSONException {
		// Opening the connection does not send the request; getResponseCode below does.
		HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// The server's error body becomes the message shown to the user.
				throw new ServerException(context.getText(R.string.server_unknown_error),
						read(connection.getErrorStream()));
			}
			return new JSONObject(read(connection.getInputStream()));
		} finally {
			// Runs on success and on failure alike, after the body has been read.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in blocks of up to 4096 bytes until read returns -1 at the end of the stream.
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The bytes are decoded as UTF-8 only after all of them are read, so a character split
		// across two blocks stays whole.
		return out.toString("UTF-8");
	}
}

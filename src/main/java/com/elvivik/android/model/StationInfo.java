/*
 * Value object built once from a station's JSON object, with no setters. Every field is required,
 * so one missing or mistyped field fails the whole station.
 */
package com.elvivik.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current data of a station, as the server sends it.
 * 
 */
public class StationInfo {

	private final String name;
	private final String shortId;
	private final String lastTransmission;
	private final float windAverage;
	private final int nbCamera;
	private final int camera;

	/**
	 * Reads a station from the server's JSON
	 * 
	 * @param json
	 *            the station's object
	 * @throws JSONException
	 *             when a field is missing or of another type
	 */
	public StationInfo(JSONObject json) throws JSONException {
		name = json.getString("name");
		shortId = json.getString("shortId");
		lastTransmission = json.getString("lastTransmission");
		// The server's number is narrowed to float.
		windAverage = (float) json.getDouble("windAverage");
		nbCamera = json.getInt("nbCamera");
		camera = json.getInt("camera");
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the short id, which names the station's camera pictures
	 */
	public String getShortId() {
		return shortId;
	}

	/**
	 * @return the time of the last transmission, as text
	 */
	public String getLastTransmission() {
		return lastTransmission;
	}

	/**
	 * @return the current wind average in km/h
	 */
	public float getWindAverage() {
		return windAverage;
	}

	/**
	 * @return the number of cameras, numbered from 1
	 */
	public int getNbCamera() {
		return nbCamera;
	}

	/**
	 * @return the camera shown first, from 1 to getNbCamera()
	 */
	public int getCamera() {
		return camera;
	}
}

package com.elvivik.android.model;

/**
 * Indicates a server-side problem.
 * 
 */
public class ServerException extends ElviVikException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception
	 * 
	 * @param localizedName
	 *            the name of the exception (localized)
	 * @param message
	 *            the message
	 */
	public ServerException(CharSequence localizedName, CharSequence message) {
		// Passes both values unchanged to ElviVikException; this subtype only marks the server
		// as the source.
		super(localizedName, message);
	}

}

/*
 * Checked exception with a localized title and a flag saying whether the activity can go on; the
 * title and the message become the title and text of the dialog that shows it.
 */
package com.elvivik.android.model;

/**
 * A problem that the application can show to the user.
 * 
 */
public class ElviVikException extends Exception {

	private static final long serialVersionUID = 1L;

	private final CharSequence localizedName;
	private final boolean fatal;

	/**
	 * Creates a new exception that is not fatal
	 * 
	 * @param localizedName
	 *            the name of the exception (localized)
	 * @param message
	 *            the message
	 */
	public ElviVikException(CharSequence localizedName, CharSequence message) {
		this(localizedName, message, false);
	}

	/**
	 * Creates a new exception
	 * 
	 * @param localizedName
	 *            the name of the exception (localized)
	 * @param message
	 *            the message
	 * @param fatal
	 *            true when the activity cannot go on after it
	 */
	public ElviVikException(CharSequence localizedName, CharSequence message, boolean fatal) {
		// Exception keeps its message as a String, so the text is copied into one, and a null
		// message stays null.
		super(message == null ? null : message.toString());
		this.localizedName = localizedName;
		this.fatal = fatal;
	}

	/**
	 * @return the name of the exception (localized), the title of its dialog
	 */
	public CharSequence getLocalizedName() {
		return localizedName;
	}

	/**
	 * @return true when the activity cannot go on after this exception
	 */
	public boolean isFatal() {
		return fatal;
	}

}

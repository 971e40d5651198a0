package app.ui;

/**
 * Checked application exception. The no-argument form carries no message.
 */
public final class AppException extends Exception {

	public AppException() {
	}

	/**
	 * Constructor - passes the message on to the Exception object
	 * 
	 * @param message
	 *            the message pertaining to the error
	 */
	public AppException(String message) {
		super(message);
	}

}

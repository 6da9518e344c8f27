/*
 * The checked exception Crypt throws, with a message and any underlying cause.
 */
package sgcc.nds.util.net.crypt;

public class CryptException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptException(String message, Throwable cause) {
		super(message, cause);
	}
}

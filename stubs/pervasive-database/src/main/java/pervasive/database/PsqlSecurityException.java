/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: the database asks for a user name and password that were missing or wrong.
 */
public class PsqlSecurityException extends PsqlException {
	private static final long serialVersionUID = 1L;

	PsqlSecurityException(String message, int errorCode) {
		super(message, errorCode);
	}
}

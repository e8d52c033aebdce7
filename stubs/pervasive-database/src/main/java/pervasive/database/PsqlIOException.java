/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: the engine could not be reached (unknown host, closed session).
 */
public class PsqlIOException extends PsqlException {
	private static final long serialVersionUID = 1L;

	PsqlIOException(String message, int errorCode) {
		super(message, errorCode);
	}
}

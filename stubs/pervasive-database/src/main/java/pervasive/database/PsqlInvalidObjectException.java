/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: a call on a cursor, database or session that has been closed. Unchecked.
 */
public class PsqlInvalidObjectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	PsqlInvalidObjectException(String message) {
		super(message);
	}
}

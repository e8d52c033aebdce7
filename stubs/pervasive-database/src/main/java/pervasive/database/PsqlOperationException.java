/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: an operation ended with a non-zero status; getErrorCode() is that status.
 */
public class PsqlOperationException extends PsqlException {
	private static final long serialVersionUID = 1L;

	public PsqlOperationException(int operation, int status) {
		super("operation " + operation + " ended with status " + status, status);
	}
}

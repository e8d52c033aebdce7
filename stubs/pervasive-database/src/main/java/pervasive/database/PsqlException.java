/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code: it keeps its own files (see EngineFile).
 */
package pervasive.database;

/**
 * Stand-in: failure of the record API, carrying an engine status code.
 */
public class PsqlException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	PsqlException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

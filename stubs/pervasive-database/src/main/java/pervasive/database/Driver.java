/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: entry point that hands out sessions.
 */
public class Driver {

	private Driver() {
	}

	/**
	 * A new session; cheap and without checked exceptions (callers run it in a static initializer).
	 */
	public static Session establishSession() {
		return new Session();
	}
}

/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: a timestamp value read from a record (getTime() and toString() of java.sql.Timestamp).
 */
public class Timestamp extends java.sql.Timestamp {
	private static final long serialVersionUID = 1L;

	Timestamp(long time) {
		super(time);
	}
}

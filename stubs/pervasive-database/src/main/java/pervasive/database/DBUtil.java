/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

/**
 * Stand-in: helpers for setting up a cursor's buffers.
 */
public class DBUtil {

	private DBUtil() {
	}

	/**
	 * Puts the owner name, zero-terminated, in the data buffer for Open; null or "" means none.
	 */
	public static void setOwnerName(SCursor cursor, String owner) {
		byte[] name = owner == null ? new byte[0] : owner.getBytes(cursor.charset());
		cursor.setDBytes(0, name.length, name);
		cursor.setDInt1(name.length, (byte) 0);
		cursor.setDataSize(name.length + 1);
	}
}

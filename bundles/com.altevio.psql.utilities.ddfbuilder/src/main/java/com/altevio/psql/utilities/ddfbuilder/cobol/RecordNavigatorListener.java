package com.altevio.psql.utilities.ddfbuilder.cobol;

/**
 * Receives the record navigation requests.
 */
public interface RecordNavigatorListener {
	/**
	 * Called by RecordNavigator on the UI thread, once for each button press.
	 */
	public void getFirst();
	public void getNext();
	public void getPrevious();
	public void getLast();
}

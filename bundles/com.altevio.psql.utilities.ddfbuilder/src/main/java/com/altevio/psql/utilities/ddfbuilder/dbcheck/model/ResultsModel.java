/*
 * Holds the root of the check results tree. Facet results are filed into one StatusModel per
 * status, and listeners are told after each addition. The tree runs from this root through status
 * groups and facet results down to test results, and each level is linked to its parent when it is
 * added. save writes a dated header with the database name and location, then walks the tree
 * depth-first and leaves out passed test results.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Image;

public class ResultsModel extends NodeElement implements Comparator<StatusModel> {
	
	/**
	 * One StatusModel per StatusType, created for the first facet with that status, so there are
	 * at most four entries.
	 */
	private Map<StatusType, StatusModel> statusModelMap;
	private List<PropertyChangeListener> listeners;
	public static String RESULT_ADDED = "new_result_added";
	private IServerDatabase database;
	
	public ResultsModel(IServerDatabase db) {
		statusModelMap = new HashMap<StatusType, StatusModel>();
		listeners = new ArrayList<PropertyChangeListener>();
		setParent(null);
		database = db;
	}
	
	public void addTableResult(FacetResults results)
	{
		// The facet is filed under its status as it stands now, so results added to it later do
		// not move it to another group.
		StatusType status = results.getStatus();
		StatusModel statusModel = statusModelMap.get(status);
		
		if (statusModel == null) {
			statusModel = new StatusModel();
			statusModel.setStatus(status);
			statusModel.setParent(this);
			
			statusModelMap.put(status, statusModel);
		}
		
		statusModel.addTableResult(results);
		// Listeners get one event per added facet, named RESULT_ADDED, with no old or new value.
		firePropertyChangeListener(RESULT_ADDED);
	}
	
	//The array is sorted on-the-fly.  If all of the StatusModel
	//objects are found in the collection, the sequence is:
	//1) PASSED
	//2) ERROR
	//3) WARNING
	//4) UNKNOWN
	public StatusModel[] getStatusList()
	{
		List<StatusModel> statusList = new ArrayList<StatusModel>();
		statusList.addAll(statusModelMap.values());
		
		Collections.sort(statusList, this);
				
		return statusList.toArray(new StatusModel[statusList.size()]);
	}
	
	
	//Listener Methods
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (listener != null) {
			listeners.add(listener);
		}
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public void firePropertyChangeListener(String condition)
	{
		PropertyChangeEvent pce = new PropertyChangeEvent(this, condition, null, null);
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(pce);
		}
	}
	
	//INodeElement Methods
	@Override
	public INodeElement[] getChildren() {
		return getStatusList();
	}

	@Override
	public String getNodeDesc() {
		return "RESULTS";
	}

	@Override
	public Image getNodeImage() {
		return null;
	}

	@Override
	public int compare(StatusModel o1, StatusModel o2) {
		// PASSED is placed before any other status, and the rest follow by descending value, so
		// ERROR (8) comes before WARNING (4), which comes before UNKNOWN (1); two PASSED groups
		// never meet here because the map keeps one group per status.
		if (o2.getStatus() == StatusType.PASSED) return 1;
		if (o1.getStatus() == StatusType.PASSED) return -1;
		return (o2.getStatus().getIntVal()  - o1.getStatus().getIntVal());
	}

	public void save(File file) throws IOException {
		// PrintWriter swallows IOExceptions, so write errors are collected with checkError, which
		// also flushes, and are raised as an IOException after the file is closed.
		Writer writer = new PrintWriter(new FileWriter(file));
		writeHeader(writer);
		writeData(writer, this, 0);
		
		boolean failed = ((PrintWriter)writer).checkError();
		writer.close();
		if (failed) {
			throw new IOException("Error writing file " + file.getPath()); //$NON-NLS-1$
		}
	}
	
	//The file header appears as:
	//===============================================
	//	title
	//	Date Time
	//===============================================
	//
	//Database: database-name
	//Location: directory-of-database
	public void writeHeader(Writer writer)
	{
		((PrintWriter)writer).println("==============================================="); //$NON-NLS-1$
		((PrintWriter)writer).println(Messages.ResultsModel_3);

		SimpleDateFormat format;
		try {
			// If the pattern is rejected, the header falls back to the locale's long date format,
			// which has no time.
			format = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			format = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG);
		}
		((PrintWriter)writer).println(format.format(new Date(System.currentTimeMillis())));

		((PrintWriter)writer).println("==============================================="); //$NON-NLS-1$

		((PrintWriter)writer).println();
		
		String dbName;
		String dbLoc;
		try {
			// If either value cannot be read, both are reported as UNKNOWN and the save goes on.
			dbName = database.getDatabaseName();
			dbLoc = database.getDictionaryDirectory();
		} catch (DBException e) {
			dbName = "UNKNOWN"; //$NON-NLS-1$
			dbLoc = "UNKNOWN";	//$NON-NLS-1$
		}
		((PrintWriter)writer).println(Messages.ResultsModel_DBLabel + ": " + dbName); //$NON-NLS-1$
		((PrintWriter)writer).println(Messages.ResultsModel_DBLocLabel + ": " + dbLoc);	//$NON-NLS-1$
		
		((PrintWriter)writer).println();
	}

	//Writes the node tree depth-first, indenting each level.
	//Passed test results are skipped; error and warning results
	//are tagged and followed by their info message.
	private void writeData(Writer writer, INodeElement element, int level) throws IOException {
		if (element == null) {
			return;
		}
		
		// Only test results get a tag and an info message; other nodes print just their
		// description.
		String header = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$
		if (element instanceof TestResult) {
			TestResult tr = (TestResult)element;
			StatusType status = tr.getStatus();
			if (status == StatusType.PASSED) {
				// Only the passed leaf is dropped; its facet line is still printed even when every
				// result in it passed.
				return;
			}
			if (status == StatusType.ERROR) {
				header = Messages.ResultsModel_ErrorTag + "  "; //$NON-NLS-1$
			}
			// A result with UNKNOWN status prints with no tag.
			if (status == StatusType.WARNING) {
				header = Messages.ResultsModel_WarningTag + "  "; //$NON-NLS-1$
			}
			description = getInfoStringifNecessary(tr);
		}
		
		((PrintWriter)writer).println(getIndentString(level) + header + element.getNodeDesc() );
		if (description.length() > 0) {
			// Info lines go one level deeper than their result. With the root at level 0, a test
			// result sits at level 3 (9 spaces), and printInfoMsg adds one more level, so its info
			// lines get 15 spaces.
			printInfoMsg(writer, description, level + 1);
		}
		
		for (INodeElement ne : element.getChildren()) {
			writeData(writer, ne, level + 1);
		}
	}
	
	private String getInfoStringifNecessary(TestResult tr)
	{
		// Returns the info message whether or not it is empty; an empty message prints no info
		// lines.
		String defMsg = tr.getInfoMsg();
		if (defMsg.length() > 0) {
			return tr.getInfoMsg();
		}
		return defMsg;
	}

	
	private String getIndentString(int indent)
	{
		StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$
		
		// Three spaces per level; level 0 gives an empty string.
		for (int i = 0; i < indent; i++) {
			sb.append("   "); //$NON-NLS-1$
		}
		
		return sb.toString();
	}
	
	//Makes the info message more human readable by writing
	//each piece between tabs and line breaks on its own line
	private void printInfoMsg(Writer writer, String msg, int indent)
	{
		// Tabs, newlines, carriage returns and form feeds all split the message, and runs of them
		// give no empty lines, so a\tb\n\nc prints the three lines a, b and c.
		StringTokenizer st = new StringTokenizer(msg, "\t\n\r\f"); //$NON-NLS-1$
	    while (st.hasMoreTokens()) {
	        String token = st.nextToken();
			((PrintWriter)writer).println(getIndentString(indent + 1) + token);
	    }
	}

	/**
	 * @param db the database to set
	 */
	public void setDatabaseObject(IServerDatabase db) {
		database = db;
	}
	
	public void dispose() {
		// Listeners are kept; after this, addTableResult and getStatusList fail on the null map,
		// so dispose must be the last call.
		for (StatusModel sModel : statusModelMap.values()) {
			sModel.dispose();
		}
		statusModelMap.clear();
		statusModelMap = null;
	}
}

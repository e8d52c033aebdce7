/*
 * Shows one data file directory of a database as a facet whose children are its Btrieve files. For
 * a local server, the directory listing and the names from m_ddf.findRelativeFiles are each
 * checked by their first two bytes; for a remote server, the server's file list is used as given.
 * Load and refresh share the insert helpers, and refresh gathers lowercased names for
 * keepValidFacets. An old-format file found locally sets m_oldBtrieveFileFound, and at the end of
 * the pass that raises a warning dialog unless one has already been shown.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveError;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.javadti.DTICONSTS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

import pervasive.database.DBURI;

public class DDFDataPath extends FacetSet {
	DDFDataPathSet m_dps;
	String m_dataPath;
	DDFAccess m_ddf;
	/**
	 * m_oldBtrieveFileFound is cleared after each local load or refresh; m_beenWarned stays true
	 * once the dialog has been shown, so later passes open no further dialog.
	 */
	boolean m_oldBtrieveFileFound=false,m_beenWarned=false;
	private DDFDatabase database;
	private boolean isLocal = true;

	public DDFDataPath(DDFDataPathSet dataPathSet, String path, DDFDatabase db) {
		super("DDFDataPath");
		m_dps = dataPathSet;
		m_dataPath = path;
		// Only one separator is removed, so "C:\data\" becomes "C:\data", which is the form
		// getName returns and getDBFileName strips.
		if (m_dataPath.endsWith("\\") ||m_dataPath.endsWith("/")) 		//Strip off trailing slash on data path if it exists.
			m_dataPath = m_dataPath.substring(0, m_dataPath.length() - 1);
		m_ddf = new DDFAccess(m_dps.getDatabase());
		database = db;
		isLocal=database.getServer().isLocal();
	}
	
	public IServerDatabase getDatabase(){
		return m_dps.getDatabase();
	}
	
	protected void loadChildren() throws CoreException {
		if(isLocal){
			loadLocal();
		}
		else{
			loadRemote();
		}
	}

	/**
	 * An access-rights error triggers one reconnect and a single retry, whose own errors
	 * propagate. An invalid-path error leaves the list empty, so the path shows no children. Any
	 * other error is rethrown.
	 */
	private void loadRemote() throws CoreException, DBException {
		String []fileNames = new String[0];
		try{
			fileNames = database.getDatabase().getBtrieveFileList(m_dataPath);
		}
		catch(DBException e){
			int error = e.getErrorCode();
			if (error == DTICONSTS.P_E_ACCESS_RIGHT) {
				try {
					database.getDatabase().reconnectWithCredentials();
				} catch (LoginException e1) {
					throw e1;
				}
				fileNames = database.getDatabase().getBtrieveFileList(m_dataPath);
			}
			else if (error != DTICONSTS.P_E_INVALID_PATH) {
				throw e;
			}
		} 
		for (String name : fileNames) insertBtrieveFile(name,true);
		return;
	}
		

	/**
	 * A missing or non-directory path loads nothing. Names from findRelativeFiles are resolved
	 * against m_dataPath and inserted only when no child of that name exists yet, so a file that
	 * is both listed and named there appears once.
	 */
	private void loadLocal() throws CoreException, DBException, LoginException {
		File path = new File(m_dataPath);
		
		if (!path.isDirectory())
			return;
			
		File[] listFiles = path.listFiles(new FileFilter());
		for (File f : listFiles) insertIfBtrieveFile(f, true);
		for (String relativeName : m_ddf.findRelativeFiles()) {
			File f = new File(m_dataPath + File.separator + relativeName);
			if (getItem(getDBFileName(f)) == null) insertIfBtrieveFile(f, true);
		}
		if (m_oldBtrieveFileFound) warnPre6xBtrieveFilesFound();
		m_oldBtrieveFileFound = false;
	}

	protected void refreshChildren() throws CoreException {
		HashSet<String> oldItems;
		if(isLocal){
			try {
				oldItems = refreshLocal();
			} catch (InvalidObjectException e) {
				return;
			} 
		}
		else{
			oldItems = refreshRemote();
		}
		//ALWAYS keep valid items
		keepValidFacets(oldItems);
		fireFacetChangeEvent(getParent(), 32);
	}
	
	private HashSet<String> refreshRemote() throws CoreException, DBException{
		HashSet<String> oldItems = new HashSet<String>();
		String[] names = database.getDatabase().getBtrieveFileList(m_dataPath);
		for (int i = 0; i < names.length; ++i) {
			String name = names[i]; 
			if (getItem(name) == null){
				insertBtrieveFile(name,true);
			}
			oldItems.add(name.toLowerCase());
		}	
		return oldItems;
	}
	
	/**
	 * Unlike loadLocal, this throws when the directory is missing, and it records every name seen,
	 * including names of children already present, in the returned set.
	 */
	private HashSet<String> refreshLocal() throws CoreException, DBException, LoginException, InvalidObjectException{
		HashSet<String> oldItems = new HashSet<String>();
		File path = new File(m_dataPath);
		
		if (!path.isDirectory()) throw new InvalidObjectException("");
		
		File[] listFiles = path.listFiles(new FileFilter());
		for (File f : listFiles) {
			String name = getDBFileName(f); 
			if ((getItem(name)) == null) insertIfBtrieveFile(f, true);
			oldItems.add(name.toLowerCase());
		}	
		for (String relativeName : m_ddf.findRelativeFiles()) {
			File f = new File(m_dataPath + File.separator + relativeName);
			String name = getDBFileName(f); 
			if (getItem(name) == null) insertIfBtrieveFile(f, true);
			oldItems.add(name.toLowerCase());
		}
		if (m_oldBtrieveFileFound) warnPre6xBtrieveFilesFound();
		m_oldBtrieveFileFound = false;
		return oldItems;
	}

	public class FileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			
			try {
				File test = new File(dir.getCanonicalPath() + File.separatorChar + name);
				if (!test.isFile())
					return false;
			} catch (IOException e) {
				DDFBuilderPlugin.getDefault().log(e);
				return false;
			}
			return true;
		}
	}
	
	/*
	 * insert a new DDFBtrieveFile
	 * 
	 */
	private void insertIfBtrieveFile(File item, boolean exist) throws CoreException {		
		// Files ending in .DDF in any case are skipped before they are opened. Of the first two
		// bytes, "FC" adds the file and two zero bytes send it to testForPre6XFile. Any other
		// pair, or fewer than two bytes read, skips the file without a message.
		if (!item.exists())
			return;
		if (!item.isFile())
			return;
		try {
			String fileName = item.getCanonicalPath();
			//skip DDF files here
			if (fileName.toUpperCase().endsWith(".DDF"))
				return;
			
			FileInputStream is = new FileInputStream(item.getCanonicalPath());
			try {
				byte[] microHeader = new byte[2];
				int bytesRead = is.read(microHeader, 0, 2);
				if (bytesRead <= 1)
					return;
				//BTRIEVE FILE
				if (microHeader[0] == 'F' && microHeader[1] == 'C') {
					String newName = getDBFileName(item);
					insertBtrieveFile(newName, exist);				
				} else if (microHeader[0] == 0 && microHeader[1] == 0) {
					//PRE-6X BTRIEVE FILE, warn user with a dialog. 
					if (testForPre6XFile(item)) m_oldBtrieveFileFound = true;
				}
			} finally {
				is.close();
			}
		} catch (FileNotFoundException e) {
			DDFBuilderPlugin.getDefault().log(e);
		} catch (IOException e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
	}

	/**
	 * Names whose last four characters are .ddf in any case are dropped; this check is the only
	 * filter on remote names. With exist true, getSize is called on the new child right after
	 * insert.
	 */
	private void insertBtrieveFile(String fileName, boolean exist) throws CoreException {
		if (fileName.length() >= 4) {
			String ending = fileName.substring(
					fileName.length() - 4, fileName.length());
			if (ending.compareToIgnoreCase(".ddf") == 0)
				return;
		}
		DBURI dburi = DBURI.createDBFileURI(
				m_dps.getDatabase().getServer().getName(), m_dps.getDatabase().getName(), fileName);
		
		DDFBtrieveFileSet nbf = new DDFBtrieveFileSet(this, dburi);
		insert(nbf);
		if (exist) nbf.getSize();
	}
	/**
	 * Removes m_dataPath plus a separator to get the name used for child lookups: with m_dataPath
	 * "C:\data", "C:\data\sub\a.mkd" gives "sub\a.mkd".
	 */
	private String getDBFileName(File item) { 
		return item.getPath().replace(m_dataPath + File.separator, "");
	}
	
	private void warnPre6xBtrieveFilesFound() {
		if (m_beenWarned)
			return;
		// asyncExec posts the dialog to the workbench display thread, so the caller does not
		// block, and m_beenWarned is set only after the dialog opens there.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() { public void run() {
			MessageDialog dlg = new MessageDialog(null, Messages.Pre6xBtrieveFilesFoundDialog_title, null,
					NLS.bind(Messages.Pre6xBtrieveFilesFoundDialog_text, m_dataPath), MessageDialog.WARNING,
					new String[] { Messages.Ok }, 0);
			dlg.open();	
			m_beenWarned = true;
			}
		});
	}
	
	
	/**
	 * Probes the file through a temporary DDFBtrieveFileSet that is never inserted. Only
	 * B_NOT_A_BTRIEVE_FILE returns false; success or any other Btrieve error logs a warning with
	 * the absolute path and returns true.
	 */
	private boolean testForPre6XFile(File item) {
		DBURI dburi = DBURI.createDBFileURI(
				m_dps.getDatabase().getServer().getName(), m_dps.getDatabase().getName(), getDBFileName(item));
		
		DDFBtrieveFileSet bf = new DDFBtrieveFileSet(this, dburi);
		try {
			bf.getFileSpec();
		} catch (BtrieveException e) {
			if (e.getBtrieveError() == BtrieveError.B_NOT_A_BTRIEVE_FILE)
				return false;
		}
		DDFBuilderPlugin.getDefault().logWarning(NLS.bind(Messages.Pre6xBtrieveFilesFoundLog_text, item.getAbsolutePath()));
		return true;
	}
	
	@Override
	public String getName() {
		return m_dataPath;
	}


	public boolean isPermanent() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * The directory is removed on the server through the parent before the base delete; if that
	 * removal throws, the facet itself is not deleted.
	 */
	@Override
	public void delete() throws CoreException{
		((DDFDataPathSet)getParent()).deleteDataFileDirectory(getName());
		super.delete();
	}
}

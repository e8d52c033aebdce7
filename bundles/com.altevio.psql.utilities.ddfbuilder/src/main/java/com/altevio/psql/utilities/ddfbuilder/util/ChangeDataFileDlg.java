/*
 * Dialog that lets the user point a table's dictionary definition at a different physical data
 * file. createDialogArea fills the text field with the current file's full path, and that same
 * call sets fileSep and isRelativePath, which later path building and validation read. Each edit
 * is validated, and the result enables or disables the OK button that createButtonsForButtonBar
 * captured. Pressing OK turns the chosen path into a bare name or a dictionary-relative path and
 * runs an ALTER TABLE statement against the table's database.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangeDataFileDlg extends TitleAreaDialog
{
	private DDFTable table;
	private Text fileTextCtrl;
	/**
	 * Set when the stored file name already contains a separator; it makes getDataPath return the
	 * dictionary directory instead of the file set's parent.
	 */
	private boolean isRelativePath = false;
	private String existingDataFile;
	private String newDataFile;
	private Button okButton;
	private boolean isLocal;
	/**
	 * Either '\\' or '/', chosen in getFileNameAndPath from whether the dictionary path starts
	 * with '/'; validation and relative-path building both use it.
	 */
	private char fileSep;
	private static final char LINUX_FILESEP = '/';
			
	public ChangeDataFileDlg(Shell parentShell, DDFTable table)
	{
		super(parentShell);
		this.table = table;
		// Read once here, so later validation uses the server locality as it was when the dialog
		// was built.
		this.isLocal = table.getDatabase().getServer().isLocal();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Create the composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		label.setLayoutData(data);

		// The window title is "database:table", or empty if the database name cannot be read.
		parent.getShell().setText(getTitle());
		setTitle(Messages.ChangeDataFileDlg_DlgTitle);
		setMessage(Messages.ChangeDataFileDlg_DlgMsg);

		// Physical file
		new Label(composite, SWT.NONE).setText(Messages.ChangeDataFileDlg_label_newFile);
		fileTextCtrl = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		fileTextCtrl.setLayoutData(data);
		// This must run before any edit or browse, because it initialises fileSep and
		// isRelativePath.
		existingDataFile = getFileNameAndPath();
		// The text is set before the listener is attached, so no validation runs while okButton is
		// still null; JFace creates the button bar after the dialog area.
		fileTextCtrl.setText(existingDataFile);
		fileTextCtrl.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				newDataFile = fileTextCtrl.getText();
				isValidFileAndPath();
			}

			private void isValidFileAndPath()
			{
				if (isLocal && (fileSep != ChangeDataFileDlg.LINUX_FILESEP && (newDataFile == null || newDataFile.length() < 2 || newDataFile.charAt(1) != ':')))
				{				
					// Rule for a local server with a backslash-style dictionary: the path needs a
					// drive colon at index 1. "C:\data\t.mkd" passes, "data\t.mkd" fails.
					setErrorMessage(Messages.ChangeDataFileDlg_Error_Path);
					okButton.setEnabled(false);
				}
				else if (!isLocal && (newDataFile.length() < 2 || !getDictonaryPath().regionMatches(true, 0, newDataFile, 0, 2)))
				{
					// Rule for a remote server: the first two characters must match the dictionary
					// path, ignoring case. For example, dictionary "C:\db" accepts
					// "c:\files\t.mkd".
					setErrorMessage(Messages.ChangeDataFileDlg_Error_IncompatiblePathFormat);
					okButton.setEnabled(false);
				}
				else if (isLocal && ((newDataFile.length() == 0 || newDataFile.charAt(0) != ChangeDataFileDlg.LINUX_FILESEP) && !isValidFile(newDataFile)))
				{
					// A local path that does not start with '/' must name an existing regular
					// file; '/'-rooted paths skip this existence check.
					setErrorMessage(Messages.ChangeDataFileDlg_Error_InvalidFile);
					okButton.setEnabled(false);
				}
				else if (isLocal && !isFilePathInDataPaths(new File(newDataFile)) && !(existingDataFile.regionMatches(true, 0, newDataFile, 0,
						2)))
				{
					// A local file outside every data directory must keep the same first two
					// characters, the drive, as the existing file path.
					setErrorMessage(Messages.ChangeDataFileDlg_Error_Drive);
					okButton.setEnabled(false);
				}
				else
				{
					// All checks passed, so the error message is cleared and OK is enabled.
					setErrorMessage(null);
					okButton.setEnabled(true);
				}

			}

			private boolean isValidFile(String newDataFile)
			{
				File file = new File(newDataFile);

				if (file.exists() && file.isFile())
					return true;

				return false;
			}

		});

		Button browseBtn = new Button(composite, SWT.NONE);
		browseBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				FileDialog dialog = new FileDialog(composite.getShell(), SWT.OPEN);
				// The browser starts in the same directory used to build the initial path; the
				// chosen name goes through setText and so triggers validation.
				dialog.setFilterPath(getDataPath());
				String fileName = dialog.open();
				if (fileName != null)
					fileTextCtrl.setText(fileName);
			}
		});
		browseBtn.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		browseBtn.setText(Messages.Browse);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);		
		
		// This is the only place okButton is assigned; the modify listener above depends on it.
		okButton = getButton(IDialogConstants.OK_ID);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				updateDataFileForTable();
			}

			private void updateDataFileForTable()
			{				
				// newDataFile stays null until the text is edited, so OK without any edit issues
				// no SQL.
				if (newDataFile == null)
					return;	
				
				// Quote characters are doubled so the name and path stay inside their delimiters
				String sql = "ALTER TABLE \"" + table.getName().replace("\"", "\"\"") + "\" IN DICTIONARY USING '"
						+ getFileRelativePath(newDataFile).replace("'", "''") + "';";
				try
				{
					table.getDatabase().executeSQLCommand(sql);
					DDFBuilderPlugin.getDefault().logInfo(sql);
				}
				catch (LoginException e)
				{
					DDFBuilderPlugin.getDefault().showDialogAndLog(e);
				}
				catch (DBException e)
				{
					DDFBuilderPlugin.getDefault().showDialogAndLog(e);
				}
				
			}
		});
	}
	
	/**
	 * A file inside one of the database's data directories is stored by bare name; otherwise its
	 * path is made relative to the dictionary directory, e.g. dictionary C:\data\db and file
	 * C:\data\files\t.mkd give ..\files\t.mkd.
	 */
	private String getFileRelativePath(String fileNamePath)
	{
		File file = new File(fileNamePath);

		if (isFilePathInDataPaths(file))
			return file.getName();
		else
			return getRelativePath(new File(getDictonaryPath()), file);
	}
	
	/**
	 * The parent path string is compared, ignoring case, with each data directory string exactly,
	 * so "C:\data\" would not match "C:\data". A file with no parent, or a runtime failure while
	 * reading the directories, counts as not found.
	 */
	private boolean isFilePathInDataPaths(File file)
	{	
		String parent = file.getParent();
		if (parent == null)
			return false;
		
		try
		{
			String[] dataPaths = table.getDatabase().getDataFileDirectories();
			for (String path : dataPaths)
			{
				if (path.equalsIgnoreCase(parent))
					return true;
			}
		} catch (RuntimeException e)
		{
			return false;
		}

		return false;
	}

	/**
	 * Example with a backslash separator: a stored name "sub\t.mkd" marks the path relative and
	 * returns dictionary + "\t.mkd"; a plain "t.mkd" is joined to the file set's parent name, or
	 * returned alone if that name is empty.
	 */
	private String getFileNameAndPath()
	{
		String fileName = getFileName();
		fileSep = '\\';
		
		if (getDictonaryPath().indexOf(ChangeDataFileDlg.LINUX_FILESEP) == 0)
			fileSep = ChangeDataFileDlg.LINUX_FILESEP;
		
		String dataPath = getDataPath();
		if (fileName.indexOf(fileSep) >= 0)
		{
			isRelativePath = true;
			String tmpFilename = fileName.substring(fileName.lastIndexOf(fileSep) + 1);
			return dataPath + fileSep + tmpFilename;
		}
		if (dataPath.length() > 0)
			return dataPath + fileSep + getFileName();
		else
			return getFileName();
	}

	private String getTitle()
	{
		try
		{
			return table.getDatabase().getDatabaseName() + ":" + table.getName();
		}
		catch (DBException e)
		{			
			DDFBuilderPlugin.getDefault().log(e);
		}
		
		return "";
	}
	
	/**
	 * Returns "" on a runtime error, so the callers' indexOf and regionMatches still work, but
	 * match nothing useful.
	 */
	private String getDictonaryPath()
	{	
		try
		{
			return table.getDatabase().getDictionaryDirectory();
		}
		catch (RuntimeException e)
		{
			DDFBuilderPlugin.getDefault().log(e);
		}
		
		return "";
	}
	
	/**
	 * The result depends on isRelativePath, so this only gives the intended directory after
	 * getFileNameAndPath has run.
	 */
	private String getDataPath()
	{
		if (isRelativePath)
		{
			return getDictonaryPath();
		}
		else
		{
			DDFBtrieveFileSet fileSet = table.getBtrieveFileSet();
				if (fileSet != null)
					return fileSet.getParent().getName();
		}
		return "";
	}

	private String getFileName()
	{
		DDFBtrieveFileSet fileSet = table.getBtrieveFileSet();
		if (fileSet != null)
			return fileSet.getFileName();
		return "";
	}
	
	/**
	 * Lists the canonical path's components from the leaf up to the root, whose name is usually
	 * ""; returns null if canonicalisation fails.
	 */
	private List<String> getPathList(File baseFile)
	{
		List<String> result = new ArrayList<String>();
		File file;
		try {
			file = baseFile.getCanonicalFile();
		
			while(file != null)
			{
				result.add(file.getName());
				file = file.getParentFile();
			}
		} catch (IOException e) {

			DDFBuilderPlugin.getDefault().log(e);
			result = null;
		}

		return result;
	}

	/**
	 * Trace: r for C:\data\db is [db, data, ""] and f for C:\data\files\t.mkd is [t.mkd, files,
	 * data, ""]. The shared tail "" and "data" is skipped, leaving i=0 and j=1. That adds one
	 * "..\", then "files\", then "t.mkd", giving ..\files\t.mkd.
	 */
	private String matchPathLists(List<String> r, List<String> f)
	{
	    int i;
	    int j;
	    String result = "";
	    // start at the root, the last element of each list,
	    // and iterate while both lists are equal
	    i = r.size()-1;
	    j = f.size()-1;

	    // first eliminate common root
	    while( (i >= 0)&&(j >= 0)&&(r.get(i).equalsIgnoreCase(f.get(j))) )
	    {
	        i--;
	        j--;
	    }

	    // for each remaining level in the home path, add a ..
	    for( ; i >= 0; i--)
	    {
	        result += ".."+fileSep;
	    }

	    // for each level in the file path, add the path
	    for( ; j >= 1; j--)
	    {
	        result += f.get(j)+fileSep;
	    }

	    // file name
	    result += f.get(j);

	    return(result);
	}

	/**
	 * Makes the path of baseFile relative to pathNow. For pathNow /home/user/foo/bar and
	 * baseFile /home/user/fum/pom the result would be ../../fum/pom
	 */
	public String getRelativePath(File pathNow, File baseFile)
	{
		// If either path cannot be canonicalised, the target's own path is returned unchanged.
		List<String> p = getPathList(pathNow);
	    List<String> f = getPathList(baseFile);

	    String relpath = "";
	    if (p == null || f == null)
	    	return baseFile.getPath();
	    relpath = matchPathLists(p, f);
	    return relpath;

	}

}

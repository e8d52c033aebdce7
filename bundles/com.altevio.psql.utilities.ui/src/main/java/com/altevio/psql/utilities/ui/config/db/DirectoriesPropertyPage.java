/*
 * Edits a database's dictionary directory and its list of data-file directories on a property
 * page. createContents reads both values from the IServerDatabase once, then builds a
 * DirectoryFieldEditor and a DataDirList whose Add button opens NewDataPathDialog. load() copies
 * the values read at that point into both editors, and performDefaults calls it again, so Defaults
 * restores what the page first saw. performOk writes the dictionary directory only when it differs
 * ignoring case. It writes the data list unless that list has the same length and
 * case-insensitively equal entries at each index.
 */
package com.altevio.psql.utilities.ui.config.db;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import java.util.HashSet;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;

/**
 * a property page to edit a database's dir entries
 */
public class DirectoriesPropertyPage extends FieldEditorPropertyPage {
	/**
	 * Set in createContents; performOk relies on createContents having run first.
	 */
	private IServerDatabase database;

	/**
	 * This value and the one below are read once when the page is created; they are restored by
	 * Defaults.
	 */
	private String defaultDictDir;
	private String[] defaultDataDirs;

	/**
	 * Both editors are created in createContents; load and performOk use them, so they must not
	 * run before it.
	 */
	private DirectoryFieldEditor dfe;
	private DataDirList lfe; 

	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.altevio.psql.utilities.ui.dbDirectoriesPropPage");
		// add workbench help id
		Composite composite = FieldEditorPropertyPage.getComposite(parent);

		database = (IServerDatabase) getElement();
		// save defaults
		defaultDictDir = database.getDictionaryDirectory();
		defaultDataDirs = database.getDataFileDirectories();

		Composite dirComp = FieldEditorPropertyPage.createDefaultComposite(composite);
		dfe = new DirectoryFieldEditor("dfe", "Dictionary Location", dirComp);

		Composite dataDirsComp = FieldEditorPropertyPage.createDefaultComposite(composite);
		lfe = new DataDirList(dataDirsComp);
		load();

		return parent;
	}

	public void load() {
		dfe.setStringValue(defaultDictDir);
		// DataDirList.load clears the list first, so pressing Defaults repeatedly does not
		// duplicate entries.
		lfe.load(defaultDataDirs);
	}

	protected void performDefaults() {
		load();
	}

	public boolean performOk() {
		String dictLoc = dfe.getStringValue();
		String[] dataDirs = lfe.getItems();
		String[] savedDataDirs = database.getDataFileDirectories();

		// Case-insensitive, so changing "C:\Data" to "c:\data" is not written back.
		if (!dictLoc.equalsIgnoreCase(database.getDictionaryDirectory())) {
			database.setDictionaryDirectory(dictLoc);
		}

		// A null saved list or a length change skips the comparison and falls through to the save
		// below; for example, saved ["A","B"] edited to ["a","b"] writes nothing, while ["A","C"]
		// is saved at index 1.
		if (savedDataDirs != null && dataDirs.length == (savedDataDirs.length)) {
			// compare matching indexes
			// if not equal, save..otherwise, return.
			for (int i = 0; i < savedDataDirs.length; i++) {
				if (savedDataDirs[i].equalsIgnoreCase(dataDirs[i]) == false) {
					database.setDataFileDirectory(dataDirs);
					return true;
				}
			}
			return true;
		}
		database.setDataFileDirectory(dataDirs);
		return true;
	}

	private class DataDirList extends ListEditor {

		private Composite parent;
		public DataDirList(Composite parent) {
			super("temp","Data Directories",parent);
			this.parent = parent;
		}   

		protected String createList(String[] items) {
			return null;
		}

		protected String getNewInputObject() {
			// send existing dirs to the dialog
			HashSet dirs = new HashSet();
			String[] existing = getItems();
			for (int i = 0; i < existing.length; i++) {
				dirs.add(existing[i].toUpperCase());
			}
			NewDataPathDialog dialog = 
				new NewDataPathDialog(DirectoriesPropertyPage.this.getShell(), dirs); 
			dialog.open();
			String path = dialog.getDataPath();
			if (path != null && path.length() > 0) {
				// The chosen path is added straight to the list control, and returning null keeps
				// ListEditor from adding anything itself.
				this.getListControl(parent).add(path);
			}
			return null;
		}

		protected String[] parseString(String stringList) {
			// The string argument is ignored; the database's current directories are returned.
			return DirectoriesPropertyPage.this.database.getDataFileDirectories();
		}

		public String[] getItems() {
			// Reads the list widget itself, so the result includes unsaved additions and removals.
			return this.getListControl(parent).getItems();
		}

		public void load(String[] dirs) {
			List list = this.getListControl(parent);
			list.removeAll();
			for (int i = 0; i < dirs.length; i++) {
				list.add(dirs[i]);
			}
		}

		public void load() {
			// Clears the default flag, appends the database's directories through doLoad, then
			// refreshes validity.
			setPresentsDefaultValue(false);
			doLoad();
			refreshValidState();
		}

		protected void doLoad() {
			List list = this.getListControl(parent);
			if ( list != null) {
				// Entries are appended without clearing the list first.
				String[] dataFileDirs = DirectoriesPropertyPage.this.database.getDataFileDirectories();
				for (int i = 0; i < dataFileDirs.length; i++) {
					list.add(dataFileDirs[i]);
				}
			}
		}
	}
}

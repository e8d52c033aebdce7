/*
 * Wraps a table's metadata as the input passed to the DDF editor, whose init reads the model back
 * through getModel. The name is the table name, and the tooltip joins server, database and table.
 * Equality and hashing use that same server, database and table key with case ignored, so the
 * workbench can find an editor already open on the table.
 */
package com.altevio.psql.utilities.ddfbuilder.editors;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DDFEditorInput implements IEditorInput {

	private IMetaData model;
	
	public DDFEditorInput(IMetaData model) {
		super();
		this.model = model;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {		
		return model.getTableName();
	}

	/**
	 * Returning null means the editor is not saved and restored with the workbench state.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		try {
			// A DBException here yields an empty tooltip instead of propagating.
			return "[" + model.getDatabase().getServer().getName() + "]" + model.getDatabase().getDatabaseName() + ":" +model.getTableName();
		} catch (DBException e) {
			return "";
		}
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public IMetaData getModel() {
		return model;
	}

	/**
	 * Two editor inputs are equal if they are on the same server, and their dbname and tablename are equal
	 */
	public boolean equals(Object obj) {
		if ( obj instanceof DDFEditorInput) {
			try {
				DDFEditorInput edInput = (DDFEditorInput)obj;
				IMetaData edInputModel = edInput.getModel();
				// Parts are joined without separators, so server "ab" with database "c" gives the
				// same key as server "a" with database "bc".
				String edInputKey = edInputModel.getDatabase().getServer().getName() + edInputModel.getDatabase().getDatabaseName() 
									+ edInputModel.getTableName();
				String key = model.getDatabase().getServer().getName() + model.getDatabase().getDatabaseName() 
						+ model.getTableName();							
				return edInputKey.equalsIgnoreCase(key);
			} catch (DBException ignore) {
			}
		}
		// Reached for other types and when either key cannot be built.
		return false;
	}

	public int hashCode() {
		// Case is folded per character, as equals compares the keys ignoring case.
		try {
			String key = model.getDatabase().getServer().getName() + model.getDatabase().getDatabaseName() 
					+ model.getTableName();
			int hash = 0;
			for (int i = 0; i < key.length(); i++) {
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
			}
			return hash;
		} catch (DBException ignore) {
		}
		// Returns 0 when the key cannot be built.
		return 0;
	}

}

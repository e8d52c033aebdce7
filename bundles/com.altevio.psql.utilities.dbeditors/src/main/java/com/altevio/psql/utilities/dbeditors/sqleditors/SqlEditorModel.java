package com.altevio.psql.utilities.dbeditors.sqleditors;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.SqlEditorInput;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the SQL editor for a database object's SQL: a new view, procedure, function or
 * trigger from its template, or an existing view's definition. The text is run from the editor;
 * the input itself saves nothing.
 */
public class SqlEditorModel extends SqlEditorInput
{
	private final IDatabase database;
	private final Object dbObject;
	private final String name;
	private final boolean isNew;
	private final boolean allowsExecution;

	public SqlEditorModel(IDatabase database, Object dbObject, String name, boolean isNew)
	{
		this(database, dbObject, name, isNew, true);
	}

	public SqlEditorModel(IDatabase database, Object dbObject, String name, boolean isNew, boolean allowsExecution)
	{
		this.database = database;
		this.dbObject = dbObject;
		this.name = name;
		this.isNew = isNew;
		this.allowsExecution = allowsExecution;
	}

	public IDatabase getDatabase()
	{
		return database;
	}

	public boolean allowsSQLExecution()
	{
		return allowsExecution;
	}

	public boolean doSave()
	{
		return false;
	}

	public boolean doSaveAs()
	{
		return false;
	}

	public boolean exists()
	{
		return !isNew;
	}

	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public String getName()
	{
		return name;
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	public String getToolTipText()
	{
		return name;
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		return null;
	}

	/**
	 * An existing object opens once: its input equals another on the same object.
	 */
	public boolean equals(Object obj)
	{
		if (isNew || !(obj instanceof SqlEditorModel))
			return this == obj;
		return dbObject.equals(((SqlEditorModel) obj).dbObject);
	}

	public int hashCode()
	{
		return isNew ? System.identityHashCode(this) : dbObject.hashCode();
	}
}

package com.altevio.psql.utilities.sqleditor.dm;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.IFileSqlEditorInput;
import com.altevio.psql.utilities.sqleditor.ISqlDocumentProvider;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SqlEditorInput;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a table of a database, optionally backed by a file.
 */
public class SQLDMEditorInput extends SqlEditorInput implements IFileSqlEditorInput
{
    private ISqlDocumentProvider provider; 
    private String  tableName;

    private IDatabase database;
    private File file = null;

    /**
     * The provider goes only to setDocumentProvider, and the database may be null. Without a
     * database, server and database names read as "".
     */
    public SQLDMEditorInput(String tableName, IDatabase database, ISqlDocumentProvider provider)
    {
        super();
        this.tableName = tableName;
        this.database = database;
        this.setDocumentProvider(provider);
        
    }

    public boolean doSaveAs()
    {
        return false;
    }

    public boolean doSave()
    {
        return false;
    }

    public String getName()
    {

        // Once a file is attached, the input is named after the file rather than the table.
        if (file!=null)
        {
            return file.getName();
        }
        else
        {
            return getTableName();
        }
        
    }

    /**
     * Returns the tableName.
     * 
     * @return String
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Returns the serverName.
     * 
     * @return String
     */
    public String getServerName()
    {
        if (database == null) {
            return ""; //$NON-NLS-1$
        }
        return database.getServer().getName();
        
    }

    public int hashCode()
    {
        // Not taken from the file: SQLEditor.doSave sets it while the input is a map key.
        if (database == null) {
            // Without a database, the hash depends on the table name alone. Otherwise it is
            // taken from the table name ignoring case.
            return tableName.hashCode();
        }
        int h = 0;
        for (int i = 0; i < tableName.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(tableName.charAt(i)));
        }
        return h;
    }


    /**
     * Returns the DB Name.
     * 
     * @return String
     */
    public String getDBName()
    {
        if (database == null) {
            return ""; //$NON-NLS-1$
        }

        // A DBException is logged and reported as an empty name, the same as having no database.
        try {
            return database.getDatabaseName();
        } catch (DBException e) {
            SqlEditorPlugin.getDefault().log(e);
        }
        return ""; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText()
    {
        // The tooltip is empty when there is no database or the database name lookup fails.
        if (database != null) {
            try {
                String[] args = {
                	database.getServer().getName(), database.getDatabaseName(), getName()};
				return Messages.SQLEDITOR_TOOLTIP.get(args);
            } catch (DBException e) {
                SqlEditorPlugin.getDefault().log(e);
            }
        }
        return ""; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SQLDMEditorInput)) {
            return false;
        }
        SQLDMEditorInput editorInput = (SQLDMEditorInput) obj;
        // An input with a file never equals one without a file.
        if( (this.file !=null && editorInput.getFile() == null) ||
            (this.file ==null && editorInput.getFile() != null))
        {
        	return false;
        }
        
        
        if (file == null) {
            if (database == null) {
                // Without a file or a database, an input equals nothing, not even itself.
                return false;
            }
            try {
                // Server, database and table names are each compared ignoring case.
                return database.getServer().getName().equalsIgnoreCase(editorInput.getServerName())
                        && database.getDatabaseName().equalsIgnoreCase(editorInput.getDBName())
                        && tableName.equalsIgnoreCase(editorInput.getTableName());
            } catch (DBException e) {
                SqlEditorPlugin.getDefault().log(e);
            }
            return false;
        } else {
            // Inputs that have files are equal when the files' absolute paths match.
            return file.getAbsolutePath().equals(editorInput.getFile().getAbsolutePath());
        }
    }

   
    /**
     * Returns the file.
     * 
     * @return File
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Sets the file.
     * 
     * @param file
     *            The file to set
     */
    public void setFile(File file)
    {
        this.file = file;
    }

    /**
     * Returns the database.
     * 
     * @return IDatabase
     */
    public IDatabase getDatabase()
    {
        return database;
    }

    /**
     * Sets the database.
     * 
     * @param database
     *            The database to set
     */
    public void setDatabase(IDatabase database)
    {
        this.database = database;
    }

}

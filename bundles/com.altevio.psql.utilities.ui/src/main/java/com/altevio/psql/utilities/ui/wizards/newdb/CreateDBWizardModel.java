/*
 * Holds the new database wizard's choices. CreateDBWizardPage.applyPage copies its controls here:
 * the trimmed name and path, the check box states, the open mode combo's index and the connection
 * charset name. The server comes from ServerContextModel. Until applyPage runs, the fields keep
 * their defaults: DDF creation on, normal open mode, other flags off, and a null name, path and
 * connection encoding.
 */
package com.altevio.psql.utilities.ui.wizards.newdb;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.ui.wizards.ServerContextModel;

/**
 * Model of the new database wizard: the server and the options of IServer.createDatabase.
 */
public class CreateDBWizardModel extends ServerContextModel
{
    /**
     * The page stores this trimmed. Its validator refuses the names of databases the server
     * already has.
     */
    private String databaseName;
    private String databasePath;
    private boolean riEnforced;
    private boolean bound;
    /**
     * Defaults to true, like the DDF check box, which the page creates selected.
     */
    private boolean createDDF = true;
    private boolean createDSN;
    /**
     * The page stores the open mode combo's selection index here. The combo's comment orders its
     * items as IServer.OPEN_MODE_NORMAL, _ACCELERATED, _READONLY and _EXCLUSIVE.
     */
    private int openMode = IServer.OPEN_MODE_NORMAL;
    private boolean longMetaData;
    /** Code page of the database; 0 is the server's. */
    private int databaseEncoding;
    /**
     * Null when no charset was selected on the page. Otherwise it is a canonical name from
     * Charset.availableCharsets.
     */
    private String connectionEncoding;
    private boolean autoTranslation;

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public String getDatabasePath()
    {
        return databasePath;
    }

    public void setDatabasePath(String databasePath)
    {
        this.databasePath = databasePath;
    }

    public boolean getRIEnforced()
    {
        return riEnforced;
    }

    public void setRIEnforced(boolean riEnforced)
    {
        this.riEnforced = riEnforced;
    }

    public boolean getBound()
    {
        return bound;
    }

    public void setBound(boolean bound)
    {
        this.bound = bound;
    }

    public boolean getCreateDDF()
    {
        return createDDF;
    }

    public void setCreateDDF(boolean createDDF)
    {
        this.createDDF = createDDF;
    }

    public boolean getCreateDSN()
    {
        return createDSN;
    }

    public void setCreateDSN(boolean createDSN)
    {
        this.createDSN = createDSN;
    }

    public int getOpenMode()
    {
        return openMode;
    }

    public void setOpenMode(int openMode)
    {
        this.openMode = openMode;
    }

    public boolean isLongMetaData()
    {
        return longMetaData;
    }

    public void setLongMetaData(boolean longMetaData)
    {
        this.longMetaData = longMetaData;
    }

    public int getDatabaseEncoding()
    {
        return databaseEncoding;
    }

    public String getConnectionEncoding()
    {
        return connectionEncoding;
    }

    public void setConnectionEncoding(String connectionEncoding)
    {
        this.connectionEncoding = connectionEncoding;
    }

    public boolean getAutoTranslation()
    {
        return autoTranslation;
    }

    public void setAutoTranslation(boolean autoTranslation)
    {
        this.autoTranslation = autoTranslation;
    }
}

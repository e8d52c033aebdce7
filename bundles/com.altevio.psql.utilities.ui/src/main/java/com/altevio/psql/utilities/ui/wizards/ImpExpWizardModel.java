package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;

/**
 * Model of the import and export wizards: the table, its database and server, the file, the
 * delimiter, the encoding, whether the first row holds the column names, and the export query.
 */
public class ImpExpWizardModel extends DatabaseContextModel
{
    private ITable metadata;
    private ITable table;
    private IServer server;
    private String file;
    private char delim = ',';
    private boolean firstRowHeader;
    private String encoding;
    private String sqlExportStr;

    /**
     * The table whose columns are imported into.
     */
    public void setMetadata(ITable metadata)
    {
        this.metadata = metadata;
    }

    /**
     * The columns of the table given to setMetadata, read from the database.
     */
    public ITable.Column[] getSQLColumnList() throws DBException, LoginException, NotFoundException
    {
        return metadata.getAllColumns();
    }

    public ITable getTable()
    {
        return table;
    }

    public void setTable(ITable table)
    {
        this.table = table;
    }

    public void setServer(IServer server)
    {
        this.server = server;
    }

    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    public char getDelim()
    {
        return delim;
    }

    public void setDelim(char delim)
    {
        this.delim = delim;
    }

    public boolean isFirstRowHeader()
    {
        return firstRowHeader;
    }

    public void setIsFirstRowHeader(boolean firstRowHeader)
    {
        this.firstRowHeader = firstRowHeader;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public String getSqlExportStr()
    {
        return sqlExportStr;
    }

    public void setSqlExportStr(String sqlExportStr)
    {
        this.sqlExportStr = sqlExportStr;
    }
}

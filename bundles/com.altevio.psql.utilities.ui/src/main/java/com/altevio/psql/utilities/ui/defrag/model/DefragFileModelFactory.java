/*
 * Resolves each given java.io.File against the local engine over one session and one database
 * connection that live only for the call. It keeps a model for each plain file the engine can open
 * and counts the rest in a field that the next call resets.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import pervasive.database.DBURI;
import pervasive.database.Database;
import pervasive.database.Driver;
import pervasive.database.PsqlException;
import pervasive.database.SCursor;
import pervasive.database.Session;

/**
 * Makes the defragmenter's file models of local files. A file the local engine does not open as a
 * record file (a folder, any other file) is not eligible and is only counted.
 */
public class DefragFileModelFactory
{
    /**
     * The engine the defragmenter works with: this machine's.
     */
    public static final String LOCAL_HOST = "localhost"; //$NON-NLS-1$

    /**
     * Operation codes handed to the cursor's BTRV call to open and then close the file.
     */
    private static final int OPEN = 0;
    private static final int CLOSE = 1;

    private int ineligibleFilesCnt;

    /**
     * Every element must be a java.io.File, or the cast throws ClassCastException; a PsqlException
     * from the connection or from any file's check ends the whole call with no list returned.
     */
    public List<DefragFileModel> createFileModelsFromFiles(Object[] files) throws PsqlException
    {
        ineligibleFilesCnt = 0;
        List<DefragFileModel> models = new ArrayList<DefragFileModel>();
        Session session = Driver.establishSession();
        Database database = null;
        try
        {
            database = session.connectToDatabase("btrv://" + LOCAL_HOST + "/"); //$NON-NLS-1$ //$NON-NLS-2$
            for (Object file : files)
            {
                String path = ((File) file).getAbsolutePath();
                DBURI uri = DBURI.createFileURI(LOCAL_HOST, "", path); //$NON-NLS-1$
                if (((File) file).isFile() && isRecordFile(database, uri))
                    models.add(new DefragFileModel(uri, path));
                else
                    ineligibleFilesCnt++;
            }
        }
        finally
        {
            // The nested finally closes the session even when closing the database throws.
            try
            {
                if (database != null)
                    database.close();
            }
            finally
            {
                session.close();
            }
        }
        return models;
    }

    public int getIneligibleFilesCnt()
    {
        return ineligibleFilesCnt;
    }

    private static boolean isRecordFile(Database database, DBURI uri) throws PsqlException
    {
        SCursor cursor = database.createSCursor(256);
        try
        {
            byte[] key = uri.toEscapedString().getBytes(Charset.forName(database.getCharsetName()));
            cursor.setKBytes(0, key.length, key);
            cursor.setKeySize(key.length + 1);
            // A non-zero status means the engine would not open the file as a record file, so the
            // close call is skipped.
            if (cursor.BTRV(OPEN, 0) != 0)
                return false;
            cursor.BTRV(CLOSE);
            return true;
        }
        finally
        {
            cursor.close();
        }
    }
}

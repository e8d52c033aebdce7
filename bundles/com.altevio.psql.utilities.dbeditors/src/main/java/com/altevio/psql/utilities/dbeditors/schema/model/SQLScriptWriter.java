package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.ui.util.EncodingUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Helper class to write SQL DDL into a given file from a database's dump tables.
 */
public class SQLScriptWriter {

    /** Helper class */
    private DatabaseHelper helper;

    /** Writer for output */
    private BufferedWriter writer;

    /**
     * Constructor
     * 
     * @param helper
     *            DatabaseHelper
     * @param path
     *            File to create/write DDL to
     * @param enc
     *            File encoding
     * @throws IOException
     */
    public SQLScriptWriter(DatabaseHelper helper, File path, String enc) throws IOException {
        this.helper = helper;
        // The writer is open from here until close(); callers must call close() so that buffered
        // rows reach the file.
        this.writer = EncodingUtils.createWriterForEncodedFile(enc, path);
    }

    /**
     * Writes Tables
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeTables() throws DBException, IOException {
        // Each section is framed by "-- " lines, which SQL treats as line comments, so the markers
        // do not stop the script from running.
        writeCommentLine("[TABLES START]");
        // The section text is written in the order readDumpTable returns its rows. If the array is
        // empty, only the two marker lines appear.
        writeRows(helper.readDumpTable("x$DumpTables", 0));
        writeCommentLine("[TABLES END]");
    }

    /**
     * Writes Views
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeViews() throws DBException, IOException {
        writeCommentLine("[VIEWS START]");
        writeRows(helper.readDumpTable("x$DumpViews", 0));
        writeCommentLine("[VIEWS END]");
    }

    /**
     * Writes Stored Procedures
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeProcdures() throws DBException, IOException {
        writeCommentLine("[PROCEDURES START]");
        writeRows(helper.readDumpTable("x$DumpProcedures", 0));
        writeCommentLine("[PROCEDURES END]");
    }

    /**
     * Writes Triggers
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeTriggers() throws DBException, IOException {
        writeCommentLine("[TRIGGERS START]");
        writeRows(helper.readDumpTable("x$DumpTriggers", 0));
        writeCommentLine("[TRIGGERS END]");
    }

    /**
     * Writes Users
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeUsers() throws DBException, IOException {
        writeCommentLine("[USERS START]");
        writeRows(helper.readDumpTable("x$DumpUsers", 0));
        writeCommentLine("[USERS END]");
    }

    /**
     * Writes User rights
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeUserRights() throws DBException, IOException {
        writeCommentLine("[USERS RIGHTS START]");
        writeRows(helper.readDumpTable("x$DumpUserRights", 0));
        writeCommentLine("[USERS RIGHTS END]");
    }

    /**
     * Writes Column rights
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeTabColRights() throws DBException, IOException {
        // Unlike the other sections, no START/END markers are written around these rows.
        writeRows(helper.readDumpTable("x$DumpTabColRights", 0));
    }

    /**
     * Writes Column rights (for long names)
     * 
     * @throws DBException
     * @throws IOException
     */
    public void writeTabColRights2() throws DBException, IOException {
        writeRows(helper.readDumpTable("x$DumpTabColRights2", 0));
    }

    /**
     * Closes the SQL script writer
     */
    public void close() {
        // A failure on close is reported as an unchecked exception, so the caller can tell
        // whether the last buffered rows were written.
        try {
            writer.close();
        } catch (IOException x) {
            throw new UncheckedIOException(x);
        }
    }

    /**
     * Writes one marker line, e.g. "-- [VIEWS START]".
     */
    private void writeCommentLine(String txt) throws IOException {
        writer.write("-- ");
        writer.write(txt);
        writer.newLine();
    }

    /**
     * Each row gets its own line, ended by the platform line separator from
     * BufferedWriter.newLine(). A null array throws a NullPointerException.
     */
    private void writeRows(String[] rows) throws IOException {
        for (String row : rows) {
            writer.write(row);
            writer.newLine();
        }
    }
}

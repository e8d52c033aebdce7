/*
 * Reads an SQL script line by line. The constructor opens the file at once, readNextStmt returns
 * the next line or null at end of file, and close releases the file while ignoring errors.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.ui.Plugin;
import com.altevio.ui.util.EncodingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SQLScriptReader {

	private File sqlScript;
	private BufferedReader reader;
	
	public SQLScriptReader(File sqlScript) throws Exception {
		this.sqlScript = sqlScript;
		reader = createReader();
	}

	public String readNextStmt() throws IOException {
		return reader.readLine();
	}
	
	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
		}
	}
		
	private BufferedReader createReader() throws FileNotFoundException, UnsupportedEncodingException {
		String fileEncoding = EncodingUtils.determineFileEncoding(sqlScript);
		if (fileEncoding.isEmpty()) {
			// Fall back to the default encoding from the preferences
			fileEncoding = Plugin.getDefault().getPreferenceStore().getString("fileencoding.default");				
		} 
		// An encoding name the runtime does not support throws UnsupportedEncodingException here,
		// and a missing file throws FileNotFoundException.
		return new BufferedReader(new InputStreamReader(new FileInputStream(sqlScript), fileEncoding));
	}
	
}

/*
 * Writes a status list to a log file in the given encoding through ErrorLogtWriter, closing it
 * even if writing throws.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ErrorLogWriterHelper {

	public void writeErrorLogFile(File errorLogFile, List<StatusExt> errors, String fileEncoding) 
			throws IOException {
		ErrorLogtWriter writer = new ErrorLogtWriter(errorLogFile, fileEncoding);		
		try {
			writer.writeErrors(errors);
		} finally {
			writer.close();
		}
	}	
	
}

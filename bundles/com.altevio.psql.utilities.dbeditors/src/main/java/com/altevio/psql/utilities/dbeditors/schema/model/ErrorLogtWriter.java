/*
 * Writes statuses as a plain-text log through a BufferedWriter opened at construction in the given
 * encoding. Callers write with writeErrors and then call close, which ignores close failures.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.ui.util.EncodingUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ErrorLogtWriter {

	private BufferedWriter writer;

	public ErrorLogtWriter(File outFile, String fileEncoding) throws IOException {
		writer = EncodingUtils.createWriterForEncodedFile(fileEncoding, outFile);
	}

	public void writeErrors(List<StatusExt> errors) throws IOException {
		String prevContext = "";
		for (StatusExt error : errors) {		
			String context = getContextStr(error.getContext());			
			// A header line is written whenever the context differs from the previous status's
			// context. So [Views error, Views warning, Triggers error] gives Exporting Views, two
			// entries, then Exporting Triggers and one entry.
			if (!context.equals(prevContext)) {
				prevContext = context;
				writeLine("Exporting " + context);
			}
				
			if (error.getSeverity() == IStatus.ERROR) {
				writer.write("  [ERROR] ");
			} else {
				writer.write("  [WARNING] ");				
			}
			
			writeLine(error.getMessage());
		}		
	}

	public void close() {
		try {
			writer.close();
		} catch (IOException e) {
			// ignore
		}
	}

	private String getContextStr(Object context) {
		if (context instanceof DatabaseEntity) {
			return ((DatabaseEntity)context).toString();
		} else {
			// Any context that is neither a DatabaseEntity nor a String fails this cast.
			return (String)context;
		}
	}

	private void writeLine(String line) throws IOException {
		writer.write(line);
		writer.newLine();
	}
	
}

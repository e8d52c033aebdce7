package com.altevio.psql.utilities.sqleditor;

import java.io.File;

/**
 * An SQL editor input that is saved to a file of the file system (null until it is saved).
 */
public interface IFileSqlEditorInput extends ISqlEditorInput {

	public File getFile();

	public void setFile(File file);
}

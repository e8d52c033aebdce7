package com.altevio.psql.utilities.sqleditor;

import java.io.File;

import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * A document provider of the SQL editor: the SQL text, the file it is saved to, and listeners
 * attached to every document it makes.
 */
public interface ISqlDocumentProvider extends IDocumentProvider {

	public void setSqlString(String sqlString);

	public String getSqlString();

	public void setFile(File file);

	public File getFile();

	public void addDocumentListener(IDocumentListener listener);
}

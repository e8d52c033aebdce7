/*
 * Builds file documents through FileDocumentProvider and gives each a FastPartitioner, driven by
 * SQLPartitionScanner over SqlEditorDocumentProvider.TYPES. It remembers the last document it
 * created, and the SQL text accessors work on that document. Listeners passed to
 * addDocumentListener are stored and attached to every document created later, so they also work
 * when they are added before any document exists.
 */
package com.altevio.psql.utilities.sqleditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

import com.altevio.psql.utilities.sqleditor.components.SQLPartitionScanner;

/**
 * Document provider of the SQL editor for workspace files: the file document provider with the
 * SQL partitions, and the SQL text of the document it made last.
 */
public class SqlFileEditorDocumentProvider extends FileDocumentProvider implements ISqlDocumentProvider {

	private IDocument document;
	private File file;
	private List<IDocumentListener> listenerList = new ArrayList<IDocumentListener>();

	protected IDocument createDocument(Object element) throws CoreException {
		// Each call replaces the stored document, so the text accessors follow whichever document
		// was created last.
		document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(new SQLPartitionScanner(), SqlEditorDocumentProvider.TYPES);
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			// Replays the stored listeners so that the new document reports to everyone who
			// registered earlier.
			for (IDocumentListener listener : listenerList) {
				document.addDocumentListener(listener);
			}
		}
		return document;
	}

	public void setSqlString(String sqlString) {
		// Before any document exists, the text is dropped.
		if (document != null)
			document.set(sqlString);
	}

	public String getSqlString() {
		// Before any document exists, this gives an empty string rather than null.
		return document != null ? document.get() : ""; //$NON-NLS-1$
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void addDocumentListener(IDocumentListener listener) {
		if (document != null)
			document.addDocumentListener(listener);
		// The listener is stored even when it is attached now, so each later document gets it too.
		listenerList.add(listener);
	}
}

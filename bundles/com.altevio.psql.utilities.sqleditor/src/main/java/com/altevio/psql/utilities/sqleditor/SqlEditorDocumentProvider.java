/*
 * Supplies the editor with an in-memory SQL document built from a held string rather than from the
 * editor input, split into "sql_code" and "sql_multiline_comment" partitions. Listeners added
 * before the document exists are remembered and attached when createDocument runs. getSqlString
 * and setSqlString work on the live document once it exists and on the held string before that.
 * Saving writes the current text to a file, and asks for a path with a save dialog when no file
 * has been set.
 */
package com.altevio.psql.utilities.sqleditor;

import com.altevio.psql.utilities.sqleditor.components.SQLPartitionScanner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public class SqlEditorDocumentProvider extends AbstractDocumentProvider implements ISqlDocumentProvider {

	/**
	 * Static, so one scanner is shared by every provider instance; it is created lazily by
	 * getSQLPartitionScanner.
	 */
	private static SQLPartitionScanner scanner = null;

	/**
	 * Partition content types the partitioner reports; SqlEditorSourceViewerConfiguration
	 * registers its scanners and completion under these same names.
	 */
	public static final String[] TYPES = new String[]{"sql_code", "sql_multiline_comment"};


	/**
	 * Initial text for the next document; once a document exists it is the source of truth and
	 * this copy is only refreshed by setSqlString.
	 */
	private String sqlString = "";
	private IDocument document = null;
	private boolean isModifiable = true;
	/**
	 * Holds every IDocumentListener ever added, duplicates included, so they can be attached again
	 * to each newly created document.
	 */
	private ArrayList listenerList;

	private File file = null;

	public SqlEditorDocumentProvider() {
		super();
		this.listenerList = new ArrayList();
	}

	public SqlEditorDocumentProvider(String sqlString) {
		super();
		this.listenerList = new ArrayList();
		this.sqlString = sqlString;
	}

	/**
	 * @see AbstractDocumentProvider#createDocument(Object)
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		// The element argument is ignored; each call builds a new document from sqlString and
		// replaces the field.
		document = new Document(sqlString);
		if (document != null) {
			IDocumentPartitioner partitioner = createSQLPartitioner();
			// Connecting lets the partitioner compute partitions for the initial text before the
			// document starts routing partition queries to it.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);

			// Add listener
			for (Iterator itr = listenerList.iterator(); itr.hasNext();) {
				// Replays listeners that were registered before this document was created.
				IDocumentListener listener = (IDocumentListener)itr.next();
				document.addDocumentListener(listener);
			}
		}

		return document;
	}

	public void addDocumentListener(IDocumentListener listener)
	{
		// Attaches at once if a document exists, and records the listener either way so a later
		// createDocument attaches it too.
		if (this.document != null)
		{
			this.document.addDocumentListener(listener);
		}
		listenerList.add(listener);
	}

	private DefaultPartitioner createSQLPartitioner() {
		return new DefaultPartitioner(getSQLPartitionScanner(), TYPES);
	}

	private SQLPartitionScanner getSQLPartitionScanner() {
		if (scanner==null) {
			scanner = new SQLPartitionScanner();
		}
		return scanner;
	}

	/**
	 * @see AbstractDocumentProvider#createAnnotationModel(Object)
	 */
	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		// No annotation model, so the editor shows no annotations for this document.
		return null;
	}

	/**
	 * @see AbstractDocumentProvider#doSaveDocument(IProgressMonitor, Object, IDocument, boolean)
	 */
	protected void doSaveDocument(IProgressMonitor arg0, Object arg1, IDocument arg2, boolean arg3) throws CoreException {
		if (file == null) {
			FileDialog fd = new FileDialog(SqlEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
			fd.setText(Messages.SQLEDITOR_QUERY_ENTERFILE.get());
			String fileName = fd.open();
        
			// A null name means the dialog was cancelled; an empty name is treated the same way,
			// and the monitor is marked cancelled with nothing written.
			if (null == fileName || fileName.length() <= 0) {
				arg0.setCanceled(true);
				return;
			} else {
				// Remembered, so later saves write to the same path without prompting.
				file = new File(fileName); 
			}
		}
		
		try {
			// FileWriter replaces any existing contents; the text comes from getSqlString, i.e.
			// the provider's own document.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			try {
				bw.write(this.getSqlString());
			} finally {
				// Closing in finally releases the file handle even when the write throws.
				bw.close();
			}
		} catch (IOException e) {
			// I/O failures are shown to the user and logged instead of being raised as a
			// CoreException.
			SqlEditorPlugin.getDefault().showDialogAndLog(e);
		}
	}

	/**
	 * @see AbstractDocumentProvider#getOperationRunner(IProgressMonitor)
	 */
	protected IRunnableContext getOperationRunner(IProgressMonitor arg0) {
		return null;
	}

	public String getSqlString() {
		if (document != null)
			return document.get();

		return sqlString;
	}

	/**
	 * document.set replaces the whole content and fires document events to the attached listeners.
	 */
	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;

		if (document != null)
			document.set(sqlString);
	}

	/**
	 * @see IDocumentProvider#isReadOnly(Object)
	 */
	public boolean isReadOnly(Object arg0) {
		// Always writable here; editing is controlled separately through the isModifiable flag.
		return false;
	}

	/**
	 * The argument is ignored; one flag applies to every element.
	 */
	public boolean isModifiable(Object arg0) {
		return isModifiable;
	}

	public void setIsModifiable(boolean isModifiable) {
		this.isModifiable = isModifiable;
	}
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}	
}

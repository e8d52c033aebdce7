/*
 * Shows the handles open on one selected file as a sortable nine-column table. The viewer input is
 * the selected file model, which inputChanged stores. refreshModel then asks MonitorUtil for the
 * handles of that file's name from the FileData model held by the base class, and the content
 * provider hands that array to the table. A file must therefore have been set as input before
 * refreshModel runs. Each fetch of the contents also rewrites the heading with the file's base
 * name and handle count.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.monitor.model.MkdeFileHandleModel;
import com.altevio.psql.utilities.ui.monitor.model.MkdeFileModel;
import com.altevio.ui.table.IMessageHandler;

import java.io.File;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FileUserFileHandleTableViewer extends AbstractMonitorTableViewer {

	private static final String DEFAULT_HEADING = Messages.MONITOR_MKDE_FILE_HANDLE_HEADING.get();

	private static final String COLUMN_NAMES[] = MonitorUtil.strToStrArray(Messages.MONITOR_MDKE_FILE_HANDLE_COLUMN_NAMES.get());
	private static final int DEFAULT_COLUMN_WIDTHS[]	= MonitorUtil.strToIntArray(Messages.MONITOR_MDKE_FILE_HANDLE_COLUMN_WIDTHS.get());
	/**
	 * Nine alignments, one for each column index 0 to 8 that the label provider and comparator
	 * handle.
	 */
	private static final int COLUMN_ALIGNMENTS[] = new int [] {SWT.LEFT, 
		                                                       SWT.RIGHT, 
		                                                       SWT.RIGHT, 
		                                                       SWT.LEFT,
		                                                       SWT.CENTER,
		                                                       SWT.CENTER,
		                                                       SWT.CENTER,
		                                                       SWT.CENTER,
		                                                       SWT.CENTER};
	
	private MkdeFileModel				fileModel;
	/**
	 * Starts empty so the content provider has an array to return before the first refresh.
	 */
	private MkdeFileHandleModel			elements[] = new MkdeFileHandleModel[0];
	
	/**
	 * A null columnWidths falls back to the widths from the message resources; the plain default
	 * heading shows until contents are first fetched.
	 */
	public FileUserFileHandleTableViewer(Composite parent,
			IMessageHandler messageHandler, int[] columnWidths, int style, int extendedStyle) {
		super(parent, messageHandler, COLUMN_NAMES, COLUMN_ALIGNMENTS,
				columnWidths != null ? columnWidths : DEFAULT_COLUMN_WIDTHS, style, extendedStyle);
		setContentProvider(new ContentProvider());
		setHeadingText(DEFAULT_HEADING);
		setViewerComparator(new TableComparator());
	}

	@Override
	public void refreshModel() throws DTIException{
		// Clearing first means that if getFileHandles throws, the table is left empty instead of
		// still holding the previous file's handles.
		this.elements = new MkdeFileHandleModel[0];
		this.elements = MonitorUtil.getFileHandles((FileData) this.model, fileModel.getName());	
	}

	@Override
	public int[] getDefaultColumnWidths() {
		return DEFAULT_COLUMN_WIDTHS;
	}
	
	@Override
	protected ColumnLabelProvider createLabelProvider(int columnIndex) {
		return new ColIndexLabelProvider(columnIndex);
	}

	/**
	 * File.getName keeps only the last path segment, so a model named /data/orders.dat with 3
	 * handles passes orders.dat and 3 to the message; with no file selected the default heading is
	 * used.
	 */
	private void setHeadingText(int numberOfFileHandles) {
		String headingText = DEFAULT_HEADING;
		if (fileModel != null) {
			File file = new File(fileModel.getName());
			headingText = Messages.MONITOR_MKDE_FILE_HANDLE_HEADING_WITH_FILE.
					get(new Object[] {file.getName(), Integer.valueOf(numberOfFileHandles)});
		}
		setHeadingText(headingText);
	}
	
	private class ContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Runs on every content fetch, so the count in the heading matches the array just
			// returned.
			setHeadingText(elements.length);
			return elements;
		}
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The cast expects a file model or null; a null input clears the message area.
			fileModel = (MkdeFileModel) newInput;
			if (fileModel == null) {
				clearMessage();
			}
		}
		
	}
	
	private class ColIndexLabelProvider extends MonitorColumnLabelProvider {
		
		public ColIndexLabelProvider (int columnIndex) {
			super(columnIndex);
		}
				
		@Override
		public String getText(Object element) {
			String text = "";
			MkdeFileHandleModel fileHandle = (MkdeFileHandleModel) element; 
			// Column indexes outside 0 to 8 match no case and yield an empty string.
			switch (column) {
			case 0: text = fileHandle.getUserName(); break;
			case 1: text = MonitorUtil.getConnectionStr(fileHandle.getConnectionNumber()); break;
			case 2: text = Integer.toString(fileHandle.getTaskNumber()); break;
			case 3: text = MonitorUtil.getSiteString(fileHandle.getClientSite()); break;
			case 4: text = fileHandle.getNetAddress(); break;
			case 5: text = MonitorUtil.getOpenModeString(fileHandle.getOpenMode()); break;
			case 6: text = MonitorUtil.getRecordLockTypeString(fileHandle.getLocksFlag()); break;
			case 7: text = MonitorUtil.getWaitStateString(fileHandle.getWaitFlag()); break;
			case 8: text = MonitorUtil.getTransStateString(fileHandle.getTransState()); break;
			}
			return text;
		}
	}
	
	private class TableComparator extends ViewerComparatorExt {

		@Override
		public int compare(int columnIndex, Object m1, Object m2)  throws Exception {
			MkdeFileHandleModel f1 = (MkdeFileHandleModel) m1;
			MkdeFileHandleModel f2 = (MkdeFileHandleModel) m2;
			int result = 0;
			// Columns 3 and 5 to 8 compare the displayed labels, so those sort alphabetically by
			// text rather than by the underlying code. The user name and address columns call
			// compareTo directly and need non-null values.
			switch (columnIndex) {
			case 0: result = f1.getUserName().compareTo(f2.getUserName()); break;
			case 1: result = Long.valueOf(f1.getConnectionNumber()).compareTo(Long.valueOf(f2.getConnectionNumber())); break;
			case 2: result = Long.valueOf(f1.getTaskNumber()).compareTo(Long.valueOf(f2.getTaskNumber())); break;
			case 3: result = MonitorUtil.getSiteString(f1.getClientSite()).compareTo(MonitorUtil.getSiteString(f2.getClientSite())); break;
			case 4: result = f1.getNetAddress().compareTo(f2.getNetAddress()); break;
			case 5: result = MonitorUtil.getOpenModeString(f1.getOpenMode()).compareTo(MonitorUtil.getOpenModeString(f2.getOpenMode())); break;
			case 6: result = MonitorUtil.getRecordLockTypeString(f1.getLocksFlag()).compareTo(MonitorUtil.getRecordLockTypeString(f2.getLocksFlag())); break;
			case 7: result = MonitorUtil.getWaitStateString(f1.getWaitFlag()).compareTo(MonitorUtil.getWaitStateString(f2.getWaitFlag())); break;
			case 8: result = MonitorUtil.getTransStateString(f1.getTransState()).compareTo(MonitorUtil.getTransStateString(f2.getTransState())); break;
			}
			return result;
		}
	}
	
}

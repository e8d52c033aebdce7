/*
 * Lists client sessions taken from the MkdeClient held as the model, in a sortable fourteen-column
 * table that grays out rows flagged as deleted. setModel stores the model and hands it to the
 * table as input, and inputChanged keeps the model field in step. refreshModel rebuilds the
 * elements array from that client through MonitorUtil. The content provider returns that array and
 * updates the heading count. getIndex locates a row through MkdeClientModel.equals, which matches
 * on session identity rather than counters, so a row can be found again after a refresh creates
 * new objects.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.MkdeClient;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.monitor.model.MkdeClientModel;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class MkdeSessionsTableViewer extends AbstractMonitorTableViewer {

	private static final String COLUMN_NAMES[] = MonitorUtil.strToStrArray(Messages.MONITOR_MDKE_SESSION_COLUMN_NAMES.get());
	private static final int DEFAULT_COLUMN_WIDTHS[]	= MonitorUtil.strToIntArray(Messages.MONITOR_MDKE_SESSION_COLUMN_WIDTHS.get());
	/**
	 * Fourteen alignments, one per column index 0 to 13 used by the label provider and comparator.
	 */
	private static final int COLUMN_ALIGNMENTS[] = new int [] {SWT.LEFT, 
		SWT.RIGHT, 
		SWT.RIGHT,
		SWT.RIGHT, 
		SWT.CENTER,
		SWT.CENTER, 
		SWT.RIGHT, 
		SWT.CENTER,
		SWT.RIGHT,
		SWT.RIGHT,
		SWT.RIGHT,
		SWT.RIGHT,
		SWT.RIGHT,
		SWT.RIGHT};

	private MkdeClientModel elements[] = new MkdeClientModel[0];
		
	/**
	 * A system color owned by the display, so this viewer neither creates nor disposes it.
	 */
	private Color disabledText;

	
	public MkdeSessionsTableViewer(Composite parent,
			IMessageHandler messageHandler, int[] columnWidths, int style, int extendedStyle) {
		super(parent, messageHandler, COLUMN_NAMES, COLUMN_ALIGNMENTS, 
				columnWidths != null ? columnWidths : DEFAULT_COLUMN_WIDTHS, style, extendedStyle);
		setContentProvider(new ContentProvider());
		// Shows a count of zero until the first content fetch replaces it.
		setHeadingText(Messages.MONITOR_MKDE_SESSION_HEADING.get(new Integer[] {Integer.valueOf(0)}));
		setViewerComparator(new TableComparator());
		disabledText = getTable().getDisplay().getSystemColor(SWT.COLOR_GRAY);
	}
	
	@Override
	public int[] getDefaultColumnWidths() {
		return DEFAULT_COLUMN_WIDTHS;
	}
	
	@Override
	protected ColumnLabelProvider createLabelProvider(int columnIndex) {
		return new ColIndexLabelProvider(columnIndex);
	}
	
	@Override
	public Object[] getElements() {
		return elements;
	}

	@Override
	public void setModel(Object model) {
		// Stores the model in the base class first, then passes the same object to setTableInput.
		super.setModel(model);
		setTableInput(model);
	}
	
	@Override
	public void refreshModel() throws DTIException{
		// Clearing first means that if getClientModels throws, the table is left empty instead of
		// keeping the previous sessions.
		elements = new MkdeClientModel[0];
		elements = MonitorUtil.getClientModels(getClient());	
	}
	
	@Override
	public int getIndex(Object obj) {
		// Linear scan with MkdeClientModel.equals, so a snapshot from an older refresh finds the
		// current row with the same service agent ID, task number and client ID bytes. It returns
		// -1 when nothing matches, and a null obj throws.
		for (int i = 0; i < elements.length; i++) {
			if (obj.equals(elements[i])) {
				return i;
			}
		}
		return -1;
	}

	private class ContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			setHeadingText(Messages.MONITOR_MKDE_SESSION_HEADING.get(new Integer[] {Integer.valueOf(elements.length)}));
			return elements;
		}
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Keeps the base-class model in step with whatever input the table is given.
			model = newInput;
		}
	}

	private class ColIndexLabelProvider extends MonitorColumnLabelProvider {
		public ColIndexLabelProvider (int columnIndex) {
			super(columnIndex);
		}
		/**
		 * Null means the table's default color, so only rows flagged deleted turn gray.
		 */
		public Color getForeground(Object element) {
			return (((MkdeClientModel) element).isDeleted()) ? disabledText : null;
		}
		@Override
		public String getText(Object element) {
			String text = "";
			MkdeClientModel client = (MkdeClientModel) element; 
			switch (column) {
			case 0: text = client.getUserName(); break;
			case 1: text = MonitorUtil.getConnectionStr(client.getConnectionNumber()); break;
			case 2: {
				long pid = client.getClientPID();
				// A process ID of 0 is shown as N/A, but sorting on this column uses the raw
				// number, so those rows come first in ascending order.
				if (pid == 0) {
					text = "N/A";
				} else {
					text = Long.toString(pid); 
				}
			} 
			break;
			case 3: text = Integer.toString(client.getTaskNumber()); break;
			case 4: text = MonitorUtil.getSiteString(client.getClientSite()); break;
			case 5: text = client.getNetAddress(); break;
			case 6: text = Long.toString(client.getCurrentLocks()); break;
			case 7: text = MonitorUtil.getTransStateString(client.getTransState()); break;
			case 8: text = Long.toString(client.getRecordsRead()); break;
			case 9: text = Long.toString(client.getRecordsInserted()); break;
			case 10: text = Long.toString(client.getRecordsDeleted()); break;
			case 11: text = Long.toString(client.getRecordsUpdated()); break;
			case 12: text = Long.toString(client.getDiskAccesses()); break;
			case 13: text = Long.toString(client.getCacheAccesses()); break;
			}
			return text;
		}
	}

	private class TableComparator extends ViewerComparatorExt {
		@Override
		public int compare(int columnIndex, Object m1, Object m2)  throws Exception {
			MkdeClientModel c1 = (MkdeClientModel) m1;
			MkdeClientModel c2 = (MkdeClientModel) m2;
			int result = 0;
			// Unlike the label text, columns 4 and 7 compare the raw site and transaction-state
			// numbers, so their order follows the codes, not the alphabetical labels. Int values
			// are widened to Long for compareTo, and columns 0 and 5 need non-null strings.
			switch (columnIndex) {
			case 0: result = c1.getUserName().compareTo(c2.getUserName()); break;
			case 1: result =  (Long.valueOf(c1.getConnectionNumber()).compareTo(Long.valueOf(c2.getConnectionNumber()))); break;
			case 2: result =  (Long.valueOf(c1.getClientPID()).compareTo(Long.valueOf(c2.getClientPID()))); break;
			case 3: result =  (Long.valueOf(c1.getTaskNumber()).compareTo(Long.valueOf(c2.getTaskNumber()))); break;
			case 4: result =  (Long.valueOf(c1.getClientSite()).compareTo(Long.valueOf(c2.getClientSite()))); break;
			case 5: result =  (c1.getNetAddress().compareTo(c2.getNetAddress())); break;
			case 6: result =  (Long.valueOf(c1.getCurrentLocks()).compareTo(Long.valueOf(c2.getCurrentLocks()))); break;
			case 7: result =  (Long.valueOf(c1.getTransState()).compareTo(Long.valueOf(c2.getTransState()))); break;
			case 8: result =  (Long.valueOf(c1.getRecordsRead()).compareTo(Long.valueOf(c2.getRecordsRead()))); break;
			case 9: result =  (Long.valueOf(c1.getRecordsInserted()).compareTo(Long.valueOf(c2.getRecordsInserted()))); break;
			case 10: result =  (Long.valueOf(c1.getRecordsDeleted()).compareTo(Long.valueOf(c2.getRecordsDeleted()))); break;
			case 11: result = (Long.valueOf(c1.getRecordsUpdated()).compareTo(Long.valueOf(c2.getRecordsUpdated()))); break;
			case 12: result =  (Long.valueOf(c1.getDiskAccesses()).compareTo(Long.valueOf(c2.getDiskAccesses()))); break;
			case 13: result =  (Long.valueOf(c1.getCacheAccesses()).compareTo(Long.valueOf(c2.getCacheAccesses()))); break;
			}
			return result;
		}
	}

	/**
	 * The cast fails unless the model set through setModel is an MkdeClient or null; refreshModel
	 * passes the result straight to MonitorUtil.
	 */
	private MkdeClient getClient() {
		return (MkdeClient) model;
	}

}

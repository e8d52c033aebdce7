/*
 * Lists the key segments of one SQL index in a seven-column read-only JFace table. The viewer
 * follows index selection through the SQLIndexSelectionListener callback: it stores the index's
 * key number in m_keyNum, and the content provider uses that number to fetch the segments from the
 * shared IMetaData. A property change on the metadata reloads from the first index, and selecting
 * a row or a new index announces a segment through SQLSegmentSelectionMgr. Rows with issues are
 * painted yellow, while the others take a read-only colour cell by cell after each reload.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.data.IListModifier;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.data.SQLSegment;
import com.altevio.psql.utilities.ddfbuilder.data.SQLSegmentList;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLIndexSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLIndexSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLSegmentSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ColorProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DDFSegmentTableViewer extends TableViewer implements SQLIndexSelectionListener, PropertyChangeListener
{
	public static final String KEYNUM = Messages.BtrieveTargetCfgComposite_Index;
	public static final String SEGNUM = Messages.TableDefinition_Segment;
	public static final String NAME = Messages.TableDefinition_Column;
	public static final String OFFSET = Messages.EditSegmentComposite_Offset;
	public static final String SIZE = Messages.TableDefinition_Size;
	public static final String EXTENDEDTYPE = Messages.TableDefinition_BtrieveType;
	public static final String FLAGS = Messages.BtrvSegTblViewer_Flags;

	/**
	 * Static and shared by every instance; the strings serve as column headers and column
	 * properties, and their positions match the iKEYNUM to iFLAGS constants below.
	 */
	private static String[] columnNames = {KEYNUM, SEGNUM, NAME, OFFSET, SIZE, EXTENDEDTYPE, FLAGS};

	public static final int iKEYNUM = 0;
	public static final int iSEGNUM = 1;
	public static final int iNAME = 2;
	public static final int iOFFSET = 3;
	public static final int iSIZE = 4;
	public static final int iEXTENDEDTYPE = 5;
	public static final int iFLAGS = 6;

	private IMetaData m_metadata;
	/**
	 * Key number of the index whose segments are shown; getElements reads it on every refresh.
	 */
	private int m_keyNum;

	public DDFSegmentTableViewer(Composite parent, int style, IMetaData metadata)
	{
		super(parent, style);
		setColumnProperties(columnNames);
		setUseHashlookup(true);
		createTableColumns();
		setContentProvider(new SQLSegmentContentProvider());
		setLabelProvider(new SQLSegmentLabelProvider());
		setSorter(new SQLIndexSegmentSorter());
		// initModel runs after the providers are set because displayData calls setInput and
		// refresh.
		initModel(metadata);
		// When the parent is disposed, this viewer is detached from the metadata's property
		// listeners and from SQLIndexSelectionMgr, so neither calls back into it afterwards.
		parent.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				m_metadata.removePropertyChangeListener(DDFSegmentTableViewer.this);
				SQLIndexSelectionMgr.getInstance().removeSelectionChangedListener(DDFSegmentTableViewer.this);
			}
			
		});
		this.getTable().addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				rowSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				rowSelected(e);
			}
			
		});
	}
	
	/**
	 * Uses only the first selected item: a segment with issues shows its highest-severity issue as
	 * a warning, otherwise the message area is cleared, and the segment is then announced to
	 * SQLSegmentSelectionMgr.
	 */
	private void rowSelected(SelectionEvent e)
	{
		TableItem[] objs = this.getTable().getSelection();
		if (objs == null || objs.length == 0)
		{
			return;
		}
		SQLSegment segment = (SQLSegment)objs[0].getData();
		if (segment.hasIssues())
		{
			AbstractEditorPart.setWarningMessage(segment.getHighestSeverity().getFormalIssue());
		}
		else
		{
			AbstractEditorPart.clearMessage();
		}
		SQLSegmentSelectionMgr.getInstance().fireSelectionChangedEvent(segment);
	}

	public void setFocus()
	{
		getTable().setFocus();
	}

	public void selectionChanged(SQLIndex index)
	{
		// Events for an index that the current metadata's list does not contain are ignored,
		// leaving the table as it is.
		if (!m_metadata.getSQLIndexList().inList(index))
		{
			return;
		}
		
		// Switching m_keyNum is what changes the rows: refresh makes getElements fetch that
		// index's segments while the input object stays the same.
		m_keyNum = index.getKeyNum();
		refresh(true);
		TableItem[] items = this.getTable().getItems();
		for (int x=0;x<items.length;x++)
		{
			// Per-cell backgrounds override the label provider's colour, so only rows with issues
			// keep yellow; rows without issues get the read-only colour in all seven columns.
			if (((SQLSegment)items[x].getData()).hasIssues()) continue;
			items[x].setBackground(iKEYNUM, ColorProvider.getReadOnly());
			items[x].setBackground(iSEGNUM, ColorProvider.getReadOnly());
			items[x].setBackground(iNAME, ColorProvider.getReadOnly());
			items[x].setBackground(iOFFSET, ColorProvider.getReadOnly());
			items[x].setBackground(iSIZE, ColorProvider.getReadOnly());
			items[x].setBackground(iEXTENDEDTYPE, ColorProvider.getReadOnly());
			items[x].setBackground(iFLAGS, ColorProvider.getReadOnly());
		}
		// Selects the first row and announces its segment, so segment listeners follow the newly
		// chosen index without a click.
		getTable().setSelection(0);
		SQLSegment segment = (SQLSegment)getTable().getSelection()[0].getData();
		SQLSegmentSelectionMgr.getInstance().fireSelectionChangedEvent(segment);
	}
	

	public void initModel(IMetaData metadata)
	{
		m_metadata = metadata;
		// Reset before displayData, so with an empty index list the key number stays 0.
		m_keyNum = 0;
		displayData();
		
	}
	
	/**
	 * Reloads from the first index in the list: its key number and a new SQLSegmentList of its
	 * segments become the state and the input. With no indexes, m_keyNum and the input keep their
	 * previous values and only the refresh and recolouring run.
	 */
	public void displayData()
	{
		getTable().clearAll();
		SQLIndex[] indexes = m_metadata.getSQLIndexList().getIndexes();
		if (indexes.length > 0)
		{
			m_keyNum = indexes[0].getKeyNum();
			setInput(new SQLSegmentList(indexes[0].getSegments()));
		}
		refresh(true);
		TableItem[] items = this.getTable().getItems();
		for (int x=0;x<items.length;x++)
		{
			if (((SQLSegment)items[x].getData()).hasIssues()) continue;
			items[x].setBackground(iKEYNUM, ColorProvider.getReadOnly());
			items[x].setBackground(iSEGNUM, ColorProvider.getReadOnly());
			items[x].setBackground(iNAME, ColorProvider.getReadOnly());
			items[x].setBackground(iOFFSET, ColorProvider.getReadOnly());
			items[x].setBackground(iSIZE, ColorProvider.getReadOnly());
			items[x].setBackground(iEXTENDEDTYPE, ColorProvider.getReadOnly());
			items[x].setBackground(iFLAGS, ColorProvider.getReadOnly());
		}
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	/**
	 * Case-insensitive match against the column properties; returns -1 when none matches, whereas
	 * getColumnIndex returns 0.
	 */
	public int findColumn(String colnam)
	{
		for (int i = 0; i < columnNames.length; i++)
		{
			if (columnNames[i].equalsIgnoreCase(colnam)) return i;
		}
		return -1;
	}

	/**
	 * Numeric columns are right-aligned and packed to their header width; the name, type and flags
	 * columns get fixed widths.
	 */
	private void createTableColumns()
	{
		TableColumn column = null;
		Table table = getTable();
		
		column = new TableColumn(table, SWT.RIGHT, iKEYNUM);
		column.setText(KEYNUM);
		column.pack();
		
		column = new TableColumn(table, SWT.RIGHT, iSEGNUM);
		column.setText(SEGNUM);
		column.pack();
		
		column = new TableColumn(table, SWT.LEFT, iNAME);
		column.setText(NAME);
		column.setWidth(120);
		
		column = new TableColumn(table, SWT.RIGHT, iOFFSET);
		column.setText(OFFSET);
		column.pack();

		column = new TableColumn(table, SWT.RIGHT, iSIZE);
		column.setText(SIZE);
		column.pack();

		column = new TableColumn(table, SWT.LEFT, iEXTENDEDTYPE);
		column.setText(EXTENDEDTYPE);
		column.setWidth(110);
		
		column = new TableColumn(table, SWT.LEFT, iFLAGS);
		column.setText(FLAGS);
		column.setWidth(150);
	}

	/**
	 * Removes the element from the hash lookup enabled in the constructor before clearing the
	 * item's data.
	 */
	protected void disassociate(Item item)
	{
		Object value = item.getData();
		if (value != null)
		{
			unmapElement(value, item);
		}
		item.setData(null);
	}

	public int getColumnIndex(String col)
	{
		for (int i = 0; i < columnNames.length; i++)
		{
			if (col.equalsIgnoreCase(columnNames[i])) return i;
		}
		return 0;
	}

	@Override
	public ISelection getSelection()
	{
		return super.getSelection();
	}

	private class SQLIndexSegmentSorter extends ViewerSorter
	{
		public SQLIndexSegmentSorter()
		{
			super();
		}

		public int compare(Viewer viewer, Object obj1, Object obj2)
		{
			if (obj1 instanceof SQLSegment)
			{
				// Row order comes from SQLSegment.compareTo; elements that are not segments
				// compare as equal.
				return ((SQLSegment)obj1).compareTo((SQLSegment)obj2);
			}
			return 0;
		}
	}
	

	private class SQLSegmentContentProvider implements IStructuredContentProvider, IListModifier
	{
		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			// Registers on the new SQLSegmentList and deregisters from the old one, so the add,
			// remove and update callbacks reach this viewer's rows.
			if (newInput!=null) ((SQLSegmentList)newInput).addChangeListener(this);
			if (oldInput!=null) ((SQLSegmentList)oldInput).removeChangeListener(this);
		}

		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose()
		{
			if (m_metadata!=null)
			{
				m_metadata.getSQLIndexList().removeChangeListener(this);
			}
		}

		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object parent)
		{
			// Ignores the input object and looks the index up by m_keyNum in the metadata, so the
			// rows follow the selected key rather than the list passed to setInput.
			return m_metadata.getSQLIndexList().getIndex(m_keyNum).getSegments();
		}

		public void addRow(Object row)
		{
			DDFSegmentTableViewer.this.add(row);
		}

		public void removeRow(Object row)
		{
			DDFSegmentTableViewer.this.remove(row);
		}

		public void updateRow(Object row)
		{
			DDFSegmentTableViewer.this.update(row, null);
		}

	}
	
	/**
	 * Any metadata property change triggers a full reload from the first index, replacing the
	 * index chosen through selectionChanged.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		displayData();
	}

	private class SQLSegmentLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider
	{
		public void setPosition(int index)
		{
		}

		public String getColumnText(Object element, int columnIndex)
		{
			String text = "";  //$NON-NLS-1$
			SQLSegment segment = (SQLSegment)element;

			switch (columnIndex)
			{
				case iKEYNUM:  // key_number - column # 0
					text = Integer.toString(segment.getNumber());
					break;
				case iSEGNUM:  // Segment_Number- column # 1
					text = Integer.toString(segment.getPart());
					break;
				case iNAME:  // field_name - column # 2
					text = segment.getFieldName();
					break;
				case iOFFSET:  // offset - column # 3
					text = Integer.toString(segment.getOffset());
					break;
				case iSIZE:  // length - column # 4
					text = Integer.toString(segment.getLength());
					break;
				case iEXTENDEDTYPE:
					// The numeric Btrieve type is turned into display text by BtrieveAccess.
					text = BtrieveAccess.getBtrieveTypeString(segment.getType());
					break;
				case iFLAGS:
					// Appends the raw flags in hex after a fixed "0x0" prefix, so a flags value of
					// 18 gives the suffix "(0x012)".
					text = new StringBuilder(String.valueOf(segment.getStringFlags()))
					.append("(0x0").append(Integer.toHexString(segment.getFlags())).append(")").toString();  //$NON-NLS-1$ //$NON-NLS-2$
					break;
			}
			return text;
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public Color getBackground(Object element) 
		{
			SQLSegment seg = (SQLSegment)element;
			// Yellow marks segments with issues; the white returned otherwise is replaced per cell
			// by the read-only colour in displayData and selectionChanged.
			if (seg.hasIssues())
			{
				return Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
			}
			return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		}

		public Color getForeground(Object element)
		{
			return null;
		}
	}


}

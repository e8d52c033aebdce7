/*
 * Shows a metadata object's SQL indexes in a one-column JFace table whose index names can be
 * edited in place. The content provider reads the rows from the shared IMetaData and listens to
 * its SQLIndexList, so list changes add, remove or update single rows without a full reload. A
 * TabCursor drives editing: a click or default selection opens the text cell editor, and the cell
 * modifier first rebuilds a name validator whose errors come back through the TextChangeListener
 * methods. Selecting a row posts the index's highest-severity issue to the editor message area and
 * announces the index through SQLIndexSelectionMgr.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.open.swt.custom.TabCursor;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IListModifier;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndexList;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLIndexSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ColorProvider;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DDFIndexTableViewer extends TableViewer implements TextChangeListener
{
	/**
	 * Column position of the index name, used both as the cell editor slot and as the switch value
	 * after findColumn resolves a property name.
	 */
	public static final int iNAME = 0;
	
	public static final String NAME  = Messages.BtrieveTargetCfgComposite_Index;

	/**
	 * Doubles as the column property names, so ICellModifier receives these strings and findColumn
	 * maps them back to positions.
	 */
	private String[] columnNames = {NAME};

	private IMetaData m_metadata;
	private TabCursor m_cursor;
	/**
	 * Rebuilt by addIndexNameValidator each time an edit starts, and read by the cell modifier's
	 * modify to decide whether to accept the typed name.
	 */
	private BaseTextInputValidater m_validator;

	public DDFIndexTableViewer(Composite parent, int style, IMetaData metadata)
	{
		super(parent, style);
		setColumnProperties(columnNames);
		setUseHashlookup(true);
		createTableColumns();
		setContentProvider(new SQLIndexContentProvider());
		setLabelProvider(new SQLIndexLabelProvider());
		setSorter(new SQLIndexSorter());
		setCellEditors();
		setCellModifier(new SQLIndexCellModifier());
		// allowKeyboardNavigation is what assigns m_cursor, so it has to run before getCursor()
		// below; otherwise the listener would be added to a null cursor.
		allowKeyboardNavigation();
		getCursor().addSelectionListener(new SelectionListener()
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

		// Loaded last so the content provider is already set, since displayData skips setInput
		// while no content provider exists.
		initModel(metadata);
		
	}
	
	/**
	 * Only the first selected item is considered; an empty selection leaves the message area and
	 * the selection listeners untouched.
	 */
	private void rowSelected(SelectionEvent e)
	{
		TableItem[] objs = this.getTable().getSelection();
		if (objs == null || objs.length == 0)
		{
			return;
		}
		SQLIndex index = (SQLIndex)objs[0].getData();
		if (index.hasIssues())
		{
			AbstractEditorPart.setWarningMessage(index.getHighestSeverity().getFormalIssue());
		}
		else
		{
			AbstractEditorPart.clearMessage();
		}
		SQLIndexSelectionMgr.getInstance().fireSelectionChangedEvent(index);
	}
	
	public void initModel(IMetaData metadata)
	{
		m_metadata = metadata;
		displayData();
	}
	
	/**
	 * setInput attaches the content provider as a change listener on the index list (see
	 * inputChanged), and refresh(true) also re-reads the labels of existing rows.
	 */
	public void displayData()
	{
		if (getContentProvider()!=null)
		{
			setInput(m_metadata.getSQLIndexList());
			refresh(true);
		}
	}
	
	public void setFocus()
	{
		// Moves the cursor to the first row's name cell before focusing the table.
		m_cursor.setSelection(0, 0);
		getTable().setFocus();
	}

	public TabCursor getCursor()
	{
		return m_cursor;
	}
	
	private void allowKeyboardNavigation()
	{
		m_cursor = new TabCursor(getTable(), SWT.NONE);
		m_cursor.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				activateEditor();
			}
		});
		m_cursor.addSelectionListener(new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				activateEditor();
			}
		});
	}
	
	/**
	 * Opens the cell editor for the element and column under the cursor, then repaints just that
	 * cell's rectangle so the cursor highlight is redrawn.
	 */
	private void activateEditor()
	{
		TableItem row  = m_cursor.getRow();
        int column = m_cursor.getColumn();
        this.editElement(row.getData(), column);
        Rectangle bounds = row.getBounds(column);
        getTable().redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
	}
	
	public String[] getColumnNames()
	{
		return columnNames;
	}
	
	/**
	 * Case-insensitive lookup that returns -1 for an unknown property, so switches on the result
	 * fall to their default branch; getColumnIndex below does the same search but returns 0
	 * instead.
	 */
	public int findColumn(String colnam)
	{
		for (int i = 0; i < columnNames.length; i++)
		{
			if (columnNames[i].equalsIgnoreCase(colnam)) return i;
		}
		return -1;
	}
	
	private void setCellEditors()
	{
		CellEditor[] editors = new CellEditor[columnNames.length];
		// Only the name column has an editor; the array length follows columnNames, so a column
		// added there needs its own entry here.
		editors[iNAME] = new TextCellEditor(getTable()); ; //for NAME
		setCellEditors(editors);
	}
	
	private void createTableColumns()
	{
		TableColumn column = null;
		Table table = getTable();
		column = new TableColumn(table, SWT.LEFT, iNAME);
		column.setText(NAME);
		column.setWidth(120);
	}

	/**
	 * Removes the element from the viewer's hash lookup, enabled in the constructor, before
	 * clearing the item's data, so the element no longer maps to that item.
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

	private class SQLIndexContentProvider implements IStructuredContentProvider, IListModifier
	{
		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			// Moves this provider's change listener from the previous SQLIndexList to the new one,
			// so IListModifier callbacks come only from the list being shown.
			if (oldInput!=null) ((SQLIndexList)oldInput).removeChangeListener(this);
			if (newInput!=null) ((SQLIndexList)newInput).addChangeListener(this);
		}

		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose()
		{
			// Detaches from whatever list m_metadata currently holds; if m_metadata was never set
			// there is nothing to remove.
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
			// Ignores the input argument and reads the indexes straight from m_metadata, so
			// initModel must have run before the viewer asks for elements.
			return m_metadata.getSQLIndexList().getIndexes();
		}

		/**
		 * These callbacks let the index list push single-row changes into the table; update with
		 * null properties re-reads every label of that row.
		 */
		public void addRow(Object row)
		{
			DDFIndexTableViewer.this.add(row);
		}

		public void removeRow(Object row)
		{
			DDFIndexTableViewer.this.remove(row);
		}

		public void updateRow(Object row)
		{
			DDFIndexTableViewer.this.update(row, null);
		}

	}
	
	private class SQLIndexCellModifier implements ICellModifier
	{
		public boolean canModify(Object element, String property)
		{
			// The validator is rebuilt for the name column before the identity check; identity
			// indexes are then refused with a warning and stay read-only, matching the background
			// the label provider gives them.
			int columnIndex = findColumn(property);
			switch(columnIndex)
			{
				case iNAME:
					addIndexNameValidator((SQLIndex)element);
					break;
			}
			if (((SQLIndex)element).isIdentity())
			{
				AbstractEditorPart.setWarningMessage(Messages.DDFEditing_Messages_19);
				return false;
			}
			return true;
		}
		
		public Object getValue(Object element, String property)
		{
			Object result = null;
			int columnIndex = findColumn(property);
			switch (columnIndex)
			{
				case iNAME:
					result = ((SQLIndex)element).getIndexName();
					break;
				default:
					// Any property other than the name column yields this placeholder text.
					result = "***";   //$NON-NLS-1$
					break;
			}
			return result;
		}
		
		public void modify(Object element, String property, Object value)
		{
			if (value == null) return;
			// JFace hands modify the TableItem rather than the element, so the SQLIndex is taken
			// from the item's data.
			TableItem item = (TableItem)element;
			SQLIndex index = (SQLIndex)item.getData();

			int columnIndex = findColumn(property);

			switch (columnIndex)
			{
				case iNAME: 
					// When the validator reports the typed text invalid, the name is left
					// unchanged and the error already shown through the listener callbacks stays
					// visible.
					if (m_validator.isValid())
					{
						index.setIndexName(value.toString());
						// Rebuilding with null skips no index, so every index name, including the
						// one just set, is excluded for the next edit.
						addIndexNameValidator(null);
					}
					break;
			}
		}		
	}
	
	/**
	 * Builds a fresh DBObjectNameValidator on the name editor's Text control, using the database
	 * encoding plus the maximum length and illegal characters from DBIdentifierLimits, and
	 * registers this viewer for its events. Every other index name and every column name is added
	 * as an excluded string, so a new name cannot repeat either.
	 */
	private void addIndexNameValidator(SQLIndex index)
	{
		if (m_metadata==null)
		{
			return;
		}
		Text control = (Text)getCellEditors()[iNAME].getControl();
		DBIdentifierLimits limits = new DBIdentifierLimits(m_metadata.getDatabase());
		String illegalChars = limits.getInvalidCharStr(3);

		m_validator = new DBObjectNameValidator(m_metadata.getDatabase().getEncoding(), control, 
				limits.getMaxLenLimit(3), illegalChars, true);
		m_validator.addTextChangedListener(this);
		
		SQLIndex[] list = m_metadata.getSQLIndexList().getIndexes();
		for(int x=0;x<list.length;x++)
		{
			// Compared by reference, so only the very object being edited is skipped and keeping
			// its own current name stays valid.
			if (list[x]!=index)
			{
				((DBObjectNameValidator)m_validator).addExcludeString(list[x].getIndexName());
			}
		}


		SQLColumn[] cols = m_metadata.getSQLColumnList().getColumns();
		for(int x=0;x<cols.length;x++)
		{
			((DBObjectNameValidator)m_validator).addExcludeString(cols[x].getFieldName());
		}
	}

	private class SQLIndexLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider
	{
		public String getColumnText(Object element, int columnIndex)
		{
			String text = "";  //$NON-NLS-1$
			SQLIndex idx = (SQLIndex)element;
			switch (columnIndex)
			{
				case iNAME:
					text = idx.getIndexName();
					break;
			}
			return text;
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public Color getForeground(Object element, int columnIndex)
		{
			return null;
		}

		/**
		 * Identity indexes get the read-only colour; the others use the table default.
		 */
		public Color getBackground(Object element, int columnIndex)
		{
			SQLIndex idx = (SQLIndex)element;

			if (idx.isIdentity())
			{
				return ColorProvider.getReadOnly();
			}
			return null;
		}
	}
	
	private class SQLIndexSorter extends ViewerSorter
	{
		public SQLIndexSorter()
		{
			super();
		}

		public int compare(Viewer viewer, Object obj1, Object obj2)
		{
			if (obj1 instanceof SQLIndex)
			{
				// Ordering comes from SQLIndex.compareTo; elements that are not indexes compare as
				// equal.
				return ((SQLIndex)obj1).compareTo((SQLIndex)obj2);
			}
			return 0;
		}
	}

	/**
	 * Called by the validator built in addIndexNameValidator; both callbacks put the reason in the
	 * editor's error message area.
	 */
	public void vetoEventOccurred(VetoEvent e)
	{
		AbstractEditorPart.setErrorMessage(e.getVetoReason());
	}

	public void validationEventOccurred(ValidationEvent e)
	{
		AbstractEditorPart.setErrorMessage(e.getInvalidReason());
	}

}

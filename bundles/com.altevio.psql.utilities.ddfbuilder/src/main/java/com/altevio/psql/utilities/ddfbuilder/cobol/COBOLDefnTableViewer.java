/*
 * Shows and edits the field definitions of one table as a flat, one-level tree with twelve
 * columns, and previews each field's bytes from the record at the current file position. A new
 * table arrives through selectionChanged(IMetaData), which stores the metadata and hands its
 * column list to DefnContentProvider; that provider then watches the list and adds, removes or
 * updates rows as it changes. DefnCellModifier converts cell values between the editors and
 * SQLColumn setters, and DefnLabelProvider builds the text, checkbox images and overlap colours.
 * Position changes reach the label provider before a refresh, and a TreeCursor lets the user move
 * between cells and open editors from the keyboard.
 */
package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;
import com.altevio.psql.utilities.ddfbuilder.data.IListModifier;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.Issue;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePosition;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePositionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePositionMgr;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ColorProvider;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;
import com.altevio.psql.utilities.ddfbuilder.viewers.OffsetSorter;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeCursor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;

// Cobol file definition table viewer.
public class COBOLDefnTableViewer extends TreeViewer
										 implements BtrieveFilePositionListener,
													MetaDataSelectionListener
{
	// columns in table
	public static final String ENABLED = Messages.Included;
	public static final String NAME = Messages.Field;
	public static final String OFFSET = Messages.EditSegmentComposite_Offset;
	public static final String SIZE = Messages.TableDefinition_Size;
	public static final String EXTENDEDTYPE = Messages.TableDefinition_BtrieveType;
	public static final String SQLTYPE = Messages.TableDefinition_SQLType;
	public static final String PRECISION = Messages.TableDefinition_Precision;
	public static final String SCALE = Messages.TableDefinition_Scale;
	public static final String NUL = Messages.TableDefinition_Null;
	public static final String CASE = Messages.TableDefinition_Case;
	public static final String ASCII_DATA = Messages.TableDefinition_Preview;
	public static final String HEX_DATA = Messages.TableDefinition_Hex;
	
	public static final int iENABLED = 0;
	public static final int iNAME = 1;
	public static final int iOFFSET = 2;
	public static final int iSIZE = 3;
	public static final int iEXTENDEDTYPE = 4;
	public static final int iSQLTYPE = 5;
	public static final int iPRECISION = 6;
	public static final int iSCALE = 7;
	public static final int iNUL = 8;
	public static final int iCASE = 9;
	public static final int iASCII_DATA = 10;
	public static final int iHEX_DATA = 11;
	
	/**
	 * The order must match the i* index constants, because the cell editor array, the tree columns
	 * and findColumn all use the same position. The property names are the localized header
	 * strings, so the cell modifier maps a property back to its index by text.
	 */
	String[] columnNames = new String[] {ENABLED, NAME, OFFSET, SIZE, EXTENDEDTYPE, SQLTYPE, 
										PRECISION, SCALE, NUL, CASE, ASCII_DATA, HEX_DATA};
	
	//-----------------------------------------------------------
	//	member attributes
	//-----------------------------------------------------------
	TreeCursor m_cursor;
	/**
	 * Set by selectionChanged(IMetaData). The content provider, the background colouring and
	 * promptTable read it, so none of them can run before a table has been selected.
	 */
	IMetaData m_metadata;
	/**
	 * Must be set through setMessageArea before the first row is selected, because rowSelected
	 * writes to it without a check.
	 */
	MessageArea	m_message;
	/**
	 * Kept as a field so positionChanged can pass the selected record position to it directly.
	 */
	DefnLabelProvider m_labelProvider;

	//-----------------------------------------------------------
	//	member functions
	//-----------------------------------------------------------
	
	// constructor
	public COBOLDefnTableViewer(Composite parent, int style) 
	{
		// SWT.SINGLE is forced so that a selection holds at most one row; rowSelected and
		// activateEditor read only element 0.
		super(parent, style | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		// Column properties must be set before the cell modifier can be used, because JFace passes
		// these strings as the property argument to canModify, getValue and modify.
		setColumnProperties(columnNames);
		setUseHashlookup(true);
		createTableColumns();

		// The sorter orders rows by offset (OffsetSorter is given 0), and the label provider also
		// supplies row colours because it implements IColorProvider.
		setContentProvider(new DefnContentProvider());
		m_labelProvider = new DefnLabelProvider(); 
		setSorter(new OffsetSorter(0));
		setLabelProvider(m_labelProvider);
		setCellEditors();
		setCellModifier(new DefnCellModifier(this));
		
		// Creates the TreeCursor; getCursor returns null until this has run.
		allowKeyboardNavigation();

        // Both managers are singletons, so this viewer stays registered with them until the
        // dispose listener below removes it.
        MetaDataSelectionMgr.getInstance().addSelectionChangedListener(this);
        BtrieveFilePositionMgr.getInstance().addPositionChangedListener(this);
		
		// Deregistration is tied to the parent's disposal rather than the tree's, so events stop
		// once the enclosing composite is destroyed.
		parent.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				MetaDataSelectionMgr.getInstance().removeSelectionChangedListener(COBOLDefnTableViewer.this);				
				BtrieveFilePositionMgr.getInstance().removePositionChangedListener(COBOLDefnTableViewer.this);				
			}
		});
	}	

	//-----------------------------------------------------------
	// sets the viewer to write messages relating to the selected
	// row to the message area
	//-----------------------------------------------------------
	public void setMessageArea(MessageArea messages)
	{
		m_message = messages;
	}

	public void setEnabled(boolean enabled)
	{
		getTree().setEnabled(enabled);
	}

	public void setFocus()
	{
		getTree().setFocus();
	}

	//-----------------------------------------------------------
	//	Callback when the user selects a new file or table:
	//	get all of the information we need for this file and 
	//	store it.
	//-----------------------------------------------------------
    public void selectionChanged(IMetaData newMetaData)
    {
        // Must be assigned before setInput, because DefnContentProvider.getElements reads the
        // columns from m_metadata and ignores the input argument.
        m_metadata = newMetaData;
        // setInput calls inputChanged on the content provider, which moves its change listener
        // from the previous column list to this one.
        super.setInput(m_metadata.getSQLColumnList());
        
        // mark the read-only columns in the table
        TreeItem items[] = getTree().getItems();
        // Runs after setInput so the items for the new rows already exist; only the three cells
        // that cannot be edited are shaded.
        for(int i = 0; i < items.length; ++i)
        {
        	items[i].setBackground(iHEX_DATA, ColorProvider.getReadOnly());
        	items[i].setBackground(iASCII_DATA, ColorProvider.getReadOnly());
        	items[i].setBackground(iSQLTYPE, ColorProvider.getReadOnly());
        }
        
        // refresh(true) also rebuilds the labels of rows that are already shown, so text, images
        // and colours match the new metadata.
        refresh(true);
    }
	
	//-----------------------------------------------------------
	//	the position in the file that the user has selected 
	//-----------------------------------------------------------
	public void positionChanged(BtrieveFilePosition position)
	{
		// A position of -1 makes both preview columns blank; any other value is the record that
		// the previews read.
		m_labelProvider.setPosition(position.getPosition());
		
		// The label provider caches nothing, so the refresh asks it again for every cell,
		// including a new Btrieve read for each preview cell.
		refresh();
	}

	//-----------------------------------------------------------
	// the index row has been selected in the view
	//-----------------------------------------------------------
	public void selectionChanged(SQLIndex index)
	{
		// The key number is used directly as the row index, and the cursor goes to column 0 of
		// that row.
		getCursor().setSelection(index.getKeyNum(), 0);
		getTree().setFocus();
	}
	
	//-----------------------------------------------------------
	//	gets TabCursor so that the listener can be added to it.
	//-----------------------------------------------------------
	public TreeCursor getCursor()
	{
		return m_cursor;
	}

	//-----------------------------------------------------------
	//	function escalates cell transversal and editing without
	//	the use of the mouse to the widget.  Enter and arrow keys
	//	will activate the editors of the cells.
	//-----------------------------------------------------------
	private void allowKeyboardNavigation()
	{
		int style = SWT.NULL;
		// The cursor takes over keyboard handling on the tree, so arrow keys move between cells
		// and Enter opens an editor.
		m_cursor = new TreeCursor(getTree(), style);
		
		// A click on the cursor opens the editor on the clicked cell right away, without a second
		// click.
		m_cursor.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				activateEditor();
			}
		});
		// Moving the cursor updates the message area, and the default selection (Enter) opens the
		// editor.
		m_cursor.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				rowSelected();
			}
			
			public void widgetDefaultSelected(SelectionEvent event)
			{
				activateEditor();
			}	
		});
	}

	//-----------------------------------------------------------
	//	shows the issues of the selected row in the message area
	//-----------------------------------------------------------
	private void rowSelected()
	{
        // Returns early on an empty selection, for example when the tree has no rows.
        TreeItem[] items = getTree().getSelection();
        if(items == null || items.length == 0)
        {
            return;
        }
        
        TreeItem ti = items[0];
        // Every element is an SQLColumn, because the content provider returns only the column
        // list's columns.
        SQLColumn col = (SQLColumn)items[0].getData();
        
        // write consistency issues to message area
        if(col.hasIssues())
        {
            // Only the most severe issue is shown, and it is shown as a warning whatever its
            // level; a row with no issues clears the message.
            Issue iss = col.getHighestSeverity();
            m_message.setWarningMessage(iss.getFormalIssue());
        }
        else
        {
            m_message.setMessage("");
        }
	}

	//-----------------------------------------------------------
	//	closes any open editors and opens the editor on the
	//	current cursor location
	//-----------------------------------------------------------
	private void activateEditor()
	{
		// Takes the single selected row and the column under the cursor, so the edited cell is
		// wherever the cursor stands.
		TreeItem[] items = getTree().getSelection();
		TreeItem item = items[0];
		int column = m_cursor.getColumn();
		// editElement closes any open editor and opens the one for this column if canModify allows
		// it.
		editElement(item.getData(), column);
		
		// invalidate the region where the editor is
		Rectangle r = item.getBounds(column);
		Tree table = getTree();
		table.redraw(r.x, r.y, r.width, r.height, true);
	}

	//-----------------------------------------------------------
	//	getter for the column names
	//-----------------------------------------------------------
	public String[] getColumnNames()
	{
		return columnNames;
	}

    //-----------------------------------------------------------
    //	returns the zero based column index corresponding to the
    //  passed in column property name, or -1 if not found
    //-----------------------------------------------------------
    public int findColumn(String columnName)
    {
        for(int i = 0; i < columnNames.length; i++)
        {
            // Matching ignores case, so "size" and "Size" find the same column.
            if(columnNames[i].equalsIgnoreCase(columnName))
            {
                return i;
            }
        }
        // -1 matches none of the i* constants, so in the cell modifier it takes the default
        // branch.
        return -1;
    }	
	
	//-----------------------------------------------------------
    //	creates and assigns cell editors to this table viewer
	//-----------------------------------------------------------
	private void setCellEditors()
	{
		// Slots left null (SQL type, preview and hex) get no editor; canModify also returns false
		// for those columns.
		CellEditor cellEditors[] = new CellEditor[columnNames.length];
		// The checkbox editors toggle a Boolean, which getValue and modify pass as Boolean.
		cellEditors[iENABLED] = new CheckboxCellEditor(getTree());
		cellEditors[iNUL] = new CheckboxCellEditor(getTree());
		cellEditors[iCASE] = new CheckboxCellEditor(getTree());
		
		// [1-20] field name
		TextCellEditor editor = new TextCellEditor(getTree());
		((Text)editor.getControl()).setTextLimit(20);
		// The 20-character limit matches the limit that TableNameValidator puts on table names.
		cellEditors[iNAME] = editor;
		
		// get the types
		cellEditors[iEXTENDEDTYPE] = new ComboBoxCellEditor(getTree(), BtrieveAccess.getTypes(), SWT.READ_ONLY);
		
		// Lets through only digit keystrokes for offset. Example: "7" passes, "a" is rejected, and
		// a deletion passes because indexOf("") returns 0.
		editor = new TextCellEditor(getTree());
		((Text)editor.getControl()).addVerifyListener(new VerifyListener() 
		{
		     public void verifyText(VerifyEvent e) 
		     {
		    	 // Any insertion longer than one character, such as a paste, is accepted here;
		    	 // modify then ignores text that Integer cannot parse.
		    	 if(e.text.length() > 1)
		    	 {
		    		 e.doit = true;
		    	 }
		    	 else
		    	 {
		    		 e.doit = "0123456789".indexOf(e.text) >= 0;
		    	 }
		     }
		});
		cellEditors[iOFFSET] = editor;
		
		// Same digit filter as the offset editor, applied to size.
		editor = new TextCellEditor(getTree());
		((Text)editor.getControl()).addVerifyListener(new VerifyListener() 
		{
		     public void verifyText(VerifyEvent e) 
		     {
		    	 if(e.text.length() > 1)
		    	 {
		    		 e.doit = true;
		    	 }
		    	 else
		    	 {
		    		 e.doit = "0123456789".indexOf(e.text) >= 0;
		    	 }
		     }
		});
		cellEditors[iSIZE] = editor;
		
		// Same digit filter again, for precision.
		editor = new TextCellEditor(getTree());
		((Text)editor.getControl()).addVerifyListener(new VerifyListener() 
		{
		     public void verifyText(VerifyEvent e) 
		     {
		    	 if(e.text.length() > 1)
		    	 {
		    		 e.doit = true;
		    	 }
		    	 else
		    	 {
		    		 e.doit = "0123456789".indexOf(e.text) >= 0;
		    	 }
		     }
		});
		cellEditors[iPRECISION] = editor;
		
		// Same digit filter again, for scale.
		editor = new TextCellEditor(getTree());
		((Text)editor.getControl()).addVerifyListener(new VerifyListener() 
		{
		     public void verifyText(VerifyEvent e) 
		     {
		    	 if(e.text.length() > 1)
		    	 {
		    		 e.doit = true;
		    	 }
		    	 else
		    	 {
		    		 e.doit = "0123456789".indexOf(e.text) >= 0;
		    	 }
		     }
		});
		cellEditors[iSCALE] = editor;
		
        // Index i of this array is the editor for property columnNames[i].
        setCellEditors(cellEditors);
	}		

	//-----------------------------------------------------------
	//	creates columns in the table (metadata)
	//-----------------------------------------------------------
	private void createTableColumns() 
	{
		Tree t = null;
		t = getTree();
		
		// Passing each i* constant as the insert index keeps the visual order the same as
		// columnNames.
		final TreeColumn colEnabled = new TreeColumn(t, SWT.CENTER, iENABLED);
		colEnabled.setText(ENABLED);
		colEnabled.setWidth(20);
		
		final TreeColumn colName = new TreeColumn(t, SWT.LEFT, iNAME);
		colName.setText(NAME);
		colName.setWidth(125);
		
		final TreeColumn colOffset = new TreeColumn(t, SWT.RIGHT, iOFFSET);
		colOffset.setText(OFFSET);
		// pack sizes the numeric columns to their header text, because no rows exist when the
		// columns are created.
		colOffset.pack();
		
		final TreeColumn colSize = new TreeColumn(t, SWT.RIGHT, iSIZE);
		colSize.setText(SIZE);
		colSize.pack();
		
		final TreeColumn colExtendedType = new TreeColumn(t, SWT.LEFT, iEXTENDEDTYPE);
		colExtendedType.setText(EXTENDEDTYPE);
		colExtendedType.setWidth(110);
		
		final TreeColumn colSqlType = new TreeColumn(t, SWT.LEFT, iSQLTYPE);
		colSqlType.setText(SQLTYPE);
		colSqlType.setWidth(110);
		
		final TreeColumn colPrec = new TreeColumn(t, SWT.RIGHT, iPRECISION);
		colPrec.setText(PRECISION);
		colPrec.pack();
		
		final TreeColumn colScale = new TreeColumn(t, SWT.RIGHT, iSCALE);
		colScale.setText(SCALE);
		colScale.pack();
		
        final TreeColumn colNullable = new TreeColumn(t, SWT.CENTER, iNUL);
        colNullable.setText(NUL);
        colNullable.setWidth(60);
        
        final TreeColumn colCaseSensitive = new TreeColumn(t, SWT.CENTER, iCASE);
        colCaseSensitive.setText(CASE);
        colCaseSensitive.setWidth(40);
        
		final TreeColumn colData = new TreeColumn(t, SWT.LEFT, iASCII_DATA);
		colData.setText(ASCII_DATA);
		colData.setWidth(200);
		
		final TreeColumn colHex = new TreeColumn(t, SWT.LEFT, iHEX_DATA);
		colHex.setText(HEX_DATA);
		// The hex column is made very wide, so long hex strings are scrolled with the horizontal
		// bar instead of being cut off.
		colHex.setWidth(1000);
	}

	//-----------------------------------------------------------
	//	*************ICellModifier*************
	//-----------------------------------------------------------
	public class DefnCellModifier implements ICellModifier
	{
		private COBOLDefnTableViewer defnTableViewer;
		private String[] columnNames;

		public DefnCellModifier(COBOLDefnTableViewer tv)
		{
			this.defnTableViewer = tv;
		}

		public boolean canModify(Object element, String property)
		{
			// Looks up the column by property text; the preview, hex and SQL type cells are shown
			// but never edited.
			int col = defnTableViewer.findColumn(property);
			if(col == iASCII_DATA || col == iHEX_DATA)
			{
				return false;
			}
            // the SQL type is read-only
            if (col==iSQLTYPE)
            {
                return false;
            }
			return true;
		}

		public Object getValue(Object element, String property)
		{
			Object rv = null;
			byte type = 0;
			// getValue returns the shape each editor expects: Boolean for checkboxes, String for
			// text editors and an Integer index for the type combo.
			int colIndex = defnTableViewer.findColumn(property);
			SQLColumn sqCol = (SQLColumn) element;
			
			switch (colIndex)
			{
			   case iENABLED:
				  rv = new Boolean(sqCol.isEnabled());
				  break;
			   case iNAME:
				  rv = sqCol.getFieldName();
				  break;
			   case iOFFSET:
				  rv = "" + sqCol.getOffset();
				  break;					  
			   case iSIZE:
				  rv = "" + sqCol.getLength();
				  break;
			   case iEXTENDEDTYPE:
				  // The combo index is the type byte itself: modify stores the chosen index back
				  // as the type, so the order of BtrieveAccess.getTypes() must follow the type
				  // codes.
				  type = sqCol.getExtendedDataType();
				  // treat unknown as string
				  if(type == 99)
				  {
					  type = 0;
				  }
				  // Example: a stored type of 99 becomes 0, so the combo opens on its first entry,
				  // and saving without a change writes 0.
				  rv = new Integer(type);
				  break;
			   case iSQLTYPE:
				  // Left null; canModify already blocks this column, so no editor asks for it.
				  break;
			   case iPRECISION:
				  rv = "" + sqCol.getPrecision();
				  break;
			   case iSCALE:
				  rv = "" + sqCol.getScale();
				  break;
			   case iNUL:
				  rv = new Boolean(sqCol.isTrueNull());
				  break;
			   case iCASE:
				  rv = new Boolean(sqCol.isCaseSensitive());
				  break;
			   default:
				  // Only reached for a property name that matches no column, since findColumn then
				  // returns -1.
				  rv = "***";
				  break;
			}
			
			return rv;
		}

		public void modify(Object element, String property, Object value)
		{
			int colIndex = defnTableViewer.findColumn(property);
			// Here the element is the TreeItem, whereas getValue receives the SQLColumn
			// itself.
			TreeItem item = (TreeItem)element;
			SQLColumn sqCol = (SQLColumn)item.getData();
			// A null value, which can come from an editor whose input was not valid, leaves the
			// column unchanged.
			if(value == null)
			{
				return;
			}
			
			switch (colIndex)
			{
			   case iENABLED:
				  // Only this branch updates the viewer itself, so the checkbox image changes
				  // right away.
				  sqCol.setEnabled(((Boolean) value).booleanValue());
				  defnTableViewer.update(sqCol, null);
				  break;
			   case iNAME:
				  // Surrounding spaces are dropped before the name is stored.
				  sqCol.setField(((String)value).trim());
				  break;
			   case iOFFSET:
				  // Text that is not a number, such as empty text, throws NumberFormatException,
				  // which is caught so the old offset stays; size, precision and scale are handled
				  // the same way.
				  try { sqCol.setOffset(new Integer((String)value)); } catch (NumberFormatException e) { }
				  break;					  
			   case iSIZE:
				  try { sqCol.setLength(new Integer((String)value)); } catch (NumberFormatException e) { }
				  break;
			   case iEXTENDEDTYPE:
				  // The combo's selected index is narrowed to a byte and stored as the extended
				  // type code.
				  sqCol.setExtendedType(((Integer)value).byteValue());
				  break;
			   case iSQLTYPE:
				  break;
			   case iPRECISION:
				  try { sqCol.setPrecision(new Integer((String)value)); } catch (NumberFormatException e) { }
				  break;
			   case iSCALE:
				  try { sqCol.setScale(new Integer((String)value)); } catch (NumberFormatException e) { }
				  break;
			   case iNUL:
				  sqCol.setTrueNull(((Boolean)value).booleanValue());
				  break;
			   case iCASE:
				  sqCol.setCaseSensitive(((Boolean)value).booleanValue());
				  break;
			   default:
				  break;
			}
		}
	}

	//-----------------------------------------------------------
	//	*************ITreeContentProvider*************
	//-----------------------------------------------------------

	public class DefnContentProvider implements	ITreeContentProvider, IListModifier
	{
		/**
		 * Moves the change listener from the old list to the new one, so one viewer never gets
		 * events from two lists.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// Need to listen to the changes to the column list so it can be updated in the table
			if (oldInput != null)
			{
				((SQLColumnList)oldInput).removeChangeListener(this);
			}

			// With the listener added, SQLColumnList changes reach addRow, removeRow and updateRow
			// below.
			if (newInput != null)
			{
				((SQLColumnList)newInput).addChangeListener(this);
			}
		}

		public Object[] getChildren(Object parentElement)
		{
			// The tree is flat: no element has children or a parent, so every column is a
			// top-level row.
			return null;
		}

		public void dispose()
		{
			// Removes the listener from the list of the current metadata when the provider is
			// disposed.
			if (m_metadata!= null)
			{
				m_metadata.getSQLColumnList().removeChangeListener(this);
			}
		}

		public Object getParent(Object element)
		{
			return null;
		}

		public boolean hasChildren(Object element)
		{
			return false;
		}

		public Object[] getElements(Object inputElement)
		{
			// Reads the list from m_metadata instead of inputElement; the two are the same list
			// because selectionChanged sets both.
			return m_metadata.getSQLColumnList().getColumns();
		}
		
		// The column list has been modified and has sent us a notification.  Update the tree.
		public void addRow( Object addedObject )
		{
			// The column list already holds the column, so only the viewer is updated.
			COBOLDefnTableViewer.this.add(COBOLDefnTableViewer.this.getInput(), addedObject);
		}
		
		/**
		 * Removes the row from the tree first, then removes the column from the metadata's list.
		 */
		public void removeRow( Object removedObject )
		{
			COBOLDefnTableViewer.this.remove(removedObject);
			
			// Update the metadata in the background
			SQLColumnList colList = m_metadata.getSQLColumnList();
			colList.removeRow((SQLColumn)removedObject);
		}
		
		public void updateRow( Object updatedObject )
		{
			// A null property list makes JFace refresh every cell of the row, including its
			// colours.
			COBOLDefnTableViewer.this.update(updatedObject, null);
		}
		
	}
	
	//-----------------------------------------------------------
	//	Label provider class
	//-----------------------------------------------------------
	public class DefnLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider
	{
		/**
		 * The selected record position; it starts at 0 until positionChanged first sets it, and -1
		 * blanks the previews.
		 */
		int position;
		
		public void setPosition(int position)
		{
			this.position = position;
		}
		
		public String getColumnText(Object element, int columnIndex)
		{
			String str = "";
			SQLColumn sqlcol = (SQLColumn)element;

			switch (columnIndex)
			{
			case iENABLED:
				break;
			case iNAME:
				str = "" + sqlcol.getFieldName();
				break;
			case iOFFSET:
				str = "" + sqlcol.getOffset();
				break;					  
			case iSIZE:
				str = "" + sqlcol.getLength();
				break;
			case iEXTENDEDTYPE:
				str = BtrieveAccess.getBtrieveTypeString(sqlcol.getExtendedDataType());
				break;
			case iSQLTYPE:
				str = PSQLTypes.getSQLTypeString(sqlcol);
				break;
			case iPRECISION:
				str = "" + sqlcol.getPrecision();
				break;
			case iSCALE:
				str = "" + sqlcol.getScale();
				break;
			case iNUL:
				break;
			case iCASE:
				break;
			case iASCII_DATA:
			{
				// With no record selected the cell stays empty, and no Btrieve read is made.
				if(position == -1)
				{
					str = "";
				}
				else
				{
					try
					{
						// Decodes the field's bytes from the record at this position using its
						// type, offset, length, precision and scale.
						str = BtrieveMgr.getInstance().getASCIIString(sqlcol.getURI(), 
								  								      sqlcol.getExtendedDataType(), 
								  								      sqlcol.getOffset(), 
								  								      sqlcol.getLength(), 
								  								      sqlcol.getPrecision(), 
								  								      sqlcol.getScale(), 
								  								      position);
					}
					catch (BtrieveException e)
					{
						// A read failure shows an error marker in the cell instead of ending label
						// creation for the whole tree.
						str = "<" + Messages.DdfController_Error + ">";
					}
				}
				break;
			}
			case iHEX_DATA:
			{
				if(position == -1)
				{
					str = "";
				}
				else
				{
					try
					{
						// The hex view needs only offset and length, because it shows the raw
						// bytes without decoding them by type.
						str = BtrieveMgr.getInstance().getHEXString(sqlcol.getURI(), 
								  									sqlcol.getOffset(), 
								  									sqlcol.getLength(), 
								  									position);
					}
					catch (BtrieveException e)
					{
						str = "<" + Messages.DdfController_Error + ">";
					}
				}
				break;
			}
			default:
				break;
			}

			return str;
		}

		  
        public Image getColumnImage(Object element, int columnIndex)
        {
            // The three Boolean columns have no text and show a checked or unchecked image from
            // the shared image registry instead.
            if(columnIndex == iENABLED)
            {
                // get the corresponding imagekey based on the checked state
                String imageKey = ((SQLColumn)element).isEnabled() ? "checked" : "unchecked";
                
                return ImageMgr.getImageRegistry().get(imageKey);
            }
            else if(columnIndex == iNUL)
            {
                String imageKey = ((SQLColumn)element).isTrueNull() ? "checked" : "unchecked";
                
                return ImageMgr.getImageRegistry().get(imageKey);
            }
            else if(columnIndex == iCASE)
            {
                String imageKey = ((SQLColumn)element).isCaseSensitive() ? "checked" : "unchecked";
                
                return ImageMgr.getImageRegistry().get(imageKey);
            }

            return null;
        }
        
		
		//-----------------------------------------------------------
		// IColorProvider
		//-----------------------------------------------------------
		public Color getBackground(Object element)
		{
			SQLColumn col = (SQLColumn)element;
			// Compares each column with the next row in the column list, so the overlap test
			// depends on findNextRow's order.
			SQLColumn nextCol = m_metadata.getSQLColumnList().findNextRow(col);
		
			// overlaps the next field
			if(nextCol != null &&
			   col.getOffset() + col.getLength() > nextCol.getOffset())
			{
				// Example: offset 10 with length 8 ends at 18, which is past a next offset of 16,
				// so the row turns yellow. Overlap is tested first, so a field that both overlaps
				// and runs past the record is yellow.
				return Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
			}
			// extends past the end of the record
			else if (col.getOffset() + col.getLength() > col.getRecordLength())
			{
				// Example: record length 20, offset 15, length 8 gives 23 > 20, so the row turns
				// red.
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			}
			
			// Rows without either problem get white, which is set explicitly on every refresh.
			return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			
		}


		//-----------------------------------------------------------
		// IColorProvider
		//-----------------------------------------------------------
		public Color getForeground(Object element)
		{
			return null;
		}		
	}
	
	//-----------------------------------------------------------
	//	Validator class for the input name
	//-----------------------------------------------------------
	public class TableNameValidator implements IInputValidator
	{
		public String isValid(String newText)
		{
			// Names of more than 20 characters return an error text, which makes InputDialog
			// disable its OK button; null means valid.
			if(newText.length() > 20)
			{
				return Messages.SqlTableDefnComposite_LongTableNameError;
			}
			return null;
		}
	}
    
    //-----------------------------------------------------------
    //	Removes the mapping between an item and its element.
    //-----------------------------------------------------------	
    protected void disassociate(Item item)
    {
        // Overrides the viewer's unmapping so the element-to-item hash entry is removed before the
        // item's data is cleared.
        Object data = item.getData();
        if (data != null)
        {
            // Row to be deleted is still in table
        	unmapElement(data, item);
        }
        
        // Clearing the data detaches the item from its SQLColumn even when no mapping was found.
        item.setData(null);
    }
    
    //-----------------------------------------------------------
    //	Turn the specified string into an internal column index.
    //-----------------------------------------------------------	
    public int getColumnIndex(String name)
    {
        for (int i = 0; i < columnNames.length; i++)
        {
            if (name.equalsIgnoreCase(columnNames[i]))
            {
                return i;
            }
        }

        // Unlike findColumn, no match gives 0, the included column, instead of -1.
        return 0;
    }	

    //-----------------------------------------------------------
    //	Gets the current selection
    //-----------------------------------------------------------	
	public ISelection getSelection()
	{
		// Returns the selected SQLColumn elements as the base viewer gives them; at most one
		// because of SWT.SINGLE.
		return super.getSelection();
	}
	
	//-----------------------------------------------------------
	//	prompts for a table name
	//-----------------------------------------------------------
	public String promptTable()
	{
		// The dialog has no parent shell, the title shows the database URI, and the default text
		// is empty; m_metadata must be set first.
		InputDialog inputDialog = new InputDialog(null,
												  "Btrieve File - " + m_metadata.getDatabaseURI().toString(),
												  "SQL Table Name",
												  "",
												  new TableNameValidator());
		// open blocks until the dialog closes, and getValue then returns the name the dialog
		// holds.
		inputDialog.open();
    	return inputDialog.getValue();		
	}
}

/*
 * Builds a three-tab property page for a table element, with General statistics, Columns and
 * Indexes tabs. createContents casts the page element to ITable and fetches its database into
 * fields, and every tab builder and TableStat reads those fields, so they must be set before any
 * tab is built. Each tab places one SWT Table inside a Composite laid out by MyLayout, which sizes
 * the composite to its parent and stretches the single child to fill it. Load failures are shown
 * in a dialog and logged; the column and index loaders also put the message on the page.
 */
package com.altevio.psql.utilities.dbeditors.properties;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.v9.TableStatModel;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.columns.ColumnLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.IEditorPageLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.indexes.IndexLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.Conversion;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.EditorImageRegistry;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class TableViewPropertyPage extends FieldEditorPropertyPage {
	/**
	 * Starting row count for the index grid, used because the total number of segment rows is only
	 * known after every index is walked; the grid is trimmed to the rows actually used.
	 */
	private static final int MAX_ROW_COUNT = 500;
	private ITable model;
	private IServerDatabase database;
	private EditorImageRegistry imageReg = new EditorImageRegistry();
	/**
	 * System colour painted behind size, precision and scale cells whose column type has no such
	 * attribute.
	 */
	private int READONLYCOLOR = SWT.COLOR_GRAY;

	@Override
	protected Control createContents(Composite parent) {
		// set up context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.tablePropPage"); //$NON-NLS-1$
		// The element must be an ITable, and its database must be an IServerDatabase for the cast
		// below; both are kept as shared state for the tab builders.
		model = (ITable) getElement();
		database = (IServerDatabase) model.getDatabase();
		Composite composite = getComposite(parent);
		TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		
		TabItem infoTab = new TabItem(tabFolder, SWT.NONE);
		infoTab.setText(Messages.PROPPAGE_TAB_GENERAL.get());
		infoTab.setControl(buildInfoTab(tabFolder));
		
		TabItem columnTab = new TabItem(tabFolder, SWT.NONE);
		columnTab.setText(Messages.PROPPAGE_TAB_COLUMNS.get());
		columnTab.setControl(buildColumnTab(tabFolder));
		
		TabItem indexTab = new TabItem(tabFolder, 1);
		indexTab.setText(Messages.PROPPAGE_TAB_INDEXES.get());
		indexTab.setControl(buildIndexTab(tabFolder));

		// remove the apply button and defaults
		noDefaultAndApplyButton();
		
		return parent;
	}

	/**
	 * Delegates the General tab to TableStat, which builds and fills a parameter/value grid inside
	 * a new composite.
	 */
	private Control buildInfoTab(TabFolder tabFolder) {
		Composite col_table = new Composite(tabFolder, SWT.NONE);
		TableStat tableStat = new TableStat(col_table);
		tableStat.init();
		col_table.pack();
		return col_table;
	}

	private Control buildColumnTab(TabFolder tabFolder) {
		ColumnLayout cols = new ColumnLayout();
		Composite col_table = new Composite(tabFolder, SWT.NONE);
		Table colTable = createGrid(cols, col_table);
		loadColumnData(colTable);
		colTable.pack();
		col_table.pack();
		return col_table;
	}
	
	/**
	 * Load the the column tab data.
	 *  
	 * @param table Table
	 */
	private void loadColumnData(Table table) {
		ITable.Column[] cols = null;
		try {
			cols = model.getAllColumns();
		} catch(Exception ex) {
			DBEditorsPlugin.getDefault().showDialogAndLog(ex);
			setErrorMessage(ex.getLocalizedMessage());
			return;
		}
		// Creates one grid row per column up front, so getItem(i) can address each row by index.
		table.setItemCount(cols.length);
		// Holds the index of the cell being filled, so each NotFoundException handler greys the
		// cell whose attribute lookup failed.
		int col = 0;
		for (int i = 0; i < cols.length; i++) {
			TableItem item = table.getItem(i);
			item.setText(ColumnLayout.NAME.getColumnNum(), cols[i].getName());
			item.setText(ColumnLayout.TYPE.getColumnNum(), cols[i].getType().getName());
			// Size, precision and scale are optional per type; when getAttribute throws
			// NotFoundException the cell stays empty and gets the read-only background.
			try {
				col = ColumnLayout.SIZE.getColumnNum();
				item.setText(col, cols[i].getType().getAttribute(ColumnLayout.SIZE.getAttribute()).getValue());
			} catch(NotFoundException e) {
				item.setBackground(col, getShell().getDisplay().getSystemColor(READONLYCOLOR));
			}
			try {
				col = ColumnLayout.PRECISION.getColumnNum();
				item.setText(col, cols[i].getType().getAttribute(ColumnLayout.PRECISION.getAttribute()).getValue());
			} catch(NotFoundException e) {
				item.setBackground(col, getShell().getDisplay().getSystemColor(READONLYCOLOR));
			}
			try {
				col = ColumnLayout.SCALE.getColumnNum();
				item.setText(col, cols[i].getType().getAttribute(ColumnLayout.SCALE.getAttribute()).getValue());
			} catch(NotFoundException e) {
				item.setBackground(col, getShell().getDisplay().getSystemColor(READONLYCOLOR));					
			}
			// Case and nullable appear as check images built from Conversion.getBooleanVal; a type
			// without the attribute shows the "nocheck" image instead.
			try {
				boolean val = Conversion.getBooleanVal(cols[i].getType().getAttribute(ColumnLayout.CASE.getAttribute()).getValue());
				item.setImage(ColumnLayout.CASE.getColumnNum(), imageReg.getImage(val));						
			} catch(NotFoundException e) {
				item.setImage(ColumnLayout.CASE.getColumnNum(), imageReg.getImage("nocheck")); //$NON-NLS-1$
			}
			
			try {
				boolean val = Conversion.getBooleanVal(cols[i].getType().getAttribute(ColumnLayout.NULLABLE.getAttribute()).getValue());
				item.setImage(ColumnLayout.NULLABLE.getColumnNum(), imageReg.getImage(val));
			} catch(NotFoundException e) {
				item.setImage(ColumnLayout.NULLABLE.getColumnNum(), imageReg.getImage("nocheck")); //$NON-NLS-1$
			}
			
			// A null collation or default value is shown as empty text.
			String val = cols[i].getCollation() != null ? cols[i].getCollation() : ""; //$NON-NLS-1$
			item.setText(ColumnLayout.COLLATE.getColumnNum(), val);
			
			val = cols[i].getDefaultValue() != null ? cols[i].getDefaultValue() : ""; //$NON-NLS-1$
			item.setText(ColumnLayout.DEFAULT.getColumnNum(), val);
		}
	}

	private Control buildIndexTab(TabFolder tabFolder) {
		IndexLayout indexes = new IndexLayout();
		Composite indx_table = new Composite(tabFolder, SWT.NONE);
		Table indexTable = createGrid(indexes, indx_table);
		loadIndexData(indexTable);
		indexTable.pack();
		indx_table.pack();
		return indx_table;
	}
	
	/**
	 * Load the index data.
	 *  
	 * @param table Table
	 */
	private void loadIndexData(Table table) {
		ITable.Index[] indexs = null;
		// The warning only informs the user; the indexes are still loaded afterwards.
		if (!model.getDatabase().hasValidIndexes(model.getName())) {
			MessageDialog.openWarning(table.getShell(), 
					Messages.TableEditorInputFactory_Title_Definition_Warning.get(),
					Messages.TableEditorInputFactory_Msg_Definition_Warning.get(model.getName()));
		}
		try {
			indexs = model.getAllIndices();
		} catch(Exception ex) {
			DBEditorsPlugin.getDefault().showDialogAndLog(ex);
			setErrorMessage(ex.getLocalizedMessage());
			return;
		}
		// Over-allocates rows so getItem can be called by position while itemrow counts the rows
		// actually filled.
		table.setItemCount(MAX_ROW_COUNT);
		int itemrow = 0;
		for (int i = 0; i < indexs.length; i++) {
			TableItem item = table.getItem(itemrow);
			item.setText(IndexLayout.NAME.getColumnNum(), indexs[i].getName());
			item.setImage(IndexLayout.MODIFIABLE.getColumnNum(), imageReg.getImage(indexs[i].getIsModifyable()));
			// For a partial index, unique and normal are forced unchecked and partial is checked;
			// otherwise normal is the negation of unique, so a unique index shows unique checked
			// and normal unchecked.
			if (indexs[i].getIsPartial()) {
				item.setImage(IndexLayout.UNIQUE.getColumnNum(), imageReg.getImage(false));
				item.setImage(IndexLayout.PARTIAL.getColumnNum(), imageReg.getImage(indexs[i].getIsPartial()));
				item.setImage(IndexLayout.NORMAL.getColumnNum(), imageReg.getImage(false));
				
			}
			else {
				item.setImage(IndexLayout.UNIQUE.getColumnNum(), imageReg.getImage(indexs[i].getIsUnique()));
				item.setImage(IndexLayout.PARTIAL.getColumnNum(), imageReg.getImage(indexs[i].getIsPartial()));
				item.setImage(IndexLayout.NORMAL.getColumnNum(), imageReg.getImage(!indexs[i].getIsUnique()));
			}

			// seg[y] is read for every column name, so the segment array must be at least as long
			// as the column-name array.
			ITable.IndexSegment[] seg = indexs[i].getSegments();
			String[] cols = indexs[i].getColumnNames();
			// Each indexed column gets its own row. The first row carries the index name and
			// flags, and later rows replace the flag images with "nocheck". An index on two
			// columns fills row 0 with the name, flags and first column, and row 1 with only the
			// second column and its sort order.
			for (int y = 0; y < cols.length; y++) {
				if (y > 0) {
					item.setImage(IndexLayout.MODIFIABLE.getColumnNum(), imageReg.getImage("nocheck")); //$NON-NLS-1$
					item.setImage(IndexLayout.UNIQUE.getColumnNum(), imageReg.getImage("nocheck")); //$NON-NLS-1$
					item.setImage(IndexLayout.PARTIAL.getColumnNum(), imageReg.getImage("nocheck")); //$NON-NLS-1$
					item.setImage(IndexLayout.NORMAL.getColumnNum(), imageReg.getImage("nocheck")); //$NON-NLS-1$
				}
				item.setText(IndexLayout.COLUMN.getColumnNum(), cols[y]);
				if (seg[y].getIsDescending()) {
					item.setText(IndexLayout.SORT.getColumnNum(), Messages.CHOICE_DESCENDING.get());
				}
				else {
					item.setText(IndexLayout.SORT.getColumnNum(), Messages.CHOICE_ASCENDING.get());
				}
				// Moves to the next free row before the next segment, or before the next index
				// starts, since itemrow is shared across all indexes.
				itemrow++;
				item = table.getItem(itemrow);
			}
		}
		// Trims the grid to the rows filled; two indexes with two and one columns leave itemrow at
		// 3, so three rows remain.
		table.setItemCount(itemrow);	
	}
	
	/**
	 * Adds one header column per layout entry, using the layout's label and width for each
	 * position, and returns the table for the caller to fill.
	 */
	private Table createGrid(IEditorPageLayout lay, Composite parent) {
		parent.setLayout(new MyLayout());
		parent.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		parent.setSize(220, 200); // minimum size
		Table table = new Table(parent, SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn col;
		for (int i = 0; i < lay.getCount(); i++) {
			col = new TableColumn(table, SWT.LEFT, i);
			col.setText(lay.getLabel(i));
			col.setWidth(lay.getWidth(i));
		}
		// Collapses the first column to zero width so it does not show.
		table.getColumn(0).setWidth(0);
		return table;
	}
	
	/**
	 * computeSize ignores the hints and returns the parent's current size; layout only acts when
	 * the composite has exactly one child, which it places at the origin and sizes to the
	 * composite.
	 */
	private class MyLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			return composite.getParent().getSize();
		}

		protected void layout(Composite composite, boolean flushCache) {
			Control[] children = composite.getChildren();
			if (children.length == 1) {
				children[0].setLocation(0, 0);
				children[0].setSize(composite.getSize());
			}
		}
	}
	
	/**
	 * Fills the General tab. row is the next free grid row, advanced by setNextStatVal, and init
	 * must create the grid before loading into it.
	 */
	class TableStat {
		private TableStatModel stat;
		private Table table;
		private int row = 0;
		private Composite parent;
		
		public TableStat(Composite parent) {
			this.parent = parent;
		}
		
		public void init() {
			createStatGrid();
			loadStatInfo();
			table.pack();
		}

		/**
		 * Create a two column table.
		 */
		private void createStatGrid() {
			parent.setLayout(new MyLayout());
			parent.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
			parent.setSize(220, 250); // minimum size
			table = new Table(parent, SWT.BORDER);
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			TableColumn col;
			col = new TableColumn(table, SWT.LEFT, 0);
			col.setText(Messages.PROPPAGE_LABEL_PARAMETER.get());
			col.setWidth(220);
			col = new TableColumn(table, SWT.LEFT, 1);
			col.setText(Messages.PROPPAGE_LABEL_VALUE.get());
			col.setWidth(220);
		}
		
		/**
		 * Load the table data
		 */
		private void loadStatInfo() {
			try {
				stat = database.getTableStat(model.getName());
				// Preallocates rows so setNextStatVal can fetch them by index; after the nineteen
				// values below, the count is trimmed to row.
				table.setItemCount(100);
				
				setNextStatVal(TableStatModel.ID_NAME);
				setNextStatVal(TableStatModel.ID_LOCATION);
				setNextStatVal(TableStatModel.ID_DICTPATH);
				setNextStatVal(TableStatModel.ID_VERSION);
				setNextStatVal(TableStatModel.ID_RECLENGTH);
				setNextStatVal(TableStatModel.ID_PAGESIZE);
				setNextStatVal(TableStatModel.ID_RECNUM);
				setNextStatVal(TableStatModel.ID_INDEXNUM);
				setNextStatVal(TableStatModel.ID_DUPPTRSNUM);
				setNextStatVal(TableStatModel.ID_UNUSEDPAGESNUM);
				setNextStatVal(TableStatModel.ID_VARRECORDS);
				setNextStatVal(TableStatModel.ID_VARRECTRUNC);
				setNextStatVal(TableStatModel.ID_RECORDCOMPRESSION);
				setNextStatVal(TableStatModel.ID_PAGECOMPRESSION);
				setNextStatVal(TableStatModel.ID_KEYFILE);
				setNextStatVal(TableStatModel.ID_INDEX_BAL);
				setNextStatVal(TableStatModel.ID_FREETHRESH);
				setNextStatVal(TableStatModel.ID_USECOLSEQ);
				setNextStatVal(TableStatModel.ID_SYSDATA);
				table.setItemCount(row);
			} catch(DBException ex) {
				DBEditorsPlugin.getDefault().showDialogAndLog(ex);
			}
		}

		/**
		 * Writes the stat id into the parameter column and its value from stat into the value
		 * column, then advances row by one.
		 */
		private void setNextStatVal(String statId) {
			TableItem item = table.getItem(row++);
			item.setText(0, statId);
			item.setText(1, stat.getValue(statId));
		}
	}
}

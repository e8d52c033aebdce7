/*
 * Shows a database's foreign-key constraints as a table on a property page. createContents takes
 * the page element as an IServerDatabase and, if it is not connected, tries to connect once; on
 * failure the page shows only a red wrapped message. When connected, it builds a seven-column
 * table inside a composite laid out by MyLayout and adds one row for each entry from
 * getConstraints(). It then packs the columns, table, composite and parent so that widths fit the
 * content.
 */
package com.altevio.psql.utilities.ui.config.db;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * a property page to look at a database's constraints
 */
public class ConstraintPropertyPage extends FieldEditorPropertyPage {
	/**
	 * Set from the page element on each createContents call.
	 */
	private IServerDatabase database;
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.altevio.psql.utilities.ui.dbConstraintsPropPage");
		// add workbench help id
		database = (IServerDatabase) getElement();
		// get the database
		
		if (!database.isConnected()) {	
			// make sure connected
			try {
				// Connect errors are swallowed here; the isConnected check just after decides what
				// the page shows.
				database.connect();
			}
			catch (DBException ex) {
				// failure is handled by the connection check below
			}
			if (!database.isConnected()) {	
				// connect failed so create message and return
				Composite dirComp = FieldEditorPropertyPage.createDefaultComposite(parent);
				dirComp.setLayoutData(new GridData(GridData.FILL_BOTH));
				Label notLoggedInLabel = new Label(dirComp, SWT.WRAP);
				notLoggedInLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
				notLoggedInLabel.setText(Messages.DBSEC_NOT_LOGGED_IN_LABEL.get());
				notLoggedInLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
				// Returning here with only the message means no table is built and getConstraints
				// is never called on a disconnected database.
				return parent;
			}
		}
		
		// create new composite
		Composite composite = new Composite(parent, SWT.NONE);
		// MyLayout gives the composite the parent's size and stretches its single child, the
		// table, over it.
		composite.setLayout(new MyLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setSize(200,200);
		
		// create the table
		Table table = new Table(composite, SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// add columns
		TableColumn col1 = new TableColumn(table, SWT.CENTER);
		col1.setText(Messages.CONSTRAINT_PROPS_FKEY_LABEL.get());
		TableColumn col2 = new TableColumn(table, SWT.CENTER);
		col2.setText(Messages.CONSTRAINT_PROPS_PKEY_TABLE_LABEL.get());
		TableColumn col3 = new TableColumn(table, SWT.CENTER);
		col3.setText(Messages.CONSTRAINT_PROPS_FKEY_TABLE_LABEL.get());
		TableColumn col4 = new TableColumn(table, SWT.CENTER);
		col4.setText(Messages.CONSTRAINT_PROPS_UPDATE_RULE_LABEL.get());
		TableColumn col5 = new TableColumn(table, SWT.CENTER);
		col5.setText(Messages.CONSTRAINT_PROPS_DELETE_RULE_LABEL.get());
		TableColumn col6 = new TableColumn(table, SWT.CENTER);
		col6.setText(Messages.CONSTRAINT_PROPS_PKEY_COL_LABEL.get());
		TableColumn col7 = new TableColumn(table, SWT.CENTER);
		col7.setText(Messages.CONSTRAINT_PROPS_FKEY_COL_LABEL.get());
		
		// give every column an initial width
		for (int ii = 0; ii < table.getColumnCount(); ii++) {
			// Initial width so the headers are visible; the pack calls further down replace it
			// with content-based widths.
			table.getColumn(ii).setWidth(100);
		}
		try {
			// get the contraints
			String[][] constraints = database.getConstraints();
			// populate table
			for (int ii = 0; ii < constraints.length; ii++) {
				TableItem item = new TableItem(table, SWT.NONE);
				// The inner array fills the row's cells by index, so its order must match the
				// seven column headers above.
				item.setText(constraints[ii]);
			}
		}
		catch (Exception ex) {
			// After an error the table keeps whatever rows were already added, and the method
			// still packs and returns normally.
			DBNavigatorPlugin.getDefault().showDialogAndLog(ex, Messages.CONSTRAINT_PROPS_ERR_TITLE.get());
		}
		
		// make sure all columns are the right width
		TableColumn[] columns = table.getColumns();
		for (int ii = 0; ii < columns.length; ii++) {
			// Each column is sized to its widest header or cell text.
			columns[ii].pack();
		}
		table.pack();
		composite.pack();
		// Packing the parent resizes the whole page to fit the packed table.
		parent.pack();
		return parent;
	}
	/**
	 * sizes the composite to its parent and stretches a single child over it
	 */
	private class MyLayout extends Layout {
		/**
		 * The width and height hints are ignored, so the composite always asks for the parent's
		 * current full size.
		 */
		protected Point computeSize(Composite composite, int arg1, int arg2,
				boolean arg3) {
			return composite.getParent().getSize();
		}
		protected void layout(Composite composite, boolean arg1) {
			Control[] controls = composite.getChildren();
			// With zero children or more than one, nothing is positioned or sized.
			if (controls.length == 1) {
				controls[0].setLocation(0,0);
				controls[0].setSize(composite.getSize());
			}
		}
	}
}

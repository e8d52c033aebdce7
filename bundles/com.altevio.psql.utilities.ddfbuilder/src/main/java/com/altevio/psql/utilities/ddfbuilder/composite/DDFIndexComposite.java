/*
 * Builds the panel for editing a table's SQL indexes: an index table and a segment table side by
 * side, with a flags panel below them. The composite registers itself as a property-change
 * listener on the shared metadata so that both viewers redisplay whenever the metadata changes,
 * and it unregisters when the parent is disposed. The segment viewer is also registered with the
 * SQLIndexSelectionMgr singleton. doSave sorts the metadata's index list and writes it through
 * DDFAccess, shows and logs any failure, and returns whether the save succeeded.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndexList;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLIndexSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.viewers.DDFIndexTableViewer;
import com.altevio.psql.utilities.ddfbuilder.viewers.DDFSegmentTableViewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Composite with all the pieces for editing the DDF Indexes: index table, segments table
 */
public class DDFIndexComposite extends Composite implements PropertyChangeListener{


	/**
	 * Package-private; the dispose listener reads it back to unregister this composite.
	 */
	IMetaData metadata;
	private DDFSegmentTableViewer segmentViewer;
	private DDFIndexTableViewer indexViewer;

	public DDFIndexComposite(Composite parent, int style, IMetaData metadata) 
	{
		super(parent, style);
		this.metadata = metadata;

		// Metadata must not fire a change before both viewers below are built, because
		// propertyChange dereferences indexViewer and segmentViewer without a null check.
		metadata.addPropertyChangeListener(this);
		
		// Set the layout
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_BOTH));
		((GridLayout) this.getLayout()).marginWidth = 0;
		((GridLayout) this.getLayout()).marginHeight = 0;
		((GridLayout) this.getLayout()).horizontalSpacing = 0;
		((GridLayout) this.getLayout()).verticalSpacing = 0;

		// Two columns, so the index group and the segment group sit side by side; the flags
		// composite is added to this one-column composite instead and lands underneath.
		Composite c = new Composite(this, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		
 		Group indexGroup = new Group(c, SWT.NONE);
		indexGroup.setText(Messages.SqlIndexDefnComposite_SQLIndex);
		indexGroup.setLayout(new GridLayout(1, false));
		indexGroup.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING));
		buildIndexTable(indexGroup);

		Group segmentGroup = new Group(c, SWT.NONE);
		segmentGroup.setText(Messages.SqlIndexDefnComposite_SQLSegment);
		GridLayout segGridLayout = new GridLayout(1, false);
		segmentGroup.setLayout(segGridLayout);
		segmentGroup.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING));
		buildSegmentsTable( segmentGroup);
		
		// Its parent is this composite rather than c, so it spans the full width below both
		// groups.
		DDFIndexFlagsComposite flagComposite = new DDFIndexFlagsComposite(this, SWT.NONE);
		flagComposite.setLayout(segGridLayout);
		flagComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		// Dispose of this
		parent.addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent e) 
			{
				// Hooked on the parent rather than on this composite, so it runs when the
				// enclosing page is disposed and stops metadata changes from reaching disposed
				// viewers.
				IMetaData data = DDFIndexComposite.this.metadata;
				data.removePropertyChangeListener(DDFIndexComposite.this);
			}
		});

		
        // Binds the context help id to this composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_indexes_page");			
	}
	/*** end of constructor ***/

	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#setFocus()
	 */
	public boolean setFocus() 
	{
		// Focus goes to the segment viewer first; the result returned is the composite's own
		// setFocus result.
		segmentViewer.setFocus();
		return super.setFocus();
	}
	
		
	/**
	 * Save the data to the server
	 */
	public boolean doSave(IProgressMonitor monitor) {
		
		// get the SQLIndexList from the meta data
		SQLIndexList sqlIndexList = this.metadata.getSQLIndexList();
		// Sorted before being handed to createSQLIndex, so the indexes are written in sorted
		// order.
		sqlIndexList.sort();
		
		IServerDatabase db = this.metadata.getDatabase();
		String tableName = this.metadata.getTableName();
		// Same object as sqlIndexList, not a copy.
		SQLIndexList fieldList = sqlIndexList;
		
		try 
		{
			// 	save the index list
			DDFAccess ddfAccess = new DDFAccess(db);
			
			// setting the owner of the Btrieve file
			ddfAccess.setOwner(metadata.getBtrieve().getOwner());
			
			// The owner from the metadata's Btrieve description is set on ddfAccess first, and
			// only then are the indexes created.
			ddfAccess.createSQLIndex(tableName, fieldList);
		} 
		catch (BtrieveException e) 
		{
			// Each of the three checked exceptions is shown to the user, logged, and reported as
			// false; runtime exceptions are not caught and propagate to the caller.
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			return false;
		} 
		catch (DBException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			return false;
		} catch (SQLException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			return false;
		}

		// Reached only when createSQLIndex returned without throwing.
		return true;
	}
	
	/**
	 * Build a table for the user to view the indexes in the table
	 */
	private DDFIndexTableViewer buildIndexTable(Composite parent) 
	{
		// Assigning the field here is the side effect that matters: the constructor ignores the
		// return value, while setFocus and propertyChange read the field.
		indexViewer = new DDFIndexTableViewer(parent, SWT.FULL_SELECTION, metadata);
		Table table = indexViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		// pack sizes the table to its preferred size; the FILL_BOTH grid data then lets it stretch
		// within the group.
		table.pack();

		// return the table
		return indexViewer;
	}

	/**
	 * Build a table for the user to view the segments for each index in the table
	 */
	private DDFSegmentTableViewer buildSegmentsTable(Composite parent) 
	{
		segmentViewer = new DDFSegmentTableViewer(parent, SWT.FULL_SELECTION, metadata);
		Table segmentTable = segmentViewer.getTable();

		// Show the header and the grid lines
		segmentTable.setHeaderVisible(true);
		segmentTable.setLinesVisible(true);
		
		segmentTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		segmentTable.pack();

		// Subscribes the segment viewer to index selection changes published by the shared
		// manager.
		SQLIndexSelectionMgr.getInstance().addSelectionChangedListener(segmentViewer);

		return segmentViewer;
	}

			
	/*  (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Update the indexes and segments table
		indexViewer.displayData();
		// Both viewers redisplay on every property change; evt is not examined.
		segmentViewer.displayData();
	}

}

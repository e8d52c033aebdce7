package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveKeySegmentSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.viewers.StatTableViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class StatComposite
        extends Composite {

    StatTableViewer  m_keyTableViewer;
    StatAttributesComposite m_statsComposite;

    /**
     * Constructor for the statistics composite object
     *
     * @param  parent  parent composite
     * @param  style   not used
     * @param  data    metadata whose statistics and keys are shown
     */
    public StatComposite(Composite parent, int style, IMetaData data) {
        // The style argument is ignored.
        super(parent, SWT.NONE);
        setLayout( new GridLayout( 1, true ) );
        setLayoutData( new GridData( GridData.FILL_BOTH ) );

        /////////////////////////////////////////////////////////////
        // Sash form to display information.
        SashForm sash = new SashForm( this, SWT.VERTICAL );
        sash.SASH_WIDTH = 3;

        // Make the sash a similar consistency as standard group box.
        sash.setLayout( new GridLayout( 1, true ) );
        sash.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        /////////////////////////////////////////////////////////////
        // Group box to display the file statistics.
        Group statsGroup = new Group( sash, SWT.NONE );
        statsGroup.setText( Messages.FileSpecComposite_Statistics );
        statsGroup.setLayout( new GridLayout( 1, false ) );
        statsGroup.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        // SashForm stacks children in creation order, so the statistics group sits above the keys
        // group.
        m_statsComposite = new StatAttributesComposite( statsGroup, SWT.NONE, data );

        /////////////////////////////////////////////////////////////
        // Group box to display the keys.
        Group group = new Group( sash, SWT.NONE );
        group.setText( Messages.FileSpecComposite_Keys );
        group.setLayout( new GridLayout( 1, false ) );
        group.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        // Must run after both groups exist; the array length must equal the number of sash
        // children.
        sash.setWeights( new int[]{      // make the sizes between stats and table 30:70
                30, 70
        } );

        ////////////////////////////////////////////////////
        // Create and initialize the table viewer
        m_keyTableViewer = new StatTableViewer(group, SWT.FULL_SELECTION, data);

		//////////////////////////////////////////////////////
		// Report the selected segment whenever the cursor row changes.
		m_keyTableViewer.getCursor().addSelectionListener(
			new SelectionListener () {
				// Enter or double click reports the row the same way as a plain selection change.
				public void widgetDefaultSelected (SelectionEvent e) {
                   rowSelected(e);
				}
				
				public void widgetSelected (SelectionEvent e) {
					rowSelected(e);
				}
			}
		);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp( this, "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_statistics_page" ); //$NON-NLS-1$
    }


    /**
     *  Set the input and then press on to all of the widgets on this tab.
     *
     * @param  spec  the file specification to display
     */
    public void setInput( FileSpec spec ) {
        // Both children always get the same spec; the key table is updated first.
        m_keyTableViewer.selectionChanged( spec );
        m_statsComposite.selectionChanged( spec );
    }


	/**
	 * A row was selected. Notify listeners of the selected segment.
	 * 
	 * @param e
	 */
	private void rowSelected(SelectionEvent e) {
		
		// Get the selected row. If none return with nothing.
		TableItem [] rows = m_keyTableViewer.getTable().getSelection();
		// An empty selection sends no event.
		if (rows == null || rows.length == 0)
			return;
		
		// Only the first selected row is reported. Row data must be a BtrieveSegment, or the cast
		// throws.
		BtrieveSegment selectedSeg = (BtrieveSegment) rows[0].getData();
		BtrieveKeySegmentSelectionMgr.getInstance().fireSelectionChangedEvent(selectedSeg);
		
	}

	@Override
	public boolean setFocus() {
		// Returns true whether or not the table took focus.
		m_keyTableViewer.setFocus();
		return true;
	}
}

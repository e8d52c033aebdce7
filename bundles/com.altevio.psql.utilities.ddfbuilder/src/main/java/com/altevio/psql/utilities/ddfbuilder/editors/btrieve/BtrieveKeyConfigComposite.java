/*
 * Builds a scrolling editor for Btrieve keys and their segments: a key table and a segment table
 * sit side by side in a two-column grid, with a key detail editor and a segment detail editor
 * below them. Selecting a key row enables the key editor and disables the segment editor, and
 * selecting a segment row does the reverse, so one editor is active at a time. The Apply buttons
 * pass an editor's result back to its table viewer. save() writes the key table's list into the
 * file spec of the model given to setInput(), which must be called first. The field m_key carries
 * the current key from the key table's handlers to the add-segment handler.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.core.BtrieveConstants;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKeyList;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveKeySelectionMgr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class BtrieveKeyConfigComposite extends ScrolledComposite {
	Button m_addKey;
	Button m_delKey;
	
	Button m_addSegment;
	Button m_delSegment;
	
	Button m_segapply;
	Button m_keyapply;
	
	/**
	 * Set only by setInput(); save() dereferences it, so it is null until setInput() has run.
	 */
	BtrieveFileDataModel m_model;
	
	/**
	 * Key last added with the key Add button or picked in the key table; the segment Add handler
	 * numbers new segments from it.
	 */
	BtrieveKey m_key;
	BtrieveKeyTableViewer m_keys;
	BtrieveSegmentTableViewer m_segments;
	
	EditKeyComposite m_keyinfo;
	
	EditSegmentComposite m_seginfo;

	/**
	 * Key changes are written to the file spec on every save; the segment is applied first when
	 * the segment editor's apply() returns one. The method returns true in every case.
	 */
	public boolean save()
	{
        // apply() may return null, in which case the segment table is left alone and no ACS is
        // added below.
        BtrieveSegment seg = m_seginfo.apply();
        if (seg != null)
        {
            m_segments.updateSegment(seg);
        }
        // The key list is fetched only after the segment update above has run.
        BtrieveKeyList list = m_keys.getKeyList();
        m_model.getFileSpec().setKeys(list.getKeys());
        if (seg != null)
        {
            // An ACS is added only when a segment was applied and the editor also returns a
            // non-null array.
            byte[] btAcs = m_seginfo.getACS();
            if (null!=btAcs)
            {
                m_model.getFileSpec().addACS(btAcs);
            }
        }
		return true;
	}
	
	public BtrieveKeyConfigComposite(Composite parent, int style) {
		
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        
		Composite comp = new Composite(this, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// buildAddKey must run before buildAddSegment, which hands m_keys.getKeyList() to the
		// segment viewer; with the two-column grid these two groups form the top row and the two
		// editor groups the bottom row.
		buildAddKey(comp);
		
		buildAddSegment(comp);
		
		buildEditKey(comp);

		buildEditSegment(comp);
		
		// These need m_keyinfo, m_keyapply, m_seginfo and m_segapply, so they can only run after
		// all four build steps.
		setKeyInfoEnabled(false);
		setSegInfoEnabled(false);
        
        setContent(comp);
        
        setExpandHorizontal(true);
        setExpandVertical(true);
        
        // The content's preferred size becomes the minimum, so scroll bars appear when the view is
        // smaller than that; larger views stretch the content because both expand flags are set.
        Point size = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        setMinWidth(size.x);
        setMinHeight(size.y);
	}
	
	public void setInput(BtrieveFileDataModel model) {
		m_model = model;
		// The segment editor gets the same model; the key editor is not given it here.
		m_seginfo.setModel(model);
	}

	public void setKeyTableControlsEnabled(boolean b)
	{
		m_addKey.setEnabled(b);
		m_delKey.setEnabled(b);
	}
	
	public void setKeyTableEnabled(boolean b) {
		m_keys.getTable().setEnabled(b);
	}
	
	/**
	 * Toggles the key editor and its Apply button together.
	 */
	public void setKeyInfoEnabled(boolean b)
	{
		m_keyinfo.setEnabled(b);
		m_keyapply.setEnabled(b);
	}
	
	public void setSegTableEnabled(boolean b)
	{
		m_segments.getTable().setEnabled(b);
	}

	public void setSegTableControlsEnabled(boolean b)
	{
		m_addSegment.setEnabled(b);
		m_delSegment.setEnabled(b);
	}
	
	/**
	 * Toggles the segment editor and its Apply button together.
	 */
	public void setSegInfoEnabled(boolean b)
	{
		m_seginfo.setEnabled(b);
		m_segapply.setEnabled(b);
	}
	
	private void buildKeyButtons(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new RowLayout(SWT.HORIZONTAL));
		comp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		m_addKey = new Button(comp, SWT.PUSH);
		m_addKey.setText(Messages.BtrieveKeyConfigComposite_Add);
		m_delKey = new Button(comp, SWT.PUSH);
		m_delKey.setText(Messages.BtrieveKeyConfigComposite_Delete);
		
		m_addKey.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The new key is constructed with the current key count, e.g. 2 when the table
				// holds two keys.
				BtrieveKey[] keys = m_keys.getKeys();

				m_key = new BtrieveKey(keys.length);
				m_keys.addKey(m_key);
				m_keyinfo.setInput(m_key);
				
				// The new key goes straight into the key editor, while the segment editor and
				// segment buttons stay disabled until a segment row is picked.
				setKeyInfoEnabled(true);
				
				setSegTableEnabled(true);
				
				setSegInfoEnabled(false);
				setSegTableControlsEnabled(false);
			
				// Each new key gets a first segment whose key number is the key's number cut to a
				// byte, whose segment number is the key's segment count plus one, and whose length
				// is the size BtrieveConstants gives for its extended data type.
				BtrieveSegment segment = new BtrieveSegment();
	            segment.setKeyNumber((byte)m_key.getKeyNum());
				segment.setSegNumber(m_key.getNumSegments() + 1);
				segment.setLength(BtrieveConstants.getSize(segment
						.getExtendedDataType()));
				
				// The segment viewer is switched to the new key before the segment is added to it.
				m_segments.selectionChanged(m_key);
				m_segments.addSegment(segment);

				m_seginfo.setInput(segment);
				
				// Table.select() sends no selection event in SWT, so the table listeners do not
				// run here; that is why the editors were set up by hand above.
				int i = m_keys.getTable().getItemCount();
				m_keys.getTable().select(i - 1);
				
				i = m_segments.getTable().getItemCount();
				m_segments.getTable().select(i - 1);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});

		
		m_delKey.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// if we have no keys just return
				if (m_keys.getTable().getItemCount() < 1)
					return;
				
				// Removes the first selected row, or the first row when nothing is selected, then
				// clears the key editor.
				TableItem item;
				if (m_keys.getTable().getSelectionCount() > 0) {
					item = m_keys.getTable().getSelection()[0];
				} else {
					item = m_keys.getTable().getItem(0);
				}
				
				BtrieveKey key = (BtrieveKey) item.getData();
				m_keys.removeKey(key);
				m_keyinfo.clear();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});		
	}

	private void buildSegmentButtons(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new RowLayout(SWT.HORIZONTAL));
		comp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
 		m_addSegment = new Button(comp, SWT.PUSH);
 		m_addSegment.setText(Messages.BtrieveKeyConfigComposite_Add);

 		m_delSegment = new Button(comp, SWT.PUSH);
 		m_delSegment.setText(Messages.BtrieveKeyConfigComposite_Delete);
 		
 		m_addSegment.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// This button is enabled only by the segment table's selection handler, and m_key
				// must already hold a key; the segment number is the key's segment count plus one,
				// e.g. 3 for a key with two segments.
				BtrieveSegment seg = new BtrieveSegment();
				// Assign the segment to the currently selected key
	            seg.setKeyNumber((byte)m_key.getKeyNum());
				seg.setSegNumber(m_key.getNumSegments() + 1);

				m_segments.addSegment(seg);
				
				m_seginfo.setInput(seg);
				
				// Selects the last row without firing the table's selection listener.
				int i = m_segments.getTable().getItemCount();
				m_segments.getTable().select(i - 1);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});
		
 		m_delSegment.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// if we have no segments just return
				if (m_segments.getTable().getItemCount() < 1)
					return;
				
				// Unlike the key Delete button, with no selection this removes the last segment
				// row rather than the first.
				TableItem item;
				if (m_segments.getTable().getSelectionCount() > 0) {
					item = m_segments.getTable().getSelection()[0];
				} else {
					item = m_segments.getTable().getItem(m_segments.getTable().getItemCount() - 1);
				}
				
				BtrieveSegment seg = (BtrieveSegment) item.getData();
				m_segments.removeSegment(seg);
				m_seginfo.clear();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});
 		
	}
	
	private void buildEditKey(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setText(Messages.BtrieveKeyConfigComposite_KeyDetails);
		
		//
		// Add the key details editor by hosting in another composite
		//
		Composite holder = new Composite(comp, SWT.NONE);
		// The editor sits in its own FillLayout holder so it fills the left cell of the two-column
		// grid, with Apply at the top of the right cell.
		holder.setLayout(new FillLayout());
		holder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		m_keyinfo = new EditKeyComposite(holder, SWT.NONE);
		m_keyinfo.setEnabled(false);
		
		m_keyapply = new Button(comp, SWT.PUSH);
		m_keyapply.setText(Messages.BtrieveKeyConfigComposite_Apply);
		m_keyapply.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		m_keyapply.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                // Takes the key from the editor's apply() and refreshes its row in the key table;
                // nothing reaches the file spec until save().
                BtrieveKey key = m_keyinfo.apply();
                m_keys.updateKey(key);
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) { }
        });
	}
	
	private void buildEditSegment(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setText(Messages.BtrieveKeyConfigComposite_SegmentDetails);

		//
		// Add the segment details editor by hosting in another composite
		//
		Composite holder = new Composite(comp, SWT.NONE);
		holder.setLayout(new FillLayout());
		holder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		m_seginfo = new EditSegmentComposite(holder, SWT.NONE);

		m_segapply = new Button(comp, SWT.PUSH);
		m_segapply.setText(Messages.BtrieveKeyConfigComposite_Apply);
		m_segapply.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		m_segapply.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Takes the segment from apply() and refreshes it in the segment table; ACS data
				// reaches the file spec only through save().
				BtrieveSegment seg = m_seginfo.apply();
				m_segments.updateSegment(seg);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});
		
		// The segment table, its buttons and its editor start disabled; the table is enabled by
		// the key Add handler.
		setSegInfoEnabled(false);
		setSegTableEnabled(false);
		setSegTableControlsEnabled(false);
	}
	
	private void buildAddKey(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, true));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setText(Messages.BtrieveKeyConfigComposite_Keys);
		
		m_keys = new BtrieveKeyTableViewer(comp, SWT.FULL_SELECTION);
		Table table = m_keys.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		buildKeyButtons(comp);
		
		m_keys.getTable().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				TableItem item = m_keys.getTable().getSelection()[0];
				// m_key switches to the chosen key, and the choice is broadcast through the
				// BtrieveKeySelectionMgr singleton.
				m_key = (BtrieveKey) item.getData();
								
				BtrieveKeySelectionMgr.getInstance().fireSelectionChangedEvent(m_key);
		
				setKeyTableControlsEnabled(true);
				setKeyInfoEnabled(true);
				m_keyinfo.setInput(m_key);
				
				// Picking a key disables segment editing; selecting segment row 0 below sends no
				// SWT selection event, so the segment editor stays disabled.
				setSegInfoEnabled(false);
				setSegTableControlsEnabled(false);
				
				m_segments.getTable().select(0);
				
				m_keyinfo.setFocus();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});
	}
	
	private void buildAddSegment(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, true));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setText(Messages.BtrieveKeyConfigComposite_Segments);
		
		m_segments = new BtrieveSegmentTableViewer(comp, SWT.FULL_SELECTION);
		Table table = m_segments.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.pack();
		
		buildSegmentButtons(comp);
		
		// The segment viewer takes the key table's own BtrieveKeyList as input, which is why
		// m_keys must exist before this method runs.
		m_segments.setInput(m_keys.getKeyList());
		
		m_segments.getTable().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				TableItem item = m_segments.getTable().getSelection()[0];
				BtrieveSegment seg = (BtrieveSegment) item.getData();
				
				// Picking a segment enables the segment editor and its buttons and disables the
				// key buttons and key editor, the reverse of the key table's handler.
				setSegTableControlsEnabled(true);
				
				setSegInfoEnabled(true);
				m_seginfo.setInput(seg);
				
				setKeyTableControlsEnabled(false);
				setKeyInfoEnabled(false);
				
				m_seginfo.setFocus();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) { }
		});
	}
}

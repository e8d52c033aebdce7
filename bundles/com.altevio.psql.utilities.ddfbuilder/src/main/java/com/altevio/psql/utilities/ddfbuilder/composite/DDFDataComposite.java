/*
 * Shows the table data of an IMetaData model in pages, in a table viewer with a row of first,
 * previous, next and last buttons and a position label under it. Clicks reach widgetSelected,
 * which asks the viewer for the matching chunk while a wait cursor is shown. The viewer reports
 * each new position back through updateJCLPosition, which rewrites the label. That listener is
 * registered in the constructor and removed when the parent is disposed. setInput hands a new
 * model to the same viewer.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.psql.utilities.ddfbuilder.viewers.DDFDataPositionListener;
import com.altevio.psql.utilities.ddfbuilder.viewers.DDFDataTableViewer;
import com.altevio.psql.utilities.ddfbuilder.viewers.PositionInfo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class DDFDataComposite extends Composite implements SelectionListener,
		DDFDataPositionListener {
	DDFDataTableViewer m_jclTableViewer;
	Button JCLgetFirstButton;
	Button JCLgetPrevButton;
	Button JCLgetLastButton;
	Button JCLgetNextButton;
	Label JCLpositionLabel;
	IMetaData metadata;

	public DDFDataComposite(Composite parent, int style, IMetaData metadata) {
		super(parent, style);
		this.metadata = metadata;
		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(GridData.FILL_BOTH));

		// The table is built before the button row, so the grid layout places it above. The
		// position listener is added only after buildJCLButtons, so JCLpositionLabel exists when
		// the first update arrives.
		m_jclTableViewer = buildJclTable(this);
		buildJCLButtons(this);
		m_jclTableViewer.addPositionListener(this);

		// Removal is tied to the parent's disposal, not to this composite's.
		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				m_jclTableViewer
						.removePositionListener(DDFDataComposite.this);
			}

		});

		// Loads the first data last, once the label and the listener are in place.
		m_jclTableViewer.displayData();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_preview_page"); //$NON-NLS-1$

	}

	public void setInput(IMetaData modelObject) {
		m_jclTableViewer.updateModel(modelObject);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// null op
	}

	public void widgetSelected(SelectionEvent e) {

		Object o = e.getSource();

		// The cursor is created for each click and disposed after the chunk call returns and the
		// shell cursor is reset; the fetch runs on the UI thread, so the wait cursor covers all of
		// it.
		Cursor hourglass_cursor = new Cursor(null, SWT.CURSOR_WAIT);
		Display.getDefault().getActiveShell().setCursor(hourglass_cursor);

		if (o == JCLgetFirstButton) {
			m_jclTableViewer.getFirstChunk();
		} else if (o == JCLgetPrevButton) {
			m_jclTableViewer.getPreviousChunk();
		} else if (o == JCLgetLastButton) {
			m_jclTableViewer.getLastChunk();
		} else if (o == JCLgetNextButton) {
			m_jclTableViewer.getNextChunk();
		}

		Display.getDefault().getActiveShell().setCursor(null);
		hourglass_cursor.dispose();
	}

	/**
	 * Null or empty positions are ignored, leaving the label as it was. The position is
	 * zero-based: position 0, chunk 50 and 120 records give the message text followed by "
	 * (1-50/120)".
	 */
	public void updateJCLPosition(PositionInfo pos) {
		if (pos == null || pos.getNumRecs() == 0)
			return;

		JCLpositionLabel.setText(new StringBuilder(
				Messages.HexAsciiComposite_FilePosition).append(" (").append((pos.getPosition() + 1)) //$NON-NLS-1$
				.append("-").append((pos.getPosition() + pos.getChunk())).append("/") //$NON-NLS-1$ //$NON-NLS-2$
				.append(pos.getNumRecs()).append(")").toString()); //$NON-NLS-1$
		JCLpositionLabel.redraw();

	}

	private DDFDataTableViewer buildJclTable(Composite metaDataComposite) {
		DDFDataTableViewer newTableViewer = new DDFDataTableViewer(
				metaDataComposite, SWT.FULL_SELECTION, metadata);
		Table table = newTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		return newTableViewer;
	}

	private void buildJCLButtons(Composite jclComposite) {
		// JCL Buttons
		Composite buttonComposite = new Composite(jclComposite, SWT.NONE);
		buttonComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		buttonComposite.setLayoutData(data);


		// An invisible button still takes up its width in the row layout, so it pads the row on
		// the left.
		Button space1 = new Button(buttonComposite, SWT.PUSH);
		space1.setText("          ");
		space1.setVisible(false);

		// Buttons appear in the row in creation order: first, previous, next, last.
		JCLgetFirstButton = new Button(buttonComposite, SWT.PUSH);
		JCLgetFirstButton.setImage(ImageDescriptor.createFromFile(ImageMgr.class, "first.gif").createImage()); //$NON-NLS-1$
		JCLgetFirstButton.setToolTipText(Messages.JCLComposite_GetFirst);

		JCLgetPrevButton = new Button(buttonComposite, SWT.PUSH);
		JCLgetPrevButton
				.setImage(ImageDescriptor.createFromFile(ImageMgr.class,
						"previous.gif").createImage()); //$NON-NLS-1$
		JCLgetPrevButton.setToolTipText(Messages.JCLComposite_GetPrevious);
		JCLgetNextButton = new Button(buttonComposite, SWT.PUSH);
		JCLgetNextButton.setImage(ImageDescriptor.createFromFile(
				ImageMgr.class, "next.gif").createImage()); //$NON-NLS-1$
		JCLgetNextButton.setToolTipText(Messages.JCLComposite_GetNext);

		JCLgetLastButton = new Button(buttonComposite, SWT.PUSH);
		JCLgetLastButton.setImage(ImageDescriptor.createFromFile(
				ImageMgr.class, "last.gif").createImage()); //$NON-NLS-1$
		JCLgetLastButton.setToolTipText(Messages.JCLComposite_GetLast);

		// All four buttons share this composite as their listener; widgetSelected tells them apart
		// by the event source.
		JCLgetFirstButton.addSelectionListener(this);
		JCLgetPrevButton.addSelectionListener(this);
		JCLgetLastButton.addSelectionListener(this);
		JCLgetNextButton.addSelectionListener(this);

		// The button images are created here, so they are disposed with the button row.
		buttonComposite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				JCLgetFirstButton.getImage().dispose();
				JCLgetPrevButton.getImage().dispose();
				JCLgetNextButton.getImage().dispose();
				JCLgetLastButton.getImage().dispose();
			}

		});

		// Created last, so it sits to the right of the last button with a fixed size of 100 by 35.
		JCLpositionLabel = new Label(buttonComposite, SWT.CENTER);
		RowData centerData = new RowData(100, 35);
		JCLpositionLabel.setLayoutData(centerData);
	}

}

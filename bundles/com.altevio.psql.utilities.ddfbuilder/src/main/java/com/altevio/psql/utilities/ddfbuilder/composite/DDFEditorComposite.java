/*
 * Stacks a raw-data view above a column grid for one IMetaData model in a vertical sash. It links
 * the two so that selections in the raw view reach the grid's table viewer. Saving, the new-table
 * state and split or merge requests go to the grid, while column creation goes to the raw view.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DDFEditorComposite extends Composite {
	DDFRawDataComposite m_rawDataComposite;
	DDFGridComposite m_gridComposite;
	IMetaData metadata;

	public DDFEditorComposite(Composite parent, int style, IMetaData me) {
		super(parent, SWT.NONE);
		metadata = me;

		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(GridData.FILL_BOTH));

		((GridLayout) getLayout()).marginWidth = 0;
		((GridLayout) getLayout()).marginHeight = 0;
		((GridLayout) getLayout()).horizontalSpacing = 0;
		((GridLayout) getLayout()).verticalSpacing = 0;

		// A 3-pixel sash lets the user resize the two panes.
		SashForm sf = new SashForm(this, SWT.VERTICAL);
		sf.SASH_WIDTH = 3;
		sf.setLayout(new GridLayout(1, true));
		sf.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_rawDataComposite = new DDFRawDataComposite(sf, SWT.NONE, me);
		m_gridComposite = new DDFGridComposite(sf, SWT.NONE, me);

		m_rawDataComposite.addSelectionChangedListener(m_gridComposite.getTableViewer());

		// Weights follow child creation order, 35 to the raw view and 65 to the grid, so the array
		// must match the two children created above.
		sf.setWeights(new int[] { 35, 65 });
	}

	public boolean doSave(IProgressMonitor monitor) {
		return m_gridComposite.doSave(monitor);
	}

	public void setIsNewTable(boolean b) {
		m_gridComposite.setIsNewTable(b);
	}

	public boolean isNewTable() {
		return m_gridComposite.isNewTable();
	}

	public void createColumn() {
		m_rawDataComposite.createColumn();
	}

	public void createNullableColumn() {
		m_rawDataComposite.createNullableColumn();
	}

	public void splitColumn() {
		m_gridComposite.splitColumn();
	}

	public void mergeColumn() {
		m_gridComposite.mergeColumn();
	}

	public DDFRawDataComposite getRawDataComposite() {
		return m_rawDataComposite;
	}
}

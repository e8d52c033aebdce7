package com.altevio.psql.utilities.ddfbuilder.editors;

import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Regenerates the SQL text of the editor when the SQL text tab gets selected.
 */
final class SqlTabSelectionListener implements SelectionListener {
	/** The editor. */
	final DDFEditor editor;
	
	/** The tab folder. */
	private final CTabFolder tabFolder;

	/**
	 * Instantiates a new sql tab selection listener.
	 *
	 * @param editor the DDF editor
	 * @param tabFolder the tab folder
	 */
	SqlTabSelectionListener(DDFEditor editor, CTabFolder tabFolder) {
		this.editor = editor;
		this.tabFolder = tabFolder;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Rebuilds the text only when the SQL tab is the one selected and metadata exists.
		// Otherwise the shown text is left unchanged. Reading the metadata at each selection picks
		// up edits made on the other tabs.
		if (tabFolder.getSelectionIndex() == editor.sqlTextTabIx && editor.metaData != null) {
			String tableName = editor.metaData.getTableName();
			String fileName = editor.metaData.getFileName();
			SQLColumnList sqlColumnList = editor.metaData.getSQLColumnList();
			SQLIndex[] indexes = editor.metaData.getSQLIndexList().getIndexes();
			// Defaults to non-legacy. Only DDFTable metadata can report a legacy table.
			boolean isLegacyTable = false;
			if (editor.metaData instanceof DDFTable) {
				isLegacyTable = ((DDFTable)editor.metaData).isLegacyTable();
			}
			String[] createTableStatements = editor.ddfAccess.getCreateTableStatements(fileName, tableName, sqlColumnList, isLegacyTable);
			String[] createIndexStatements = editor.ddfAccess.getCreateIndexStatements(tableName, indexes, true);
			// The table statements come before the index statements, so each index follows the
			// table it refers to.
			editor.m_sqlTextComp.setSqlText(editor.getFieldFormattedSqlString(createTableStatements) + editor.getFieldFormattedSqlString(createIndexStatements));
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Not used
	}
}

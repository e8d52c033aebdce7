package com.altevio.psql.utilities.ddfbuilder.editors;

import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * This class will be used when the user selects the SQL text tab.  It provides
 * the code to update the SQL text box with the current SQL statements in memory.
 * The previous SQL statements are completely replaced.
 */
final class SqlTabSelectionListener implements SelectionListener {

	//Instance variables
	final DDFEditor editor;
	
	private final CTabFolder tabFolder;
	
	/**
	 * Creates a new SqlTabSelectionListener.  This does not automatically add it to the tab folder.
	 * @param editor
	 *            The DDFEditor that uses this selection listener
	 * @param tabFolder
	 *            The CTab folder that contains the SQL Text tab
	 */
	SqlTabSelectionListener(DDFEditor editor,
			CTabFolder tabFolder) {
		this.editor = editor;
		this.tabFolder = tabFolder;
	}
	
	/**
	 * Runs on every tab switch but rebuilds only when the SQL tab is selected and metadata is
	 * loaded. The text is regenerated from the in-memory metadata each time, so anything typed
	 * into the SQL box is overwritten.
	 */
	public void widgetSelected(SelectionEvent e) {
		//If the selected "tab" is the SQL text tab, build the current SQL and display it.
		if(tabFolder.getSelectionIndex() == editor.sqlTextTabIx
				&& editor.metaData != null){
			String tableName = editor.metaData.getTableName();
			String fileName = editor.metaData.getFileName();
			SQLColumnList sqlColumnList = editor.metaData.getSQLColumnList();
			SQLIndex[] indexes = editor.metaData.getSQLIndexList().getIndexes();
			
			// Metadata that is not a DDFTable is treated as non-legacy.
			boolean isLegacy = false;
			if(editor.metaData instanceof DDFTable){
				isLegacy = ((DDFTable)editor.metaData).isLegacyTable();
			}
			
			//Get the current table and index SQL statements
			String[] tableSql =
				editor.ddfAccess.getCreateTableStatements(
						fileName,
						tableName,							
						sqlColumnList,
						isLegacy);
			// Index statements are appended after the table statements, so CREATE TABLE always
			// comes first in the text.
			String[] indexSql =
				editor.ddfAccess.getCreateIndexStatements(tableName, indexes, true);
			
			//Replace the text in the SQL text box with the table and indexes sql
			editor.m_sqlTextComp.setSqlText(editor.getFieldFormattedSqlString(tableSql)
					+ editor.getFieldFormattedSqlString(indexSql));
		}
	}

	/**
	 * Default selection is ignored, so only widgetSelected refreshes the SQL text.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}
}

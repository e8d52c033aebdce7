package com.altevio.psql.utilities.dbeditors.tableeditor.wizards;

import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;

/**
 * Model of the new table wizard: the database (from the context page or given) and the name.
 */
public class CreateTableWizardModel extends DatabaseContextModel
{
	private String tableName;

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
}

package com.altevio.psql.utilities.javadti;

/**
 * One database of the catalog: its name, and its dictionary and data paths read through the
 * connection when first asked for.
 */
public class DBDetails
{
	private Connection conObj;
	private String dbname = "";
	private String dictPath = null;
	private String dataPath = null;

	public DBDetails(Connection conObj)
	{
		this.conObj = conObj;
	}

	public void setDbname(String dbname)
	{
		this.dbname = dbname;
		dictPath = null;
		dataPath = null;
	}

	public String getDbname()
	{
		return dbname;
	}

	/**
	 * @return the data directories, separated by ';'
	 */
	public String getDbDataPath() throws DTIException
	{
		if (dataPath == null)
			dataPath = DBCatalogInfo.getObj(conObj).getDataPath(dbname);
		return dataPath;
	}

	public String getDbDictPath() throws DTIException
	{
		if (dictPath == null)
			dictPath = DBCatalogInfo.getObj(conObj).getDictionaryPath(dbname);
		return dictPath;
	}
}

/*
 * Builds the check list for a selected database by turning its SQL table set and its dictionary
 * set into check metadata through the inherited getCheckList, with dictionary entries appended
 * after the SQL tables. Both helpers cast the first element of the current structured selection to
 * DDFDatabase and log any CoreException rather than rethrow it.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabase;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDictionarySet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFSQLTableSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class DBCheckAction extends AbstractCheckAction 
{
	
	/**
	 * Get the list of check data.
	 * @return List
	 */
	@Override
	public List<ICheckMetaData> getMetaList()
	{
		List<ICheckMetaData> metaList = getDBTables(); 
		List<ICheckMetaData> sysMetaList = getSystemTables();
		// A missing dictionary set yields null, while a missing SQL table set yields an empty
		// list, so only this result needs the check.
		if (sysMetaList != null)
			metaList.addAll(sysMetaList);
		return metaList;
	}
	
	/**
	 * Get the DBs tables collection.
	 * @return List
	 */
	private List<ICheckMetaData> getDBTables() 
	{
		DDFDatabase database = (DDFDatabase)getStructuredSelection().getFirstElement();
		IFacet[] facets = null;
		try
		{
			database.getSize(); // loads the database's sets once
			DDFSQLTableSet ddfSQLTables = database.getSQLTableSet();
			if (ddfSQLTables == null)
				return new ArrayList<ICheckMetaData>();
			facets = ddfSQLTables.toArray();
		}
		catch (CoreException e)
		{
			// After a failure facets is still null, and that null is passed on to getCheckList.
			DDFBuilderPlugin.getDefault().log(e);
		}
		return getCheckList(facets);
	}
	
	/**
	 * Get the DBs system tables collection.
	 * @return List
	 */
	private List<ICheckMetaData> getSystemTables() 
	{
		DDFDatabase database = (DDFDatabase)getStructuredSelection().getFirstElement();
		IFacet[] facets = null;
		try 
		{
			database.getSize(); // loads the database's sets once
			DDFDictionarySet ddfSystemTables = database.getDictionarySet();
			if (ddfSystemTables == null)
				return null;
			facets = ddfSystemTables.toArray();
		}
		catch (CoreException e)
		{
			DDFBuilderPlugin.getDefault().log(e);
		}
		return getCheckList(facets);
	}

}

package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 * This class retrieves the count, the list and the details of the setting categories.
 */
public class Category {

	/**
	 * Holds the count from whichever of getCount or getList ran last.
	 */
	private long m_count;
	private Connection conObj = null;
	private final Logger logger;

	/**
	 * Constructor
	 * @param con
	 * 			the connection to query
	 * @param logPath
	 * 			the logger name
	 */
	public Category(Connection con, String logPath){
		this.conObj = con;
		this.logger = Logger.getLogger(logPath);
	}

	/**
	 * This method is used to retrieve the count of categories
	 * @return m_count
	 * @throws DTIException
	 */
	public long getCount() throws DTIException{
		long[] lpdwCount = {0};
		int status = javadti.JPvGetCategoryListCount(conObj.getHandle(), lpdwCount);
		if(status == DTICONSTS.P_OK){
			this.logger.finest("GetCount() Category count: " + lpdwCount[0]);
			this.m_count = lpdwCount[0];
			return m_count;
		}else{
			this.logger.finest("Category GetCount() Failed" + DTICONSTS.getErrorDesc(status));
			throw new DTIException(status);
		}
	}

	/**
	 * This method is used to retrieve the list of category ids
	 * @param lpCategories
	 * 			array to store the list returned; its length is the capacity
	 * @return m_count
	 * @throws DTIException
	 */
	public long getList(long[] lpCategories) throws DTIException{
		long[] lpdwCount = {lpCategories.length};
		int status = javadti.JPvGetCategoryList(conObj.getHandle(), lpCategories, lpdwCount);
		if(status == DTICONSTS.P_OK){
			this.logger.finest("GetList() Category count: " + lpdwCount[0]);
			this.m_count = lpdwCount[0];
			return m_count;
		}else{
			this.logger.finest("Category GetList() Failed" + DTICONSTS.getErrorDesc(status));
			throw new DTIException(status);
		}
	}

	/**
	 * This method is used to retrieve the name and the setting count of a category
	 * @param categoryId
	 * 			the category
	 * @return the category information; the caller deletes it
	 * @throws DTIException
	 */
	public PVCATEGORYINFO getInfo(long categoryId) throws DTIException{
		PVCATEGORYINFO info = new PVCATEGORYINFO();
		int status = javadti.JPvGetCategoryInfo(conObj.getHandle(), categoryId, info);
		if(status == DTICONSTS.P_OK){
			this.logger.finest("GetInfo() Category: " + info.getCName());
			return info;
		}else{
			info.delete();
			this.logger.finest("Category GetInfo() Failed" + DTICONSTS.getErrorDesc(status));
			throw new DTIException(status);
		}
	}
}

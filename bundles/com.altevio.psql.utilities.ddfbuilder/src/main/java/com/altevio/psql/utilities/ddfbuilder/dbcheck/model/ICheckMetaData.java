/*
 * What a check needs to know about one table: its name, its server database, the URI of its data
 * file and that file's specification, which can fail with BtrieveException.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;

import pervasive.database.DBURI;

public interface ICheckMetaData {

	public String getTableName();
	public IServerDatabase getDatabase();
	public DBURI getURI();
	public FileSpec getFileSpec() throws BtrieveException;
}

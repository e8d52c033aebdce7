/*
 * Read-only DDF table whose column list is loaded from the existing definition when it is built.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;

import java.sql.SQLException;

import org.eclipse.core.runtime.CoreException;

public class DDFTableReadOnly 
extends DDFTable
{	
	public DDFTableReadOnly(DDFBtrieveFileSet fileset, ITable table) throws BtrieveException, SQLException, NotFoundException, DBException, CoreException {
		super(fileset, table);
		// Runs after the superclass constructor has set up the file set and table; any failure is
		// thrown out of this constructor.
		setSQLColumnList(getExistingDefinition());
	}
	
	public boolean isModelReadOnly() {
		return true;
	}
}

package com.altevio.psql.utilities.ddfbuilder.ddf;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.ddfs.ISQLTable;
import com.altevio.psql.utilities.core.ddfs.tests.IMetaFieldTest;
import com.altevio.psql.utilities.core.ddfs.tests.IsFieldOffsetSizeAllowed;
import com.altevio.psql.utilities.core.ddfs.tests.IsFieldOffsetSizeRecommended;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

/**
 * @see IFieldTestFactory for description.
 *
 */
public class FieldTestFactory implements IFieldTestFactory {

	IMetaData md;
	ISQLTable table;

	/**
	 * @see IFieldTestFactory<br>
	 * An instance of an ISQLTable is stored to provide a collection of fields 
	 * for test processing.
	 * 
	 * @param md
	 */
	public FieldTestFactory(IMetaData md) {
		this.md = md;
		// One adapter is built per factory, so both tests read the same table view of md.
		table = new SqlTable(this.md);
	}
	
	/* (non-Javadoc)
	 * @see com.altevio.psql.utilities.ddfbuilder.ddf.IFieldTestFactory#getFieldAllowedTest()
	 */
	public IMetaFieldTest getFieldAllowedTest() {
		// Each call creates a new test, but all tests created here share the one table adapter.
		return new IsFieldOffsetSizeAllowed(table);
	}

	/* (non-Javadoc)
	 * @see com.altevio.psql.utilities.ddfbuilder.ddf.IFieldTestFactory#getFieldRecommendedTest()
	 */
	public IMetaFieldTest getFieldRecommendedTest() {
		return new IsFieldOffsetSizeRecommended(table);
	}

	/**
	 * Nested class that acts as an adapter exposing the meta data as an
	 * ISQLTable for creating the allowed and recommended tests.
	 *
	 */
	private class SqlTable implements ISQLTable {
		public SqlTable(IMetaData md) {
			FieldTestFactory.this.md = md;
		}
		
		/* (non-Javadoc)
		 * @see com.altevio.psql.utilities.core.ddfs.ISQLTable#getColumns()
		 */
		public ISQLColumn[] getColumns() {
			// Columns and indexes are fetched from md on every call and not cached, so a test sees
			// the metadata as it is at the time it runs.
			return md.getSQLColumnList().getColumns();
		}

		public ISQLIndex[] getIndexes() {
			return md.getSQLIndexList().getIndexes();
		}
	}
}

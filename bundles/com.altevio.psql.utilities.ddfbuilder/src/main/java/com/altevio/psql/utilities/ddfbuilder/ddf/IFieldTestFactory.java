package com.altevio.psql.utilities.ddfbuilder.ddf;

import com.altevio.psql.utilities.core.ddfs.tests.IMetaFieldTest;

/**
 * Factory for creating field compliance tests.
 * 
 *
 */
public interface IFieldTestFactory {

	/**
	 * Creates the test checking whether field offsets and sizes are allowed.
	 */
	public abstract IMetaFieldTest getFieldAllowedTest();

	/**
	 * Creates the test checking whether field offsets and sizes are recommended.
	 */
	public abstract IMetaFieldTest getFieldRecommendedTest();

}

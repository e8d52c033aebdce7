package com.altevio.psql.utilities.sqleditor.components;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits SQL text into /* *&#47; comments (sql_multiline_comment) and the code around them.
 */
public class SQLPartitionScanner extends RuleBasedPartitionScanner {

	public SQLPartitionScanner() {
		super();
		Token comment = new Token("sql_multiline_comment"); //$NON-NLS-1$
		setPredicateRules(new IPredicateRule[] { new MultiLineRule("/*", "*/", comment, (char) 0, true) }); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

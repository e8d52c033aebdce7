/*
 * Callback that SQLSyntaxMgr calls with each changed SQL text.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

public interface ISQLSyntaxListener 
{
	public void syntaxChanged(String syntax);
}

/*
 * Gives a parse result's real and temporary table names and the SQL for each.
 */
package com.fendavan.es.common.parser;

public interface IParserResponse 
{
	public String getRealTableName();
	public String getTemporaryTableName();
	public String getSQL4RealTable();
	public String getSQL4TemporaryTable();
}

/*
 * Turns a batch of synchronization data into one SQL statement whose rows are literal values.
 * parse picks the path from the batch's synchronization type, and the subclass's readData fills a
 * DataContainer. The insert paths render the first line as "SELECT 'v' AS 'col', ..." and each
 * later line as a UNION SELECT. Response then prefixes that SELECT with an INSERT header, the real
 * or temp_-prefixed table name, and the header as a column list.
 */
package com.fendavan.es.common.parser;

import com.fendavan.es.common.synchronization.IDataBatch;
import com.fendavan.es.common.synchronization.SynchronizationException;
import com.fendavan.es.common.synchronization.SynchronizationType;

import java.util.Hashtable;

public abstract class BaseParser implements IParser
{
	protected static final String STRING_QUOTE = "'";
	protected static final String STRING_END_OF_INSTRUCTION = ";";
	protected static final String SEPARATOR_STRING = ", ";
	protected static final String SPACE = " ";
	protected static final String UNION_SELECT = " UNION SELECT ";
	protected static final String STRING_AS = "' AS '";
	protected static final String SELECT = " SELECT ";
	protected static final String VALUE = "'%s'";
	protected static final String INSERT_HEADER = "INSERT INTO ";
	protected static final String INSERT_OR_REPLACE_HEADER = "INSERT OR REPLACE INTO ";

	public BaseParser() {}
	
	/**
	 * Complete sync goes to an INSERT, partial sync to INSERT OR REPLACE, and delete to
	 * parseDelete; any other type returns null.
	 */
	@Override
	public IParserResponse parse(IDataBatch block) throws SynchronizationException
	{
		return (block.getSynchronizationType().equals(SynchronizationType.COMPLETE_SYNC)) ? parseInsert(block) :
	    		(block.getSynchronizationType().equals(SynchronizationType.PARTIAL_SYNC)) ? parseUpdate(block) : 
	    		(block.getSynchronizationType().equals(SynchronizationType.DELETE)) ? parseDelete(block) : null;
	}
	
	private IParserResponse parseInsert(IDataBatch block) throws SynchronizationException {
		DataContainer container = this.readData(block);
		StringBuilder strb = new StringBuilder().append(SELECT);
		final Object header[] = container.getHeader();
		final Object firstLine[] = container.getFirstLine();
		final int headerLength = header.length;
		StringBuilder lineFormatB = new StringBuilder().append(UNION_SELECT);
		int i = 0;
		while(i < headerLength)
		{
			// The first line names the columns with AS, and a first line shorter than the header
			// is padded with the text null. For example, header [id, name] and first line [7,
			// O'Hara] give "'7' AS 'id', 'O''Hara' AS 'name' ".
			strb.append(STRING_QUOTE).append(escapeLiteral(i < firstLine.length ? firstLine[i] : null)).append(STRING_AS).append(escapeLiteral(header[i])).append(STRING_QUOTE).append((i+1 < headerLength) ? SEPARATOR_STRING : SPACE);
			// Builds a String.format pattern with one '%s' per header column, used for every later
			// line.
			lineFormatB.append(VALUE).append(((i+1 < headerLength) ? SEPARATOR_STRING : SPACE));
			i++;
		}
		lineFormatB.append(" %n ");
		
		final String lineformat = lineFormatB.toString();
		final IOtherLineIterator lineIterator = container.getOtherLineIterator();
		// Each later line adds "UNION SELECT 'a', 'b' " plus the line separator from %n. A line
		// with fewer values than columns makes String.format throw MissingFormatArgumentException,
		// and extra values are ignored. Because this is UNION and not UNION ALL, identical rows
		// appear once.
		while(lineIterator.hasNext())
			strb.append(String.format(lineformat, escapeLiterals(lineIterator.next())));
		// With no data lines the SELECT still carries 'null' values under the header names, and
		// LIMIT 0 keeps it from yielding a row.
		if(firstLine.length == 0)
			strb.append(" LIMIT 0");
		strb.append(STRING_END_OF_INSTRUCTION);
		return new Response(container, block.getTableName(), strb.toString(), INSERT_HEADER);
	}
	/**
	 * Doubles every single quote so a value fits inside '...' literals, so O'Hara becomes O''Hara;
	 * null becomes the text null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace(STRING_QUOTE, STRING_QUOTE + STRING_QUOTE);
	}
	private static Object[] escapeLiterals(Object[] values) {
		final Object[] escaped = new Object[values.length];
		for(int j = 0; j < values.length; j++)
			escaped[j] = escapeLiteral(values[j]);
		return escaped;
	}
	/**
	 * Builds the same statement as parseInsert; only the INSERT OR REPLACE header differs.
	 */
	private IParserResponse parseUpdate(IDataBatch block) throws SynchronizationException {
		DataContainer container = this.readData(block);
		StringBuilder strb = new StringBuilder().append(SELECT);
		final Object header[] = container.getHeader();
		final Object firstLine[] = container.getFirstLine();

		final int headerLength = header.length;
		StringBuilder lineFormatB = new StringBuilder().append(UNION_SELECT);
		int i = 0;
		while(i < headerLength)
		{
			strb.append(STRING_QUOTE).append(escapeLiteral(i < firstLine.length ? firstLine[i] : null)).append(STRING_AS).append(escapeLiteral(header[i])).append(STRING_QUOTE).append((i+1 < headerLength) ? SEPARATOR_STRING : SPACE);
			lineFormatB.append(VALUE).append(((i+1 < headerLength) ? SEPARATOR_STRING : SPACE));
			i++;
		}
		lineFormatB.append(" %n ");
		
		final String lineformat = lineFormatB.toString();
		final IOtherLineIterator lineIterator = container.getOtherLineIterator();
		while(lineIterator.hasNext())
			strb.append(String.format(lineformat, escapeLiterals(lineIterator.next())));
		if(firstLine.length == 0)
			strb.append(" LIMIT 0");
		strb.append(STRING_END_OF_INSTRUCTION);
		return new Response(container, block.getTableName(), strb.toString(), INSERT_OR_REPLACE_HEADER);
	}
	/**
	 * The base version produces no statement; subclasses may override it to handle delete batches.
	 */
	protected IParserResponse parseDelete(IDataBatch block) throws SynchronizationException
	{
		return null;
	}
	
	public abstract Hashtable<String, String[]> getHeaders();
	/**
	 * Subclasses read the batch into a DataContainer whose header gives the column names and whose
	 * lines give rows in the same column order.
	 */
	public abstract DataContainer readData(IDataBatch block) throws SynchronizationException;
	
	/**
	 * Holds one parsed result; the SQL for the real table and for the temp_ table differ only in
	 * the table name.
	 */
	class Response implements IParserResponse 
	{
		private static final String TEMPORARY_TABLE_PREFIX = "temp_"; 
		private DataContainer container;
		private String tableName;
		private String SQLCode;
		private String codeOrder;
		protected Response(DataContainer container, String tableName, String SQLCode, String codeOrder)
		{
			this.tableName = tableName;
			this.SQLCode = SQLCode;
			this.codeOrder = codeOrder;
			this.container = container;
		}
		@Override
		public String getRealTableName() 
		{
			return tableName;
		}
		@Override
		public String getTemporaryTableName() 
		{
			return TEMPORARY_TABLE_PREFIX + tableName;
		}
		@Override
		public String getSQL4RealTable() 
		{
			// For example, table items with header [id, name] gives "INSERT INTO items(id, name)
			// SELECT ..." ending in ";".
			return this.codeOrder + tableName +  extractColumnName() + SQLCode;
		}
		@Override
		public String getSQL4TemporaryTable() 
		{
			return this.codeOrder + getTemporaryTableName() + extractColumnName() + SQLCode;
		}
		/**
		 * Vector.toString gives "[id, name]", and dropping its first and last characters leaves
		 * "id, name", which is wrapped in parentheses. With no container or an empty header, the
		 * statement has no column list.
		 */
		private String extractColumnName() {
			StringBuilder strb = new StringBuilder();
			if(this.container != null && this.container.getHeader().length > 0) {
				strb.append("(");
				String s = this.container.getHeaderAsString().substring(1);
				s = s.substring(0, s.length() - 1);
				strb.append(s);
				strb.append(")");
			}
			return strb.toString();
		}
	}
}

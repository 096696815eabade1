package com.fendavan.es.common.db;

import java.util.Iterator;

/**
 * The versioner calls getSQLForUpdate again for each query, so every call must return a new
 * iterator starting from the first update.
 */
public interface IDataBaseObject {
	/**
	 * get the SQL that will be used in the creation statement
	 */
	String getSQLForCreation();

	/**
	 * get the list of SQL statements that insert the basic data
	 * 
	 * @return the list of SQL
	 */
	Iterator<String> getSQLForBasicData();

	/**
	 * returns the list of {@link IDataBaseUpdate} to be used for the database
	 * upgrade
	 * 
	 * @return the list of INSATNC of {@link IDataBaseUpdate}
	 */
	Iterator<IDataBaseUpdate> getSQLForUpdate();
}

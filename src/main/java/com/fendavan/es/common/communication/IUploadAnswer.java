package com.fendavan.es.common.communication;

import com.fendavan.es.common.util.KeyValueList;

/**
 * Server reply for one uploaded table: its name, alias and returned id lists.
 */
public interface IUploadAnswer {
	
	public String getTableName();
	public KeyValueList[] getIds();
	/**
	 * The alias of the uploaded table
	 * @return
	 */
	public String getTableAlias();

}

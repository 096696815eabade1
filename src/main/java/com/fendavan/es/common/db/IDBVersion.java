package com.fendavan.es.common.db;

/**
 * Use to determine the datatabase version
 * 
 */
public interface IDBVersion {
	/**
	 * 
	 * @return version number in integer form (1,2,3,...)
	 */
	int getVersionNumber();
}

/*
 * Flags that Column reads to build its SQL constraint text.
 */
package com.fendavan.es.common.db.model;

public enum ColumnType {
	NOT_NULL, UNIQUE, PRIMARY_KEY, AUTOINCREMENT
}

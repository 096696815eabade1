/*
 * Package-private iterator over the data lines after the first, each returned as an array.
 */
package com.fendavan.es.common.parser;

interface IOtherLineIterator {
	public boolean hasNext();
	public Object[] next();
}

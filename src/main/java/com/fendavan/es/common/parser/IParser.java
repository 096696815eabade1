/*
 * Converts one synchronization data batch into an IParserResponse, or reports failure with
 * SynchronizationException.
 */
package com.fendavan.es.common.parser;

import com.fendavan.es.common.synchronization.IDataBatch;
import com.fendavan.es.common.synchronization.SynchronizationException;

public interface IParser 
{
	public IParserResponse parse(IDataBatch block) throws SynchronizationException;
}

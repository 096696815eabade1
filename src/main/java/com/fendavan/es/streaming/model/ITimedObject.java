/*
 * Contract for objects that report creation, visualization and remaining times as longs.
 */
package com.fendavan.es.streaming.model;

public interface ITimedObject {

	public long getCreationTime();
	public long getVisualizationTime();
	public long getRemaindingTime();
}

/*
 * Single-method callback interface whose implementers receive onOpinionStop with no arguments.
 */
package com.fendavan.es.streaming.model;

public interface IOpinionViewer {

	public void onOpinionStop();
}

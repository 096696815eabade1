/*
 * Single-method callback interface whose implementers receive onButtonGroupStop with no arguments.
 */
package com.fendavan.es.streaming.model;

public interface IButtonGroupViewer {

	void onButtonGroupStop();
}

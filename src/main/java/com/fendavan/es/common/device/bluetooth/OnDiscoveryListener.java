/*
 * Callbacks for a device scan: start, finish, error text, and the name and address of each device
 * found.
 */
package com.fendavan.es.common.device.bluetooth;

public interface OnDiscoveryListener {
	public void onDiscoveryStarted();
	public void onDiscoveryFinished();
	public void onDeviceFound(String name, String address);
	public void onDiscoveryError(String error);
}

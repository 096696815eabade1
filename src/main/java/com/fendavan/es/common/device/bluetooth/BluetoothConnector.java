/*
 * Platform-neutral Bluetooth link: subclasses open a connection by device address, expose its
 * input and output streams, close it, and report device scans to an OnDiscoveryListener.
 */
package com.fendavan.es.common.device.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BluetoothConnector {
	public abstract void connect(String address) throws IOException;
	public abstract void close() throws IOException;
	public abstract InputStream getInputStream() throws IOException;
	public abstract OutputStream getOutputStream() throws IOException;
	public abstract void startDiscovery(OnDiscoveryListener listener) throws IOException;
}

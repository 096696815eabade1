/*
 * Implemented by code that uses a printer: it supplies the Bluetooth connector, name and address,
 * and receives the printer object, status text, connection errors and thread-exit notices.
 */
package com.fendavan.es.common.device;

import com.fendavan.es.common.device.bluetooth.BluetoothConnector;

public interface IPrinterConsumer {
	public BluetoothConnector getBluetoothConnector();
	public String getPrinterName();
	public String getPrinterAdress();
	
	public void processConnectionException(Exception e);
	public void setPrinter(Object printer);
	public void processThreadExit();
	public void setPrinterInformation(String information);
}

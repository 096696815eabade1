/*
 * Opens an RFCOMM link to a remote device by its address, hands out the link's streams and finds
 * nearby devices. connect stores the socket in a field that close releases, and getInputStream and
 * getOutputStream read that same field, so the getters work only between a successful connect and
 * the next close. startDiscovery reports to a listener through a broadcast receiver that stays
 * registered until the discovery-finished broadcast arrives.
 */
package com.fendavan.es.android.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fendavan.es.common.device.bluetooth.BluetoothConnector;
import com.fendavan.es.common.device.bluetooth.OnDiscoveryListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth connector over the platform API (android.bluetooth), using the serial port profile.
 */
public class APIConnector extends BluetoothConnector {

	private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Context context;
	private BluetoothAdapter adapter;
	private BluetoothSocket socket;

	public APIConnector(Context context) throws Exception {
		this.context = context;
		// The constructor fails at once when there is no adapter, so the methods below use adapter
		// without a null check.
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		if (this.adapter == null) {
			throw new Exception("The device has no Bluetooth adapter");
		}
	}

	@Override
	public void connect(String address) throws IOException {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// Stops any discovery still running, for example one begun by startDiscovery, before the
		// socket is opened.
		adapter.cancelDiscovery();
		socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
		socket.connect();
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
			// Clearing the field makes a second close do nothing and makes the stream getters
			// throw "Not connected" until connect runs again.
			socket = null;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return connectedSocket().getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return connectedSocket().getOutputStream();
	}

	private BluetoothSocket connectedSocket() throws IOException {
		if (socket == null) {
			throw new IOException("Not connected");
		}
		return socket;
	}

	@Override
	public void startDiscovery(final OnDiscoveryListener listener) throws IOException {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before discovery starts, so the started broadcast can reach
		// it; on the finished broadcast it unregisters itself and only then tells the listener.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					listener.onDeviceFound(device.getName(), device.getAddress());
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					listener.onDiscoveryStarted();
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					ctx.unregisterReceiver(this);
					listener.onDiscoveryFinished();
				}
			}
		}, filter);
		// startDiscovery returns false when the adapter won't begin; the listener then gets an
		// error instead of the started broadcast.
		if (!adapter.startDiscovery()) {
			listener.onDiscoveryError("Bluetooth discovery could not start");
		}
	}
}

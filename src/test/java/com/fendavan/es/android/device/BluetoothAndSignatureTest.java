/*
 * Two Robolectric tests. The first stores a signature of two strokes, one of them empty, as text
 * and then reads that text back. The second gets a Bluetooth connector from ConnectorFactory and
 * drives discovery with platform broadcasts. It then connects and passes single bytes both ways
 * through the connector's socket before closing it.
 */
package com.fendavan.es.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendavan.es.android.application.signature.LinePoint;
import com.fendavan.es.android.application.signature.LinePointContainer;
import com.fendavan.es.android.application.signature.Point;
import com.fendavan.es.android.device.bluetooth.APIConnector;
import com.fendavan.es.android.device.bluetooth.ConnectorFactory;
import com.fendavan.es.common.device.bluetooth.BluetoothConnector;
import com.fendavan.es.common.device.bluetooth.OnDiscoveryListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAndSignatureTest {

	@Test
	public void signatureStrokesSurviveStorage() {
		LinePointContainer signature = new LinePointContainer();
		LinePoint stroke = new LinePoint();
		stroke.add(new Point(1.5f, 2f));
		stroke.add(new Point(3f, 4.25f));
		signature.addLine(stroke);
		// The empty second stroke is still written, as an empty bracket pair, so the stored text
		// ends with [].
		signature.addLine(new LinePoint());
		String stored = signature.getContentForDBStorage();
		assertEquals("[{1.5,2.0}{3.0,4.25}][]", stored);

		// Reading the text back drops the empty stroke, so storing the parsed container gives only
		// one bracket group.
		LinePointContainer read = new LinePointContainer(stored);
		assertEquals("[{1.5,2.0}{3.0,4.25}]", read.getContentForDBStorage());
	}

	@Test
	public void factoryConnectsThroughThePlatformAndReportsDiscovery() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Given the name none.Connector, the factory must still answer with an APIConnector, which
		// the next assertion checks.
		BluetoothConnector connector = ConnectorFactory.getConnector(context, "none.Connector");
		assertTrue(connector instanceof APIConnector);

		final List<String> events = new ArrayList<String>();
		connector.startDiscovery(new OnDiscoveryListener() {
			@Override public void onDiscoveryStarted() { events.add("started"); }
			@Override public void onDiscoveryFinished() { events.add("finished"); }
			@Override public void onDeviceFound(String name, String address) { events.add(address); }
			@Override public void onDiscoveryError(String error) { events.add("error"); }
		});
		BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The three intents follow the platform's discovery order, and the listener turns them
		// into started, the device address and finished.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Broadcasts are delivered on the main looper, so events stays empty until the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[started, 00:11:22:33:44:55, finished]", events.toString());

		connector.connect("00:11:22:33:44:55");
		// The connector keeps its socket in a private field named socket. It is read through
		// reflection to reach the Robolectric shadow that feeds and drains the socket's streams.
		java.lang.reflect.Field socket = APIConnector.class.getDeclaredField("socket");
		socket.setAccessible(true);
		org.robolectric.shadows.ShadowBluetoothSocket device = shadowOf((android.bluetooth.BluetoothSocket) socket.get(connector));
		// A byte written to the feeder must come out of the connector's input stream, and a byte
		// the connector writes must reach the sink, which covers both directions.
		device.getInputStreamFeeder().write('B');
		assertEquals('B', connector.getInputStream().read());
		connector.getOutputStream().write('A');
		assertEquals('A', device.getOutputStreamSink().read());
		connector.close();
		// After close, asking for the input stream must throw IOException, and returning normally
		// reaches fail.
		try {
			connector.getInputStream();
			fail("a closed connector has no stream");
		} catch (java.io.IOException expected) {
		}
	}
}

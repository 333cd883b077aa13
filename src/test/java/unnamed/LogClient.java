/*
 * Looks up the log service by the UUID in BluetoothServer.URL, trying up to 20 times half a second
 * apart, then connects and prints each UTF-8 line it receives until the stream ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * A Bluetooth client that prints the log that a running Nemo serves, one entry a line.
 * Run with BlueCove's emulator: -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost
 */
public final class LogClient {

	public static void main(String[] args) throws Exception {
		// Takes the text between the last '/' and the first ';' of the URL. The lookup below uses
		// what follows its ':'.
		String uuid = BluetoothServer.URL.substring(BluetoothServer.URL.lastIndexOf('/') + 1, BluetoothServer.URL.indexOf(';'));
		String url = null;
		for (int i = 0; i < 20 && url == null; i++) {
			url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(new UUID(uuid.substring(uuid.indexOf(':') + 1), false),
					ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			// Sleeps only while no service was found.
			Thread.sleep(url == null ? 500 : 0);
		}
		System.out.println("Connecting to " + url);
		StreamConnection connection = (StreamConnection) MicroeditionConnector.open(url);
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.openInputStream(), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			// Prints each log line until the stream ends.
			System.out.println(line);
		}
	}
}

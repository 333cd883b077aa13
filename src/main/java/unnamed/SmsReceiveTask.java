/*
 * Blocks on the connection until one message arrives, stores its text in preferences under
 * system-sms-notification, and then shows item 14.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiveTask extends SafeTimerTask {

	private MessageConnection connection;

	public SmsReceiveTask(MessageConnection connection) {
		this.connection = connection;
	}

	public void doWork() throws IOException, InterruptedException {
		Message message = connection.receive();
		String text = null;
		if (message instanceof TextMessage) {
			text = ((TextMessage) message).getPayloadText();
		}
		// Binary payloads are decoded as UTF-8; any other message type leaves text null, and that
		// null is still stored.
		if (message instanceof BinaryMessage) {
			text = new String(((BinaryMessage) message).getPayloadData(),
					"UTF-8");
		}
		Nemo.preferences.put("system-sms-notification", text);
		Nemo.responseWaiter.showItem((short) 14);
	}
}

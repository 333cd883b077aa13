package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message to a recipient ("number" or "number:port").
 */
public final class SmsSender extends SafeTimerTask {

	private String recipient;
	private String text;

	public SmsSender(String recipient, String text) {
		this.recipient = recipient;
		this.text = text;
	}

	public final void doWork() throws Exception {
		// The recipient is appended as given, so the "number:port" form reaches the connector
		// unchanged.
		MessageConnection connection = (MessageConnection) Connector.open("sms://" + recipient);
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			Nemo.logger.info("SMS sent to " + recipient);
		} finally {
			// Runs even when sending throws, so the connection is never left open.
			connection.close();
		}
	}
}

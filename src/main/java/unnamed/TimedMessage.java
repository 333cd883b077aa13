/*
 * Pairs a message type and payload with a time value, stored as given.
 */
package unnamed;

final class TimedMessage {

	int type;
	Object payload;
	long time;

	TimedMessage(long time, int type, Object payload) {
		this.time = time;
		this.payload = payload;
		this.type = type;
	}
}

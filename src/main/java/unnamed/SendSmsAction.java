/*
 * Reads the recipient and message from preferences, under the keys named in settings 1 and 2, logs
 * them, and schedules an SmsSender task to send them.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class SendSmsAction extends Action {

	public void execute() {
		String recipient = Nemo.preferences.get(settings.getString((short) 1));
		String message = Nemo.preferences.get(settings.getString((short) 2));
		Nemo.logger.info("Sending SMS to \"" + recipient + "\" with content \"" + message + "\"");
		Nemo.smsUpdateScheduler.scheduleTask(new SmsSender(recipient, message));
	}
}

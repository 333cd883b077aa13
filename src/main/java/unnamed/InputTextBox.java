/*
 * A text entry screen, masked when a password is wanted and holding up to 1024 characters. Ok
 * passes the typed text to the BOLT object, and either command then returns the display to the
 * page canvas.
 */
package unnamed;

import com.bitstream.bolt.BOLT;
import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class InputTextBox extends TextBox implements CommandListener {
	private BOLT bolt;
	
	public InputTextBox(String value, boolean password, BOLT bolt) {
		super("Input", value, 1024, password ? TextField.PASSWORD : TextField.ANY);
		addCommand(new Command("Ok", Command.OK, 0));
		addCommand(new Command("Cancel", Command.CANCEL, 0));
		setCommandListener(this);
		
		this.bolt = bolt;
	}
	
	public final synchronized void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) bolt.setTextInput(getString());
		// This runs for Cancel too, so Cancel drops the text but still leaves the box.
		Display.getDisplay(Nemo.instance).setCurrent(Nemo.pageCanvas);
	}
}

/*
 * Shows a debug list that can open the logger's log form, print the settings entry into that log,
 * toggle Bluetooth logging or start a restart task. The one instance listens to both the list and
 * the log form. Back from the log returns to the list. Back from the list detaches itself from the
 * log form and shows the page canvas.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

final class DebugMenu implements CommandListener {
	private Display display;
	private Command selectCommand,
	                backCommand;
	private List menu;
	private Form logForm;
	
	public DebugMenu(Display display) {
		this.display = display;
		
		selectCommand = new Command("Select", Command.ITEM, 0);
		backCommand = new Command("Back", Command.BACK, 0);
		
		menu = new List("Debug Menu", List.IMPLICIT);
		menu.append("Log", null);
		menu.append("Show Settings", null);
		menu.append(bluetoothLabel(), null);
		menu.append("Factory Reset", null);
		
		menu.addCommand(backCommand);
		menu.setSelectCommand(selectCommand);
		menu.setCommandListener(this);
		
		// The log form is the logger's own, so the Back command and listener added here are taken
		// off again when the menu is left.
		logForm = Nemo.logger.logForm;
		logForm.addCommand(backCommand);
		logForm.setCommandListener(this);
		
		display.setCurrent(menu);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			if (d == menu) {
				logForm.removeCommand(backCommand);
				logForm.setCommandListener(null);
				display.setCurrent(Nemo.pageCanvas);
			} else if (d == logForm) {
				display.setCurrent(menu);
			}
		} else if (c == selectCommand) {
			switch (menu.getSelectedIndex()) {
			case 0:
				// An empty form is shown directly; otherwise focusing its last item shows the form
				// at the newest entry.
				if (logForm.size() == 0)
					display.setCurrent(logForm);
				else
					display.setCurrentItem(logForm.get(logForm.size() - 1));
				break;
			case 1:
				try {
					Nemo.logger.info(Nemo.resources.getEntry(ObjectStore.SETTINGS_ID));
					display.setCurrent(logForm);
				} catch (Exception e) {
				}
				break;
			case 2:
				Nemo.logger.setBluetoothLogging(!Nemo.logger.bluetoothEnabled);
				menu.set(2, bluetoothLabel(), null);
				break;
			case 3:
				new RestartAppTask().execute();
				display.setCurrent(Nemo.pageCanvas);
				break;
			}
		}
	}
	
	private static String bluetoothLabel() {
		return Nemo.logger.bluetoothEnabled ? "Disable Bluetooth Logging" : "Enable Bluetooth Logging";
	}
}
